package app.ui.listeners;

import com.google.android.material.navigation.NavigationView;

import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;

/**
 * Holds the main activity. No methods of its own are declared here.
 */
public class NavigationListener implements NavigationView.b_2 {
	public final MainActivity activity;

	public NavigationListener(MainActivity mainActivity){
		this.activity = mainActivity;
	}

}
