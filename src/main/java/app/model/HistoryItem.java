package app.model;

import android.os.Handler;
import android.os.Looper;

import app.core.helpers.CommonHelpers;
import app.data.performance.PerformanceLevel;
import app.map.model.rating.RatingCalculator;
import app.model.repository.AppRepository;
import app.util.ThemeColors;
import meteor.test.and.grade.internet.connection.speed.Application;
import speedtest.ui.adapter.HistoryAdapter;

/**
 * A stored result as the history list and the details screen show it: its ratings, their
 * colours, and a "time ago" text that refreshes every minute into the row it is bound to.
 */
public class HistoryItem {
    public SpeedTestResult result;
    public boolean editingName;
    public String timeAgo;
    public PerformanceLevel performance, downloadPerformance, uploadPerformance, pingPerformance;
    public int downloadColor, uploadColor, pingCircleColor;
    public Handler handler = new Handler(Looper.getMainLooper());
    public Runnable callback;
    public HistoryAdapter.HistoryHeaderViewHolder holder;

    public HistoryItem(final SpeedTestResult result) {
        this.result = result;
        AppRepository.init(Application.instance());
        RatingCalculator ratings = AppRepository.ratingCalculator;
        performance = AppInfo.performanceFor(ratings, result);
        downloadPerformance = ratings.downloadLevel(result);
        uploadPerformance = ratings.uploadLevel(result);
        pingPerformance = ratings.pingLevel(result);
        downloadColor = ThemeColors.INSTANCE.colorForRating(downloadPerformance);
        uploadColor = ThemeColors.INSTANCE.colorForRating(uploadPerformance);
        pingCircleColor = ThemeColors.INSTANCE.colorForRating(pingPerformance);
        timeAgo = CommonHelpers.relativeTimeString(result.time);
        callback = new Runnable() {
            @Override
            public void run() {
                String text = CommonHelpers.relativeTimeString(result.time);
                if (!text.equals(timeAgo)) {
                    timeAgo = text;
                    if (holder != null && holder.item == HistoryItem.this) {
                        holder.animateTextChange(text);
                    }
                }
                handler.postDelayed(this, 60 * 1000);
            }
        };
        handler.postDelayed(callback, 60 * 1000);
    }

    public void setListener(HistoryAdapter.HistoryHeaderViewHolder holder) {
        this.holder = holder;
    }
}
