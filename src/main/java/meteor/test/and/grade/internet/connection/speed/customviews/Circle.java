/*
 * Draws a circular gauge: a thin ring plus a thicker arc that sweeps clockwise from twelve
 * o'clock, with an optional top label, a formatted value and unit text. Numbers become sweep
 * angles through toAngle. setValue applies an angle at once, while animateValueAndInvalidate moves
 * it over 950 ms, with its animator writing mValue on each frame. onMeasure passes the size to
 * setSize, which sets the radius that onDraw uses, and nothing is drawn until width and height are
 * nonzero. The ring colour can fade between colours through animateToColorDuration.
 */
package meteor.test.and.grade.internet.connection.speed.customviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.Interpolator;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import app.core.helpers.CommonHelpers;

import app.animation.ColorInterpolator;
import app.util.AppUtils;

import java.text.DecimalFormat;
import java.text.Format;

import meteor.test.and.grade.internet.connection.speed.R;

public class Circle extends View {

    /**
     * Shared by the ring and the arc; onDraw widens its stroke for the arc and then sets it back.
     */
    public Paint ringPaint;
    public Paint textPaint;
    /**
     * When set, onDraw shifts the canvas by this point minus the radius before drawing.
     */
    public PointF mCenter;
    public float mHeight = 0;
    public float mWidth = 0;
    public int mColor = Color.WHITE;
    public int mTextColor = Color.WHITE;
    /**
     * Sweep angle in degrees used by onDraw, not the number shown as text; that number is
     * mRawValue.
     */
    public float mValue = 0;
    public float mMinValue = 0;
    public float mMaxValue = 360;
    public int mValueTextSize = 26;
    public int mLabelTextSize = 16;
    public int mUnitTextSize = 12;
    public String mUnit = "";
    public String mLabel = "";
    public DecimalFormat mNumberFormat;
    public boolean mShowValueLabel = true;
    public float mMaxAwesomePingValue = 100;
    public float mRawValue;
    public boolean mShowInvertedValue = false;
    public int mTopLabelOffset = 8;
    public int mValueLabelOffset = 20;
    public ValueAnimator valueAnimator;
    public float mRadiusOffset = 0;
    public float mStrokeWidth = 5f;
    /**
     * Field initializers run in order, so this starts at 20 and mPadding at 10; the attribute
     * constructor replaces all three with dp-based sizes.
     */
    public float mArcStrokeWidth = 4f * mStrokeWidth;
    public float mPadding = 2f * mStrokeWidth;
    public Interpolator interpolator;
    /**
     * Last value text drawn; onDraw checks whether it is still null to choose the inverted-zero
     * text.
     */
    public String mVal;
    public int mColorChangeAnimationTime = 900;

    public Circle(Context context) {
        super(context);
        mNumberFormat = new DecimalFormat("0.0");
        initPaints();
    }

    public Circle(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mNumberFormat = new DecimalFormat("0.0");

        Resources.Theme theme = context.getTheme();
        TypedArray attributesArray = theme.obtainStyledAttributes(attrs, R.styleable.custom, 0, 0);
        // In edit mode no attributes are read and the field defaults stay.
        if (!isInEditMode()) {
            try {
                // ringPaint is still null here, so setColor only stores the colour and initPaints
                // applies it later.
                setColor(attributesArray.getColor(0, Color.WHITE));
                setTextColor(attributesArray.getColor(21, Color.WHITE));
                // The minimum is checked against the current maximum (default 360) before the
                // attribute maximum is set. Either setter may throw, and the finally block still
                // recycles the array.
                setMinValue(attributesArray.getInteger(6, 0));
                setMaxValue(attributesArray.getInteger(5, 360));
                setUnit(attributesArray.getString(26));
                // Uses the min and max just set, so the starting angle follows the attribute
                // range.
                mValue = toAngle(attributesArray.getInteger(27, 0));
                mValueTextSize = attributesArray.getDimensionPixelSize(24, AppUtils.dpToPixels(context, 26));
                mLabelTextSize = attributesArray.getDimensionPixelSize(22, AppUtils.dpToPixels(context, 16));
                mUnitTextSize = attributesArray.getDimensionPixelSize(23, AppUtils.dpToPixels(context, 12));
                mStrokeWidth = (float) AppUtils.dpToPixels(context, 1);
                mArcStrokeWidth = (float) AppUtils.dpToPixels(context, 8);
                mPadding = (float) AppUtils.dpToPixels(context, 4);
                mLabel = attributesArray.getString(2);
                mShowValueLabel = attributesArray.getBoolean(12, true);
                mShowInvertedValue = attributesArray.getBoolean(10, false);

                mTopLabelOffset = (int) getResources().getDimension(R.dimen.speed_circle_top_label_offset);
                mValueLabelOffset = (int) getResources().getDimension(R.dimen.speed_circle_value_label_offset);

                // A missing, empty or unparsable pattern falls back to one decimal place;
                // DecimalFormat rejects a bad pattern with an exception, which is logged.
                String format = attributesArray.getString(7);
                if (format == null || format.isEmpty()) mNumberFormat = new DecimalFormat("0.0");
                else {
                    try {
                        mNumberFormat = new DecimalFormat(attributesArray.getString(7));
                    } catch (Exception e) {
                        CommonHelpers.logError("Circle", e);
                        mNumberFormat = new DecimalFormat("0.0");
                    }
                }
            } finally {
                attributesArray.recycle();
            }
        }
        initPaints();
    }

    /**
     * Runs after sizes and colours are set, because the paints copy mStrokeWidth, mColor,
     * mTextColor and mValueTextSize at this moment.
     */
    public final void initPaints() {
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(mStrokeWidth);
        ringPaint.setColor(mColor);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(mTextColor);
        textPaint.setTextSize(mValueTextSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // On API 21 and up the platform's anticipate-overshoot interpolator resource is loaded;
        // older versions build the same curve directly.
        if (Build.VERSION.SDK_INT >= 21) {
            interpolator = AnimationUtils.loadInterpolator(getContext(), android.R.interpolator.anticipate_overshoot);
        } else {
            interpolator = new AnticipateOvershootInterpolator();
        }
    }

    /**
     * Clamps the value to at least 0, at most mMaxValue, then at least mMinValue, and returns
     * value * 360 / (max - min), with the span forced to 1 when it is zero. With min 0 and max
     * 100, 50 gives 180 degrees and 150 is clamped to 100, giving 360.
     */
    public final float toAngle(float mValue) {
        if (mValue < 0) mValue = 0;
        if (mValue > mMaxValue) mValue = mMaxValue;
        if (mValue < mMinValue) mValue = mMinValue;

        float totalAngle = this.mMaxValue - this.mMinValue;
        if (totalAngle == 0) totalAngle = 1;

        return mValue * 360 / totalAngle;
    }

    public float getValue() {
        return mValue;
    }

    public int getColor() {
        return mColor;
    }

    public String getUnit() {
        return mUnit;
    }

    public float getMinValue() {
        return mMinValue;
    }

    public float getMaxValue() {
        return mMaxValue;
    }

    /**
     * Outer edge of the arc: its centre-line radius plus half the arc stroke.
     */
    public float getRadius() {
        return mRadiusOffset + (mArcStrokeWidth / 2);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mCenter != null) {
            canvas.save();
            canvas.translate(mCenter.x - mRadiusOffset, mCenter.y - mRadiusOffset);
        }

        // The ring and the arc both use mRadiusOffset - mPadding as radius, so the arc lies on the
        // thin ring.
        if (mHeight != 0 && mWidth != 0) {
            canvas.drawCircle(mWidth/2, mHeight/2, mRadiusOffset - mPadding, ringPaint);

            ringPaint.setStrokeWidth(mArcStrokeWidth);
            RectF rectF = new RectF(
                    (mWidth/2) - mRadiusOffset + mPadding,
                    (mHeight/2) - mRadiusOffset + mPadding,
                    (mWidth/2) + mRadiusOffset - mPadding,
                    (mHeight/2) + mRadiusOffset - mPadding);

            // Starts at -90 degrees, the top. A zero or negative sweep, which anticipating
            // animation frames can also produce, is drawn as 1 degree so the round cap still shows
            // a dot.
            canvas.drawArc(rectF, -90, (mValue <= 0 ? 1 : mValue), false, ringPaint);
            // Restores the thin stroke so the next frame's ring is not drawn at arc width.
            ringPaint.setStrokeWidth(mStrokeWidth);

            if (mLabel != null && !mLabel.isEmpty()) {
                textPaint.setTextSize(mLabelTextSize);
                canvas.drawText(mLabel, mWidth/2, mTopLabelOffset + mPadding, textPaint);
            }

            if (mShowValueLabel) {
                textPaint.setTextSize(mValueTextSize);

                // Negative raw values show a dash. In inverted mode, a value within 0.1 of zero
                // shows the infinity sign only while mVal is still null; once any text has been
                // drawn, such values show 0.0. All other values go through the number format.
                if (mRawValue < 0) {
                    mVal = "-";
                } else if (mShowInvertedValue && mRawValue > -.1f && mRawValue < .1f) {
                    if (mVal == null)
                        mVal = "\u221E";
                    else
                        mVal = "0.0";
                } else {
                    mVal = mNumberFormat.format(mRawValue);
                }

                // The value sits at the centre plus padding, and the unit is drawn
                // mValueLabelOffset pixels below it.
                canvas.drawText(mVal, mWidth/2, (mHeight/2) + mPadding, textPaint);
                textPaint.setTextSize(mUnitTextSize);
                canvas.drawText(mUnit, mWidth/2, (mHeight/2) + mPadding + (float) mValueLabelOffset, textPaint);
            }


        }

        if (mCenter != null) {
            canvas.restore();
        }
    }

    /**
     * Before initPaints has run, only the field changes; after that, the paint is updated and a
     * redraw is posted.
     */
    public void setColor(int color) {
        mColor = color;
        if (ringPaint != null) {
            ringPaint.setColor(mColor);
            postInvalidate();
        }
    }

    public void setColorChangeAnimationTime(int time) {
        mColorChangeAnimationTime = time;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    public void setMaxAwesomePingValue(float value) {
        mMaxAwesomePingValue = value;
    }

    /**
     * Together with setMinValue this keeps 0 <= min < max; equal or crossed bounds throw.
     */
    public void setMaxValue(float maxValue) {
        if (maxValue < 0) throw new IllegalArgumentException("maxValue < 0");
        else if (maxValue < mMinValue) throw new IllegalArgumentException("maxValue < mMinValue");
        else if (maxValue == mMinValue) throw new IllegalArgumentException("maxValue == mMinValue");

        mMaxValue = maxValue;
    }

    public void setMinValue(float minValue) {
        if (minValue < 0) throw new IllegalArgumentException("minValue < 0");
        else if (minValue > mMaxValue) throw new IllegalArgumentException("minValue > mMaxValue");
        else if (minValue == mMaxValue) throw new IllegalArgumentException("minValue == mMaxValue");
        mMinValue = minValue;
    }

    /**
     * The argument must be a DecimalFormat, or the cast throws ClassCastException.
     */
    public void setNumberFormat(Format format) {
        mNumberFormat = (DecimalFormat) format;
    }

    public void setShowInvertedValue(boolean show) {
        mShowInvertedValue = show;
    }

    public void setShowValueLabel(boolean show) {
        mShowValueLabel = show;
    }

    /**
     * Example: at 300 x 400 px, with mPadding 12 px and 15 dp at density 2 (30 px), the radius is
     * 150 - 12 - 30 = 108 px; at 400 x 300 it is 150 px.
     */
    public void setSize(float width, float height) {
        mWidth = width;
        mHeight = height;

        // padding and the extra 15dp are only subtracted when the view is not wider than tall
        mRadiusOffset = mWidth > mHeight ? mHeight / 2 : mWidth / 2 - mPadding - AppUtils.dpToPixels(getContext(), 15);
        postInvalidate();
    }

    /**
     * Posts no redraw; the colour appears on the next one.
     */
    public void setTextColor(int color) {
        mTextColor = color;
        if (textPaint != null) {
            textPaint.setColor(mTextColor);
        }
    }

    public void setUnit(String unit) {
        mUnit = unit;
    }

    /**
     * Negative values are ignored. Any running animation is cancelled first so its frames cannot
     * overwrite the new angle. In inverted mode with max 100, a value of 30 is drawn as 70, which
     * is 252 degrees.
     */
    public void setValue(float value) {
        if (value < 0) return;
        if (valueAnimator != null) valueAnimator.cancel();
        mRawValue = value;
        if (mShowInvertedValue) {
            value = mMaxValue - value;
        }
        this.mValue = toAngle(value);
        postInvalidate();
    }

    public void animateToColor(final int newColor) {
        animateToColorDuration(newColor, mColorChangeAnimationTime);
    }

    /**
     * Equal colours return at once. Each frame calls setColor, which posts a redraw. The animator
     * is not kept, so a second fade started during the first runs alongside it.
     */
    public void animateToColorDuration(final int newColor, int duration) {
        int oldColor = mColor;
        if (oldColor == newColor) return;

        final ColorInterpolator colorInterpolator = new ColorInterpolator(oldColor, newColor);
        ValueAnimator colorAnimator = ValueAnimator.ofFloat(0, 1);
        colorAnimator.setDuration(duration);
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                @ColorInt int targetColor = colorInterpolator.interpolate(animation.getAnimatedFraction());
                setColor(targetColor);
            }
        });
        colorAnimator.start();
    }

    public void animateValue(final float value) {
        animateValueAndInvalidate(value, null);
    }

    /**
     * When not inverted, negatives are ignored and the sweep is the value itself; for example, 40
     * with max 100 gives 144 degrees. When inverted, 0 or less is replaced by 100000 for the sweep
     * and shown as 0.
     */
    public void animateValueAndInvalidate(final float value, final View invalidate) {
        if (value < 0 && !mShowInvertedValue) return;
        mRawValue = value;
        // with inverted values, a non-positive value is treated as far beyond the maximum
        float sweepSource = value <= 0 && mShowInvertedValue ? 100000 : value;
        mRawValue = value <= 0 && mShowInvertedValue ? 0 : value;

        float sweepValue = sweepSource;
        if (mShowInvertedValue) sweepValue = mMaxValue - sweepValue;

        // Inverted traces with max 500 and mMaxAwesomePingValue 100: a value of 50 (up to 100)
        // gives the full 500, which is 360 degrees; 200 gives 500 - 200 + 100 = 400, which is 288
        // degrees; 600 or more, or 0 and below, makes max minus the value non-positive, so the
        // sweep is 2.
        if (sweepValue <= 0) {
            sweepValue = 2;
        } else if (mShowInvertedValue && sweepSource > mMaxAwesomePingValue) {
            sweepValue = mMaxValue - sweepSource + mMaxAwesomePingValue;
        } else if (mShowInvertedValue) {
            sweepValue = mMaxValue;
        }

        float targetValue = toAngle(sweepValue);

        // end() jumps the old animator to its final angle and fires one last update, so the new
        // animation starts where the previous one would have stopped.
        if (valueAnimator != null && valueAnimator.isRunning()) {
            valueAnimator.end();
            valueAnimator.cancel();
        }

        // Animates from the angle currently drawn; the overshoot curve can briefly pass the target
        // on either side.
        valueAnimator = ValueAnimator.ofFloat(mValue, targetValue);
        valueAnimator.setDuration(950);
        valueAnimator.setInterpolator(interpolator);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mValue = (float) animation.getAnimatedValue();
                // The redraw goes to the given view when one is passed, otherwise to this view.
                if (invalidate != null) {
                    invalidate.postInvalidate();
                } else {
                    postInvalidate();
                }
            }
        });
        valueAnimator.start();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Spec sizes are used whatever the measure mode, so the radius follows the size the parent
        // offers.
        int parentWidth =  MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        setSize(parentWidth, parentHeight);
        this.setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        invalidate();
    }
}
