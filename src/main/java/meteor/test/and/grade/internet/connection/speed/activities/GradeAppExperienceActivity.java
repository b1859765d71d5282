/*
 * Shows one experience grading page per app from AppRepository in a ViewPager, using the same
 * peeking card layout as the app performance screen. It opens on the page given by the
 * extra_item_nr extra. Page selection only logs and sends an analytics event. The toolbar height
 * is measured once after the first layout and kept in a static field shared by all instances.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import app.core.helpers.CommonHelpers;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

import meteor.test.and.grade.internet.connection.speed.R;
import app.ui.listeners.MonsterOverlayActivity;
import app.map.ui.ExperienceFragment;
import app.model.repository.AppEntry;
import app.model.AppInfo;
import app.model.repository.AppRepository;
import app.util.AnalyticsTracker;

/**
 * Activity for grading the experience with the listed apps.
 */
public class GradeAppExperienceActivity extends MonsterOverlayActivity {

    public ViewPager pager;
    public List<AppEntry> performances;
    public Toolbar toolbar;
    /**
     * Static and shared by all instances: -1 until onResume measures the toolbar after its first
     * layout, after which it is not measured again.
     */
    public static float toolbarHeight = -1;
    public ViewGroup rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            supportPostponeEnterTransition();
        }

        setContentView(R.layout.activity_grade_app_experience);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.toolbar_grade_app_experience);


        pager = findViewById(R.id.pager);
        // The adapter reports zero pages while performances is null, so it can be attached before
        // the list is loaded and notified afterwards.
        PagerAdapter adapter = new GradeExperiencePagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Logs and tracks the selected app; a position outside the list is logged rather
                // than thrown.
                try {
                    if (performances != null && !performances.isEmpty()) {
                        CommonHelpers.logMessage("GradeAppExperienceActiv", "onPageSelected() called with: position = [" + position + "]" + performances.get(position).info.packageName);
                        // Update tracker
                        AnalyticsTracker.INSTANCE.sendEvent("GradeAppExperienceActivity",
                                "Scrolled to view performance",
                                performances.get(position).info.packageName,
                                position);
                    }
                } catch (IndexOutOfBoundsException e) {
                    CommonHelpers.logError("GradeAppExperienceActiv", e);
                }


            }

            @Override
            public void onPageScrollStateChanged(int state) { //Ignored overridden method
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { //Ignored overridden method
            }
        });

        // Same peeking layout as the performance screen: padding on both sides, no clipping to
        // padding, and a negative margin of twice the padding, so neighbouring pages show at the
        // edges.
        pager.setClipToPadding(false);
        final int horizontalPadding = (int) getResources().getDimension(R.dimen.app_performance_card_preview_width);
        CommonHelpers.setPaddingCompat(pager, horizontalPadding, 0, horizontalPadding, 0);
        pager.setPageMargin(-horizontalPadding * 2);


        performances = AppRepository.getAppPerformances(this);
        // An offscreen limit equal to the list size keeps every page's fragment alive.
        pager.setOffscreenPageLimit(performances.size());
        adapter.notifyDataSetChanged();

        Intent intent = getIntent();

        // The start page comes from the extra_item_nr extra, or 0 when it is absent.
        int currentItem = 0;
        if (intent != null) {
            currentItem = intent.getIntExtra("extra_item_nr", 0);
        }

        pager.setCurrentItem(currentItem);

        rootView = findViewById(R.id.activity_app_experience);


    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation finishes without a reverse transition.
        finish();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar home item goes through onBackPressed, like the back key.
        if (id == android.R.id.home) {
            // handle close button click here
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The height is read on the first global layout, once the toolbar has been measured, and
        // the listener is removed so it runs only once.
        if (rootView != null && toolbarHeight == -1) {
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    toolbarHeight = toolbar.getHeight();
                }
            });
        }

    }

    public class GradeExperiencePagerAdapter extends FragmentStatePagerAdapter {
        public GradeExperiencePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return performances == null ? 0 : performances.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets a new ExperienceFragment holding its app's info.
            AppInfo appInfo = performances.get(position).info;
            ExperienceFragment experienceFragment = new ExperienceFragment();
            experienceFragment.experience = appInfo;
            return experienceFragment;
        }
    }
}
