package meteor.test.and.grade.internet.connection.speed.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.map.support.AppPreferences;
import app.model.AppInfo;
import app.model.SpeedTestResult;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.GradeAppExperienceActivity;
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView;
import ui.listeners.OnSelectionListener;

/**
 * A page of the app performance pager: one app with its rating for the latest result. While the
 * grading programme is on, its grade button opens the experience survey on the same page.
 */
public class PerformanceCardFragment extends Fragment {

    public SpeedTestResult speedTestResult;
    public AppInfo appInfo;
    public int position;
    public Button gradeButton;
    public CircularTextView performanceView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_performance_card, container, false);
        ImageView logo = view.findViewById(R.id.ivAppLogo);
        TextView name = view.findViewById(R.id.tvName);
        // The names match the slider row the screen was opened from, for the shared transition.
        logo.setTransitionName("Icon_" + position);
        name.setTransitionName("Name_" + position);
        logo.setImageResource(appInfo.getLogoResource(getContext()));
        name.setText(appInfo.title);
        performanceView = view.findViewById(R.id.ctvPerformance);
        gradeButton = view.findViewById(R.id.btGrade);
        gradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), GradeAppExperienceActivity.class);
                intent.putExtra("extra_item_nr", position);
                startActivity(intent);
            }
        });
        refresh();
        ((OnSelectionListener) getActivity()).onSelected(this);
        return view;
    }

    public void refresh() {
        if (gradeButton == null) {
            return;
        }
        boolean grading = AppPreferences.getInstance().getPreferences().getBoolean("pref_is_meteoric_experience_on", false);
        gradeButton.setVisibility(grading ? View.VISIBLE : View.GONE);
        if (speedTestResult != null) {
            performanceView.setPerformance(appInfo.performanceFor(speedTestResult));
        }
    }
}
