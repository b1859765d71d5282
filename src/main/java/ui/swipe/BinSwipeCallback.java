/*
 * Lets RecyclerView rows be swiped toward the start while a gray background and a white bin icon
 * are drawn behind the moving row. During a swipe, onChildDraw moves and fades the row itself. The
 * icon slides in with the row until the swipe passes swipeThreshold, and after that it stays
 * pinned iconMargin from the right edge. A finished swipe reports the adapter position to the
 * SwipeMarker. View holders that implement SwipeStateCallback are told when they are selected and
 * when their view is cleared.
 */
package ui.swipe;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import meteor.test.and.grade.internet.connection.speed.R;

public class BinSwipeCallback extends ItemTouchHelper.Callback {

    public final SwipeMarker callback;
    public int swipeThreshold;
    public Drawable binIcon;
    public Drawable background;
    public int iconMargin;

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // This class does not remove the row itself; the marker receives only the position.
        callback.onSwiped(viewHolder.getAdapterPosition());
    }

    public BinSwipeCallback(SwipeMarker callback, Context context) {
        this.callback = callback;
        background = new ColorDrawable(ContextCompat.getColor(context, R.color.gray));
        binIcon = ContextCompat.getDrawable(context, R.drawable.ic_bin);
        binIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        // iconMargin is a tenth of the screen width and the threshold is twice that; a 1080 px
        // screen gives a 108 px margin and a 216 px threshold.
        iconMargin = ((int) (AppUtils.getScreenWidth() * 0.1));
        swipeThreshold = iconMargin * 2;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // swipe towards the start only, no drag
        return 4112;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

        // Rows of any other view type return without being drawn or moved.
        if (viewHolder.getItemViewType() != 0) {
            return;
        }

        // swiping
        if (actionState == 1) {
            View itemView = viewHolder.itemView;
            // Alpha falls linearly with swipe distance; dX of -270 on a 1080 px row gives 1 - 0.25
            // = 0.75.
            float alpha = 1.0f - Math.abs(dX) / (float) viewHolder.itemView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);

            // draw background
            background.setBounds(
                    itemView.getRight() + (int) dX,
                    itemView.getTop(),
                    itemView.getRight(),
                    itemView.getBottom());
            // dX is negative, so the bounds run from the row's moved right edge to its original
            // right edge, which is the strip the row has uncovered.
            background.draw(c);

            // draw bin icon
            int itemHeight = itemView.getBottom() - itemView.getTop();
            int intrinsicWidth = binIcon.getIntrinsicWidth();
            int intrinsicHeight = binIcon.getIntrinsicHeight();

            // The icon rests iconMargin to the left of the row's right edge and is centered
            // vertically.
            int binLeft = itemView.getRight() - iconMargin - intrinsicWidth;
            int binRight = itemView.getRight() - iconMargin;
            int binTop = itemView.getTop() + (itemHeight - intrinsicHeight) / 2;
            int binBottom = binTop + intrinsicHeight;

            // Before the threshold, the icon is shifted right by swipeThreshold + dX, so it enters
            // with the row. With a threshold of 216 and dX of -100 it moves 116 px right; at -216
            // the shift is 0 and it stays fixed.
            if (dX > -swipeThreshold) {
                binLeft += swipeThreshold + (int) dX;
                binRight += swipeThreshold + (int) dX;
            }

            binIcon.setBounds(binLeft, binTop, binRight, binBottom);
            binIcon.draw(c);
        } else {
            // Idle and any other states get the default drawing.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // The swipe faded the row, so full alpha is restored before the recycled holder is shown
        // again.
        viewHolder.itemView.setAlpha(1);
        if (viewHolder instanceof SwipeStateCallback) {
            ((SwipeStateCallback) viewHolder).onCleared();
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // any state other than idle
        if (actionState != 0) {
            // Dragging is never offered, so a non-idle state here means a swipe has started; the
            // holder is told before super runs.
            if (viewHolder instanceof SwipeStateCallback) {
                ((SwipeStateCallback) viewHolder).onSelected();
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }
}
