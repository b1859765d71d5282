/*
 * Shows saved speed test results as history rows that can be tapped or swiped away. Every position
 * uses the single header view type, so each row is a HistoryHeaderViewHolder. It shows the item's
 * result name, time-ago text and performance, and links itself into the item through item.holder.
 * Taps go to the static GroupListener, which every instance shares. A swipe removes the row,
 * cancels its pending Handler callback and passes the result to historyCallback. Callers fill
 * items directly and must notify the adapter of their changes.
 */
package speedtest.ui.adapter;

import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.HistoryItem;
import app.util.AppUtils;
import app.core.helpers.CommonHelpers;
import ui.listeners.GroupListener;
import ui.listeners.ItemListener;
import ui.listeners.EmptyMarker;
import ui.swipe.SwipeMarker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView;

public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements SwipeMarker {

    /**
     * Rows in display order; callers change it directly, and onSwiped removes entries from it.
     */
    public List<HistoryItem> items = new ArrayList<>();
    public ItemListener historyCallback;
    /**
     * Static, so each new adapter replaces the listener that rows bound by any earlier adapter
     * will call.
     */
    public static GroupListener listener;

    public HistoryAdapter(GroupListener listener, ItemListener historyCallback) {
        if (items == null) {
            items = new ArrayList<>();
        }

        HistoryAdapter.listener = listener;
        this.historyCallback = historyCallback;
    }


    @Override
    public int getItemViewType(int position) {
         // Always 0, which is why onCreateViewHolder creates a history_row_header holder without
         // checking viewType.
         return 0;
    }


    /**
     * Removes each item's scheduled callback from its own handler, so nothing queued for a row
     * runs after the row is gone; items that lack either a handler or a callback are skipped.
     */
    public final void cancelPendingCallbacks(List<HistoryItem> visibleItems) {
        for (HistoryItem item : visibleItems) {
            Handler handler = item.handler;
            if (handler != null) {
                Runnable callback = item.callback;
                if (callback != null) {
                    handler.removeCallbacks(callback);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return new HistoryAdapter.HistoryHeaderViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.history_row_header, parent, false)
            );
    }

    public static class HistoryHeaderViewHolder extends RecyclerView.ViewHolder implements EmptyMarker {
        public EditText nameEdit;
        public TextView nameText;
        public TextView timeAgoText;
        public CircularTextView performanceView;
        /**
         * Set by bind to the item this holder currently shows.
         */
        public HistoryItem item;
        public RelativeLayout rowLayout;

        public HistoryHeaderViewHolder(View itemView) {
            super(itemView);
            LinearLayout layout = itemView.findViewById(R.id.layoutRow);
            nameEdit = itemView.findViewById(R.id.etName);
            nameText = itemView.findViewById(R.id.tvName);
            timeAgoText = itemView.findViewById(R.id.tvTimeAgo);
            performanceView = itemView.findViewById(R.id.ctvPerformance);
            rowLayout = itemView.findViewById(R.id.layoutHistoryRowHeader);

            // Name views are aligned to the end side in right-to-left layouts and to the start
            // side otherwise, and both are centred vertically.
            if(CommonHelpers.isRtlLayout(Application.instance())) {
                nameEdit.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                nameText.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

            }else {
                nameEdit.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                nameText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            }
        }


        public void bind(final HistoryItem historyItem) {
            if(historyItem == null) {
                return;
            }

            item = historyItem;
            // Back link from the item to its holder, so code that has only the item can reach the
            // row that currently shows it.
            item.holder = this;

            // Put the info in the views.
            nameEdit.setText(item.result.name);
            nameText.setText(item.result.name);
            timeAgoText.setText(item.timeAgo);
            performanceView.setPerformance(item.performance);

            // Set click listeners
            rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AppUtils.hideKeyboard(v);


                    if (HistoryAdapter.listener != null) {
                        // Reports the historyItem captured when this listener was made, not the
                        // item field, which a later bind of this holder may replace.
                        HistoryAdapter.listener.onGroupChanged(historyItem);
                    }
                }
            });
        }


        /**
         * Fades timeAgoText out over 250 ms and swaps in the new text when the fade-out ends, then
         * fades back in over 250 ms, so a change takes 500 ms in all.
         */
        public void animateTextChange(final String text) {
            AlphaAnimation animation1 = new AlphaAnimation(1.0f, 0.0f);
            animation1.setDuration(250);
            animation1.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Set the text in the text view so the fade in can show the
                    // new text.
                    timeAgoText.setText(String.valueOf(text));

                    // Start fading in
                    AlphaAnimation animation2 = new AlphaAnimation(0.0f, 1.0f);
                    animation2.setDuration(250);

                    // The fade-in starts only after the text has been replaced, so the old text is
                    // never shown at full opacity again.
                    timeAgoText.startAnimation(animation2);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            // Starting the fade-out is all this call does; the text changes later, from
            // onAnimationEnd.
            timeAgoText.startAnimation(animation1);
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            HistoryAdapter.HistoryHeaderViewHolder thisHolder = (HistoryAdapter.HistoryHeaderViewHolder) holder;
            // Relies on items matching what RecyclerView last heard, which holds only if callers
            // notify the adapter of every change.
            HistoryItem item = items.get(position);
            // Items without a result are not bound, because bind reads its name.
            if (item != null && item.result != null) {
                    thisHolder.bind(item);
                }
            }


    /**
     * A swiped row is removed and the result handed to historyCallback, which deletes it.
     */
    @Override
    public void onSwiped(int position) {
        // The item is removed before notifyItemRemoved so that getItemCount already matches, and
        // its pending callback is cancelled before its result is handed on.
        HistoryItem item = items.remove(position);
        cancelPendingCallbacks(Collections.singletonList(item));
        notifyItemRemoved(position);
        historyCallback.onItemChanged(item.result);
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both report 0.
        if(items == null || items.isEmpty())
            return 0;
        else
        return items.size();
    }
}
