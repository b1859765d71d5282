/*
 * Returning true from onNavigationItemSelected tells the navigation view to show the tapped item
 * as selected, after MainActivity.selectDrawerItem has handled it.
 */
package app.ui.listeners;

import android.view.MenuItem;

import com.google.android.material.navigation.NavigationView;

import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;

/**
 * Hands the tapped drawer item to the main activity.
 */
public class NavigationListener implements NavigationView.OnNavigationItemSelectedListener {
	public final MainActivity activity;

	public NavigationListener(MainActivity mainActivity){
		this.activity = mainActivity;
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		activity.selectDrawerItem(item);
		return true;
	}

}
