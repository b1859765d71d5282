/*
 * Turns a performance level and a label into a Google Maps marker icon by drawing an inflated
 * layout into a bitmap. The constructor inflates the marker_normal layout once, and every
 * createMarkerIcon call reuses that single view. Each call sets the label and colours, measures
 * and lays the view out at its natural size, draws it onto a new bitmap and wraps that bitmap as a
 * BitmapDescriptor. Because the view is shared, each call overwrites the state the previous call
 * left on it.
 */
package app.map.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import app.core.helpers.CommonHelpers;
import app.data.performance.PerformanceLevel;
import app.util.ThemeColors;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView;

public class MarkerRenderer {

    public View marker;

    public MarkerRenderer(Context c) {
        // With a null context, or a NullPointerException during inflation, marker stays null and
        // the error is only logged.
        if (c != null) {
            try {
                LayoutInflater li = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                marker = li.inflate(R.layout.marker_normal, null);
            } catch (NullPointerException ne) {
                CommonHelpers.logError("MarkerUtils", ne);
            }
        }
    }

    public BitmapDescriptor createMarkerIcon(String label, PerformanceLevel performance) {
        // A missing level is drawn as POOR, and a null label is drawn as empty text.
        if (performance == null) {
            performance = PerformanceLevel.POOR;
        }

        if (label == null) { label = ""; }
        CircularTextView circular = (CircularTextView)marker.findViewById(R.id.markerLabel);
        circular.setPerformance(performance);
        circular.setLabelText(label);

        View bottomTriangle = marker.findViewById(R.id.vBottomTriangle);
        int colorInt = ThemeColors.INSTANCE.colorForRating(performance);
        // mutate() gives this drawable its own state, so the colour filter does not spread to
        // other drawables loaded from the same resource. SRC_ATOP tints only the triangle's opaque
        // pixels.
        bottomTriangle.getBackground().mutate().setColorFilter(colorInt, PorterDuff.Mode.SRC_ATOP);

        // A measure spec of 0 means UNSPECIFIED with no size, so the view takes its wrap-content
        // size, and that size then sets both the layout bounds and the bitmap size.
        marker.measure(0,0);
        marker.layout(0,0,marker.getMeasuredWidth(),marker.getMeasuredHeight());
        marker.buildDrawingCache();
        // ARGB_8888 keeps an alpha channel, so any area the layout leaves undrawn stays
        // transparent around the marker.
        Bitmap myBitmap = Bitmap.createBitmap(marker.getMeasuredWidth(), marker.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas myCanvas = new Canvas(myBitmap);

        myCanvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN);
        Drawable bgDrawable = marker.getBackground();
        if (bgDrawable != null) {
            bgDrawable.draw(myCanvas);
        }
        marker.draw(myCanvas);

        // Any Exception while building the icon falls back to the default marker icon.
        try {
            // Build the icon from the rendered bitmap
            return BitmapDescriptorFactory.fromBitmap(myBitmap);
        } catch (Exception e) {
            // Fall back to the default marker icon
            CommonHelpers.logError("MarkerUtils", e);
            return BitmapDescriptorFactory.defaultMarker();
        }
    }
}
