/*
 * Shows a performance level as a rounded badge. setPerformance picks a string resource for the
 * text, and setColorByResult picks a background drawable, tint and text colour from ThemeColors.
 * The drawable has a shadow variant chosen by showShadow, and bold mode cuts text set through
 * these methods to its first character. The attribute constructor applies style and shadow before
 * the level, so both affect the first setPerformance, and then lets label text and colour replace
 * what it set.
 */
package meteor.test.and.grade.internet.connection.speed.customviews;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.annotation.Nullable;

import app.core.helpers.CommonHelpers;

import app.data.performance.PerformanceLevel;
import app.util.AppUtils;
import app.util.ThemeColors;

import androidx.appcompat.widget.AppCompatTextView;

import meteor.test.and.grade.internet.connection.speed.R;

public class CircularTextView extends AppCompatTextView {
    public PerformanceLevel performance;
    public String labelText;
    public boolean bold = false;
    public int labelTextColor = 0;
    /**
     * Label colour used when the attribute is absent.
     */
    public static final int defaultTextColor = Color.parseColor("#FFFFFF");
    public boolean showShadow = false;
    /**
     * Kept for the resource lookups in setPerformance and setColorByResult.
     */
    public Context context;

    public CircularTextView(Context context) {
        super(context);
        this.context = context;
        // Reads no attributes, so the badge starts at POOR with the default style and no shadow.
        setPerformance(PerformanceLevel.POOR);
        initLayout();
    }

    public CircularTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.body));
        Resources.Theme theme = context.getTheme();
        TypedArray attributesArray = theme.obtainStyledAttributes(attrs, R.styleable.custom, 0, 0);

        try {
            // Bold and shadow must be set before setPerformance, which reads both; label text and
            // colour come last so they replace the level's text and colour. Any exception is
            // logged and the remaining attributes are skipped, keeping their defaults.
            setStyle(attributesArray.getBoolean(9, false));
            setShowShadow(attributesArray.getBoolean(11, false));
            setPerformance(attributesArray.getInteger(25, 0));
            setLabelText(attributesArray.getString(3));
            setLabelTextColor(attributesArray.getColor(4, defaultTextColor));
        } catch (Exception e) {
            CommonHelpers.logError("CircularTextView", e);
        } finally {
            attributesArray.recycle();
        }

        initLayout();
    }

    /**
     * A null or empty label leaves the current text. In bold mode only the first character is
     * shown, so "Good" becomes "G".
     */
    public void setLabelText(String value) {
        if (value == null || value.isEmpty()) return;
        labelText = value;
        setText(bold ? String.valueOf(labelText.charAt(0)) : labelText);
        postInvalidate();
    }

    /**
     * Maps attribute codes 1, 2 and 3 to OK, VERY_GOOD and AWESOME; 0 and any other number give
     * POOR.
     */
    private void setPerformance(int value) {
        switch (value) {
            case 1:
                setPerformance(PerformanceLevel.OK);
                break;
            case 2:
                setPerformance(PerformanceLevel.VERY_GOOD);
                break;
            case 3:
                setPerformance(PerformanceLevel.AWESOME);
                break;
            case 0:
            default:
                setPerformance(PerformanceLevel.POOR);
                break;
        }
    }

    public String getLabelText() {
        return labelText;
    }

    public PerformanceLevel getPerformance() {
        return performance;
    }

    public void setLabelTextColor(int value) {
        labelTextColor = value;
        setTextColor(labelTextColor);
        postInvalidate();
    }

    public int getLabelTextColor() {
        return labelTextColor;
    }

    public void setShowShadow(boolean showShadow) {
        this.showShadow = showShadow;
        postInvalidate();
    }

    /**
     * Centres the text with 10 dp side padding and 5 dp top and bottom padding; setColorByResult
     * calls this again after changing the background.
     */
    public void initLayout() {
        setGravity(Gravity.CENTER);
        int horizontalPadding = AppUtils.dpToPixels(getContext(), 10);
        int verticalPadding = AppUtils.dpToPixels(getContext(), 5);
        setPaddingRelative(
                horizontalPadding,
                verticalPadding,
                horizontalPadding,
                verticalPadding);
    }

    /**
     * Only sets bold. Passing false leaves an already bold typeface bold, though later texts are
     * then no longer cut to one character.
     */
    public void setStyle(boolean bold) {
        this.bold = bold;
        if (this.bold) setTypeface(getTypeface(), Typeface.BOLD);
    }

    /**
     * Null is ignored. A resolved text of one character or fewer is not applied, leaving the
     * previous text, but the colours are still updated.
     */
    public void setPerformance(PerformanceLevel performance) {
        if (performance == null) return;
        this.performance = performance;
        String text;
        switch (performance) {
            case AWESOME:
                text = context.getResources().getString(R.string.result_awesome);
                setColorByResult(performance);
                break;
            case VERY_GOOD:
                text = context.getResources().getString(R.string.result_very_good);
                setColorByResult(performance);
                break;
            case OK:
                text = context.getResources().getString(R.string.result_good);
                setColorByResult(performance);
                break;
            case POOR:
            default:
                text = context.getResources().getString(R.string.result_poor);
                setColorByResult(performance);
                break;
        }
        if (text.length() > 1) setText(bold ? String.valueOf(text.charAt(0)) : text);
    }

    /**
     * Changing showShadow has no visible effect until this runs again.
     */
    public void setColorByResult(final PerformanceLevel performance) {
        this.performance = performance;
        Drawable gradient;
        int background;
        int backgroundColor;
        int textColor;
        switch (performance) {
            case AWESOME:
                background = showShadow ? R.drawable.background_color_4_border_transparent_with_shadow : R.drawable.background_color_4_border_transparent;
                backgroundColor = ThemeColors.INSTANCE.awesomeColor;
                textColor = ThemeColors.INSTANCE.awesomeTextColor;
                break;
            case VERY_GOOD:
                background = showShadow ? R.drawable.background_color_3_border_transparent_with_shadow : R.drawable.background_color_3_border_transparent;
                backgroundColor = ThemeColors.INSTANCE.veryGoodColor;
                textColor = ThemeColors.INSTANCE.veryGoodTextColor;
                break;
            case OK:
                background = showShadow ? R.drawable.background_color_2_border_transparent_with_shadow : R.drawable.background_color_2_border_transparent;
                backgroundColor = ThemeColors.INSTANCE.okColor;
                textColor = ThemeColors.INSTANCE.okTextColor;
                break;
            case POOR:
            default:
                background = showShadow ? R.drawable.background_color_1_border_transparent_with_shadow : R.drawable.background_color_1_border_transparent;
                backgroundColor = ThemeColors.INSTANCE.poorColor;
                textColor = ThemeColors.INSTANCE.poorTextColor;
                break;
        }

        // From API 21 the shadow drawable is resolved with the context theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            gradient = getResources().getDrawable(R.drawable.label_shadow, context.getTheme());
        else
            gradient = getResources().getDrawable(R.drawable.label_shadow);

        // If the resource is not a LayerDrawable, the cast throws; a null result falls back to
        // setting the resource directly.
        LayerDrawable layerDrawable = (LayerDrawable) getResources().getDrawable(background);
        if (layerDrawable == null) {
            setBackgroundResource(background);
        } else {
            // mutate() keeps the tint from reaching other drawables loaded from the same resource,
            // and SRC_ATOP paints the drawable's visible pixels in the level colour. The
            // labelShadow layer is then replaced by the gradient.
            layerDrawable.mutate().setColorFilter(backgroundColor, PorterDuff.Mode.SRC_ATOP);
            setBackgroundDrawable(layerDrawable);
            if (gradient != null)
                layerDrawable.setDrawableByLayerId(R.id.labelShadow, gradient);
        }

        setTextColor(textColor);
        // Setting a background applies the drawable's padding, so the badge padding is set again
        // here.
        initLayout();
    }
}
