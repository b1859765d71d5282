/*
 * Drags a view by moving its position to the finger's raw screen coordinates on each down and move
 * event.
 */
package app.ui.listeners;

import android.view.MotionEvent;
import android.view.View;

import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;

public class AppChooserTouchListener implements View.OnTouchListener {

	/**
	 * The activity argument is not kept.
	 */
	public AppChooserTouchListener(AppChooserActivity activity){}
    
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                view.setX(motionEvent.getRawX());
				view.setY(motionEvent.getRawY());
                break;

            case MotionEvent.ACTION_MOVE:
                view.setX(motionEvent.getRawX());
				view.setY(motionEvent.getRawY());
                break;
        }
        // Returning true consumes every touch event, so later move events keep reaching this
        // listener.
        return true;
    }
}
