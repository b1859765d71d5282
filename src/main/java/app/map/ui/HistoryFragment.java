/*
 * Shows stored speed test results for a chosen time range in a swipeable list with a summary
 * header. A TimeSlider reports range changes through onCountChanged, which stores the new
 * selectedRange and calls loadHistory. loadHistory queries the database off the main thread
 * through loadResults, then on the UI thread replaces the adapter's items, updates the header and
 * switches between the list and the no-results text. onCreateView builds the adapter and swipe
 * helper and runs the first load, and onPause detaches item listeners and cancels pending adapter
 * callbacks.
 */
package app.map.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.cache.SpeedTestDaoImpl;
import app.core.helpers.CommonHelpers;
import app.model.HistoryItem;
import app.model.SpeedTestResult;
import app.util.AppUtils;
import app.util.TimePeriod;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.TimeSlider;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import speedtest.ui.adapter.HistoryAdapter;
import ui.listeners.CountListener;
import ui.listeners.GroupListener;
import ui.listeners.ItemListener;
import ui.listeners.OnSelectionListener;
import ui.swipe.BinSwipeCallback;

public class HistoryFragment extends Fragment implements CountListener {

    /**
     * Range index from the slider: 0 is a day, 1 a week, 2 a month, and any other value three
     * months. It starts at 2.
     */
    public int selectedRange = 2;
    public RecyclerView historyList;
    public HistoryAdapter historyAdapter;
    public GroupListener listener;
    public TextView noResultsText, listHeader;

    /**
     * Creates the fragment with the section number stored in its arguments under the key object.
     */
    public static HistoryFragment newInstance(final int sectionNumber) {

        final Bundle args = new Bundle();
        args.putInt("object", sectionNumber);

        final HistoryFragment fragment = new HistoryFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onPause() {

        super.onPause();

        // When the fragment pauses, items lose their listeners and the adapter's pending callbacks
        // for them are cancelled. The null checks cover a pause that happens before onCreateView
        // has built the adapter.
        if (historyAdapter != null && this.historyAdapter.items != null) {

            for (final HistoryItem item : this.historyAdapter.items) {

                item.setListener(null);
            }

            this.historyAdapter.cancelPendingCallbacks(this.historyAdapter.items);
        }
    }

    public void loadHistory() {

        if (!AppUtils.isFragmentReady(this)) {

            return;
        }

        // The database query runs on AsyncTask's background executor and its results are posted
        // back to the UI thread. The load is dropped if the fragment has lost its activity by
        // then.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                //load data from database
                final List<SpeedTestResult> data;

                // selectedRange is read when the task runs, not when it was queued.
                TimePeriod timePeriod = TimePeriod.THREE_MONTHS;
                switch (selectedRange) {

                    case 0:
                        timePeriod = TimePeriod.DAY;
                        break;
                    case 1:
                        timePeriod = TimePeriod.WEEK;
                        break;
                    case 2:
                        timePeriod = TimePeriod.MONTH;
                        break;
                }

                data = loadResults(timePeriod);

                //display data in UI
                final FragmentActivity activity = getActivity();
                if (activity == null) {

                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        HistoryAdapter adapter = historyAdapter;
                        // Pending callbacks for the old items are cancelled before the list is
                        // replaced.
                        adapter.cancelPendingCallbacks(adapter.items);

                        if (data != null) {

                            int oldCount = adapter.items.size();
                            int newCount = data.size();

                            // Clearing, then notifying a full removal and a full insertion,
                            // refreshes every row. For example, 5 old and 3 new items give a
                            // removal of (0, 5) and then an insertion of (0, 3).
                            adapter.items.clear();
                            adapter.notifyItemRangeRemoved(0, oldCount);

                            for (SpeedTestResult result: data) {

                                final HistoryItem newItem = new HistoryItem(result);
                                adapter.items.add(newItem);
                            }

                            adapter.notifyItemRangeInserted(0, newCount);
                        }

                        updateHeader(data);

                        historyList.setVisibility(data.isEmpty() ? View.GONE : View.VISIBLE);
                        listHeader.setVisibility(data.isEmpty() ? View.GONE : View.VISIBLE);
                        noResultsText.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
            }
        });


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

        CommonHelpers.logMessage("HistoryFragment", "[onCreateView");
        final View view = inflater.inflate(R.layout.fragment_history, container, false);

        // The host context is cast to OnSelectionListener and handed this fragment, so any host
        // must implement that interface.
        noResultsText = (TextView) view.findViewById(R.id.tvNoResults);
        ((OnSelectionListener) getContext()).onSelected(this);

        historyList = (RecyclerView) view.findViewById(R.id.recyclerViewHistory);
        // vertical, not reversed
        historyList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

        final TimeSlider timeSlider = (TimeSlider) view.findViewById(R.id.timeSlider);
        // The slider calls onCountChanged on this fragment when its value changes.
        timeSlider.setOnTimeSliderValueChange(this);

        listHeader = (TextView) view.findViewById(R.id.tvHistoryListHeader);

        // getActivity() must return an ItemListener, or this cast throws ClassCastException.
        this.historyAdapter = new HistoryAdapter(listener, (ItemListener) getActivity());

        historyList.setAdapter(this.historyAdapter);


        // Row swipes are handled by BinSwipeCallback, which works on the same adapter as the list.
        final BinSwipeCallback callback = new BinSwipeCallback(this.historyAdapter, getActivity());
        // attach the swipe helper to the list
        new ItemTouchHelper(callback).attachToRecyclerView(historyList);

        // The first load runs with the default selectedRange of 2, a month.
        loadHistory();
        return view;
    }

    /**
     * Returns the results since a start time. For DAY the start is local midnight today; otherwise
     * it is now minus the period's length.
     */
    public final List<SpeedTestResult> loadResults(final TimePeriod range) {

        long t = System.currentTimeMillis();
        long timeAgo;

        if (range == TimePeriod.DAY) {

            //select beginning of the day
            Calendar c = Calendar.getInstance();

            // ZONE_OFFSET plus DST_OFFSET is the current local offset from UTC, in milliseconds.
            int offsetInMsec  = c.get( Calendar.ZONE_OFFSET );
            int dstOffsetInMsec = c.get( Calendar.DST_OFFSET );
            offsetInMsec += dstOffsetInMsec;

            //also add offset to get a new day beginning
            t = (t + offsetInMsec) / (24 * 60 * 60 * 1000);
            t *= 24 * 60 * 60 * 1000;

            //step back by the offset to land on local midnight
            timeAgo = offsetInMsec;
        } else {

            timeAgo = range.millis;
        }

        // Worked example for DAY: take an offset of 7,200,000 and now = D + 36,000,000, where D is
        // a UTC midnight. Adding the offset gives D + 43,200,000, flooring to whole days gives D,
        // and subtracting the offset gives D - 7,200,000, which is local midnight.
        long fromTime = t - timeAgo;
        List<SpeedTestResult> tmp = ((SpeedTestDaoImpl) SpeedTestDatabase.getInstance(getContext()).speedTestDao()).getResultsSince(fromTime);
        return tmp;
    }

    /**
     * Sums getDataUsed over the results and shows the result count and the total divided by 1000
     * with integer division, so 2,500 shows as 2.
     */
    public final void updateHeader(final List<SpeedTestResult> results) {

        long totalKb = 0;
        for (final SpeedTestResult result: results) {

            totalKb += result.getDataUsed();
        }

        // An English fallback is built first. The localized pattern replaces it unless getString
        // throws IllegalStateException, as it does when the fragment is not attached.
        String text = String.format(Locale.US, "%d Results | %d MB of data used", results.size(), (totalKb / 1000));

        try {

            text = String.format(getString(R.string.data_used_header), results.size(), (totalKb / 1000));
        } catch (IllegalStateException e) {

            CommonHelpers.logError("HistoryFragment", e);
        }

        listHeader.setText(text);
    }

    @Override
    public void onCountChanged(int selectedCount) {

        // Reloads only when the range actually changes, so repeated slider reports of the same
        // value do nothing.
        if (this.selectedRange != selectedCount) {

            this.selectedRange = selectedCount;
            loadHistory();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

    }
}
