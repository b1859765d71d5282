/*
 * Handles taps on the add tile by calling the adapter's itemClickListener, which is read at click
 * time; nothing happens while that field is null.
 */
package speedtest.ui.adapter;

import android.view.View;


/**
 * OnClickListener for clicking the add item in the slider.
 */

public class AppSliderAddClickListener implements View.OnClickListener {

    public final AppSliderAdapter adapter;

    public AppSliderAddClickListener(AppSliderAdapter adapter) {
        this.adapter = adapter;

    }

    @Override
    public void onClick(View v) {

        AppSliderAdapter.ItemClickListener itemClickListener = adapter.itemClickListener;
        if(itemClickListener != null) {

            itemClickListener.onClick();
        }
    }
}
