/*
 * Holds the speed-rating colours of the current theme in one shared instance: loadColors reads
 * them from theme attributes into the fields, and colorForRating and getPoorColor return them.
 * Every colour field stays 0 until loadColors runs, and the fields only follow a theme change when
 * loadColors is called again.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;

import app.data.performance.PerformanceLevel;
import meteor.test.and.grade.internet.connection.speed.R;

public enum ThemeColors {
    INSTANCE; // This is a Singleton

    public int awesomeColor;
    public int veryGoodColor;
    public int okColor;
    public int poorColor;

    public int awesomeTextColor;
    public int veryGoodTextColor;
    public int okTextColor;
    public int poorTextColor;

    public int getPoorColor() {
        return poorColor;
    }

    public int colorForRating(PerformanceLevel level) {
        if (level == null) {
            // A null level gets the poor colour, the same as any level after the third.
            return poorColor;
        }

        int color;

        // The first three levels have their own color, all others use the poor color
        switch (level.ordinal()) {
            case 0:
                color = awesomeColor;
                break;

            case 1:
                color = veryGoodColor;
                break;

            case 2:
                color = okColor;
                break;

            default:
                color = poorColor;
                break;
        }

        return color;
    }

    @SuppressLint("ResourceType")
    public void loadColors(Context context) {
        // Get the colors from the theme attributes
        Resources.Theme theme = context.getTheme();
        // The order of these attributes fixes the indexes read below: 0 is speed_awesome and 7 is
        // speed_poor_text.
        TypedArray array = theme.obtainStyledAttributes(new int[] {
                R.attr.speed_awesome,
                R.attr.speed_very_good,
                R.attr.speed_ok,
                R.attr.speed_poor,
                R.attr.speed_awesome_text,
                R.attr.speed_very_good_text,
                R.attr.speed_ok_text,
                R.attr.speed_poor_text
        });

        // The second argument is returned when the theme does not define that attribute.
        awesomeColor = array.getColor(0, Color.YELLOW);
        veryGoodColor = array.getColor(1, Color.RED);
        okColor = array.getColor(2, Color.MAGENTA);
        poorColor = array.getColor(3, Color.GRAY);

        awesomeTextColor = array.getColor(4, Color.WHITE);
        veryGoodTextColor = array.getColor(5, Color.WHITE);
        okTextColor = array.getColor(6, Color.WHITE);
        poorTextColor = array.getColor(7, Color.GRAY);
        array.recycle();
    }

    public int resolveThemeAttribute(Context context, int themeAttribute) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(themeAttribute, value, true);
        // With references resolved, a colour attribute leaves the colour value itself in data.
        return value.data;
    }
}
