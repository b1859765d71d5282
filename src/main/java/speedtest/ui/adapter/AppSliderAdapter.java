/*
 * Feeds a horizontal RecyclerView of app tiles: each AppInfo in items becomes a tile with a logo,
 * a name and an optional performance badge, and any other object becomes an "add apps" tile.
 * onCreateViewHolder inflates layoutId and, when sliderWidth is positive, sizes the linearLayout
 * so that about 2.8 tiles fit across. onBindViewHolder fills the AppViewHolder and attaches an
 * AppSliderClickListener or an AppSliderAddClickListener to its background view. Callers set
 * showPerformance, latestResult and the two listener fields directly, and these are read only at
 * bind time, so a change shows only on rows bound after it.
 */
package speedtest.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.core.helpers.CommonHelpers;
import app.model.SpeedTestResult;
import app.model.AppInfo;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView;

/**
 * The slider adapter. This and the listeners creates the slider where we add and view apps.
 */

public class AppSliderAdapter extends RecyclerView.Adapter {

    public Context context;

    /**
     * Layout resource inflated for every tile; it stays -1 until the constructor sets it.
     */
    public int layoutId = -1;

    public interface ItemClickListener {
        void onClick();
    }

    /**
     * Declares no methods; the app-tile click handler casts the object stored here to
     * HistoryItemClickCallback to reach its fragment and item list.
     */
    public interface AddClickListener {
    }

    /**
     * When false, bound app tiles set performanceView INVISIBLE, which keeps its space in the
     * layout.
     */
    public boolean showPerformance = false;
    /**
     * Zero or negative leaves the inflated tile width as the layout defines it.
     */
    public int sliderWidth = -1;

    /**
     * Holds AppInfo entries mixed with other objects, and each non-AppInfo entry binds as an add
     * tile.
     */
    public List<Object> items;
    public ItemClickListener itemClickListener;
    public AddClickListener addClickListener;

    /**
     * Source for the performance badges; while it is null, a badge keeps whatever performance it
     * was last given.
     */
    public SpeedTestResult latestResult;


    public AppSliderAdapter(List<Object> items, int layoutId, Context context, int sliderWidth) {
        this.items = items;
        this.layoutId = layoutId;
        this.context = context;
        this.sliderWidth = sliderWidth;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);

        if(sliderWidth > 0) {
            LinearLayout linearLayout = v.findViewById(R.id.linearLayout);

            if (linearLayout != null) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();

                if (params != null) {
                    // Example: a sliderWidth of 1000 gives each tile a width of 357 (1000 / 2.8 =
                    // 357.14, truncated).
                    params.width = (int) (sliderWidth / 2.8f);
                    linearLayout.setLayoutParams(params);
                }
            }
        }

        return new AppViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AppViewHolder h = (AppViewHolder)holder;
        // Only positions 0 to 6 are bound; a row beyond that keeps whatever its recycled holder
        // last showed, and only a log message is written.
        if(position >= 0 && position <= 6) {
            Object item = items.get(position);
            if (item instanceof AppInfo) {
                AppInfo appInfo = (AppInfo) item;

                if (appInfo != null) {
                    h.nameView.setText(appInfo.name);
                    int iconResource = appInfo.getLogoResource(context);
                    h.iconView.setImageResource(iconResource);
                    h.iconView.setBackgroundResource(R.drawable.shape_circle_white);
                    h.itemView.setTag(appInfo);
                    h.performanceView.setVisibility(showPerformance ? View.VISIBLE : View.INVISIBLE);
                    if (latestResult != null)
                        h.performanceView.setPerformance(appInfo.performanceFor(latestResult));

                    // A fresh listener is set on each bind, so a recycled view always reports the
                    // holder and position it was bound with last.
                    h.backgroundView.setOnClickListener(new AppSliderClickListener(this, h, position));
                }
            } else {
                h.nameView.setText(R.string.add_apps);
                h.performanceView.setVisibility(View.INVISIBLE);
                h.iconView.setImageResource(R.drawable.plus);
                h.iconView.setBackgroundResource(R.drawable.circle_transparent_white_border);
                h.backgroundView.setOnClickListener(new AppSliderAddClickListener(this));
            }
        }else{
            CommonHelpers.logMessage("AppListSliderAdapter", "onBindViewHolder: position < 0! Shouldn't happen!");
        }
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }

    public static class AppViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView nameView;
        public View backgroundView;
        public CircularTextView performanceView;

        public AppViewHolder(View v) {
            super(v);
            iconView = v.findViewById(R.id.ivAppLogo);
            nameView = v.findViewById(R.id.tvName);
            backgroundView = v.findViewById(R.id.background);
            performanceView = v.findViewById(R.id.ctvPerformance);
        }

    }
}
