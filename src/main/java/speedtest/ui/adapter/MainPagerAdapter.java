package speedtest.ui.adapter;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import app.map.ui.HistoryFragment;
import app.map.ui.MapAndStatsFragment;
import app.map.ui.SpeedtestFragment;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;

/**
 * The PagerAdapter for the 3 pager fragments.
 * This adapter is used with a FragmentManager.
 */
public class MainPagerAdapter extends PagerAdapter {

    public FragmentTransaction transaction = null;
    public Fragment currentItem = null;
    public String[] titles;
    public final FragmentManager fragmentManager;


    public MainPagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;

        // The number of titles sets the page count, so pages and titles must stay in step.
        titles = new String[] {
                Application.instance().getString(R.string.speedtest),
                Application.instance().getString(R.string.map),
                Application.instance().getString(R.string.history)
        };
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public void startUpdate(ViewGroup container) {


        // Fragment tags are built from the container id, so a container without an id cannot be
        // used.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this
                    + " requires a view id");
        }
    }

    /**
     * Create a fragment for an item in the list.
     * @param container The container the fragment will reside in.
     * @param position The position in the list for the fragment.
     * @return Returns a Fragment for an item in the list.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Made on first use and reused by later calls until finishUpdate runs and sets it back to
        // null.
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }

        // The position is used as the item id, so each page always gets the same tag.
        final long itemId = position;

        // For container id 42 and position 1 the tag is "android:switcher:42:1".
        String name = makeFragmentTag(container.getId(), itemId);
        // A fragment already held under this tag is reused instead of being created again.
        Fragment fragment = fragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            transaction.attach(fragment);
        } else {
            switch ((int) itemId) {
                case 0: {
                    fragment = SpeedtestFragment.newInstance(position);
                    break;
                }
                case 1: {
                    fragment = MapAndStatsFragment.newInstance(position);
                    break;
                }

                case 2: {
                    fragment = HistoryFragment.newInstance(position);
                    break;
                }

                // Positions past 2 get a speed test page built for position 0.
                default: {
                    fragment = SpeedtestFragment.newInstance(0);
                }
            }
            // Adds the fragment to the container under its tag.
            transaction.add(container.getId(), fragment,
                    makeFragmentTag(container.getId(), itemId));
        }
        // Every page except the current one starts out as not primary; setPrimaryItem
        // switches this when a page becomes primary.
        if (fragment != currentItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }

        return fragment;
    }

    /**
     * Handler for when a Fragment should be set as the primary item.
     * @param container A container for the current data.
     * @param position  The position of the fragment that should be set as primary.
     * @param object    The fragment that should be set as primary.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // Only the old and new primary pages are changed, and only when the primary page changes.
        if (fragment != currentItem) {
            if (currentItem != null) {
                currentItem.setMenuVisibility(false);
                currentItem.setUserVisibleHint(false);
            }
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            currentItem = fragment;
        }
    }

    /**
     * Method to destroy a fragment.
     * @param container The container where the fragment resides.
     * @param position  The position in the list.
     * @param object The fragment to be destroyed.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        transaction.detach((Fragment) object);
    }



    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            transaction.commitNowAllowingStateLoss();
            transaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Parcelable saveState() {
        // No state is saved, and restoring state does nothing.
        return null;
    }

    public static String makeFragmentTag(int viewId, long id) {
        // For view id 7 and id 2 this gives "android:switcher:7:2".
        return "android:switcher:" + viewId + ":" + id;
    }

    /**
     * Unused, we don't support it.
     * @param savedState The state that will be restored.
     * @param classLoader The class loader to load the new instances from.
     */
    @Override
    public void restoreState(Parcelable savedState, ClassLoader classLoader) {
        // Do nothing
    }
}
