package meteor.test.and.grade.internet.connection.speed.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import ui.listeners.CountListener;

/**
 * A slider with a few steps (android:max is the last step). The listener hears the steps the
 * user picks, not those set with setValue.
 */
public class TimeSlider extends AppCompatSeekBar implements SeekBar.OnSeekBarChangeListener {

    public CountListener listener;

    public TimeSlider(Context context) {
        super(context);
        setOnSeekBarChangeListener(this);
    }

    public TimeSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnSeekBarChangeListener(this);
    }

    public void setValue(int step) {
        setProgress(step);
    }

    public void setOnTimeSliderValueChange(CountListener listener) {
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && listener != null) {
            listener.onCountChanged(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
