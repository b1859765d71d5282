package app.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.core.helpers.CommonHelpers;

import meteor.test.and.grade.internet.connection.speed.R;

/**
 * A helper class for creating ShareImages
 */
public class ShareImageHelper {

    public int viewHeight = 0;
    public int viewWidth = 0;
    public ImageView appsImage;
    public ImageView resultImage;
    public Context context;
    public LinearLayout layout;

    /**
     * A null view leaves every field null and both sizes at 0. A view without R.id.layout_share
     * throws instead.
     */
    public ShareImageHelper(final View view) {
        if (view == null) {
            return;
        }

        context = view.getContext();
        layout = (LinearLayout) view.findViewById(R.id.layout_share);
        if (layout == null) {
            throw new IllegalArgumentException("Layout is empty!");
        }

        resultImage = (ImageView) layout.findViewById(R.id.result);
        appsImage = (ImageView) layout.findViewById(R.id.apps);

        CommonHelpers.logMessage("ShareImage", "-----------> observer is alive!");
        // Before the first layout pass the size is still 0, so this listener records it once
        // layout has run. It removes itself on its first call, so it fires only once.
        layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Only positive sizes are stored, so a zero reading never overwrites a size that
                // is already known.
                int h = layout.getHeight();
                if (h > 0) {
                    viewHeight = h;
                }

                int w = layout.getWidth();
                if (w > 0) {
                    viewWidth = w;
                }
            }
        });

        // Also read the size now, which covers a layout that has already been measured.
        int h = layout.getHeight();
        if (h > 0) {
            viewHeight = h;
        }

        int w = layout.getWidth();
        if (w > 0) {
            viewWidth = w;
        }
    }

    /**
     * Draws the given view into a bitmap and shows it in the given ImageView.
     * @param view     The view that will be used to create the Image. It needs its size set.
     * @param imageView  The ImageView instance which will show the generated image.
     */
    public void drawViewIntoImage(View view, ImageView imageView) {
        if (view == null) {
            return;
        }

        // Bitmap.createBitmap throws if the width or height is 0, so the view must be laid out
        // first. imageView is not null-checked.
        int height = view.getHeight();
        Bitmap b = Bitmap.createBitmap(view.getWidth(), height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        view.draw(c);
        imageView.setImageBitmap(b);
    }
}
