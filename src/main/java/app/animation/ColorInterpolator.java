package app.animation;

import android.graphics.Color;

/**
 * Color interpolator interpolates colors in the <tt>HSV</tt> color space.
 * <p/>
 * The hue and saturation of each color are converted from polar coordinates to Cartesian coordinates
 * <b>before</b> the interpolation is performed. After the interpolation is completed, the result is converted
 * back to polar coordinates so that the interpolated output is the same type as the input.
 */
public class ColorInterpolator {

    //the starting color
    public final int startColor;
    //the ending color
    public final int endColor;
    //The HSV components for end and start color - in cartesian coordinates
    public final float[] startHsv;
    /**
     * Index 0 is saturation times cos(hue), index 1 is saturation times sin(hue) and index 2 is
     * the value, so hue is never interpolated as a raw angle.
     */
    public final float[] endHsv;

    /**
     * Initializes the interpolator to use the given start and end colors.
     */
    public ColorInterpolator(final int startColor, final int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;

        //convert start values
        float[] temp = new float[3];
        Color.colorToHSV(startColor, temp);
        this.startHsv = toCartesian(temp);

        //convert end values
        temp = new float[3];
        Color.colorToHSV(endColor, temp);
        this.endHsv = toCartesian(temp);
    }

    /**
     * Computes the % between the start and end colors based on the given <tt>percentage</tt>.
     *
     * @param percentage The value between <tt>0 - 1.0f</tt> to use for interpolation.
     * @return The color in which the given <tt>percentage</tt> of the <tt>hsv</tt> components
     * of the start and end colors were applied.
     */
    public int interpolate(final float percentage) {
        // Percentages outside 0 to 1 return the exact endpoint colors and never extrapolate.
        if (percentage <= 0f) {
            // nothing to interpolate - return start color
            return startColor;
        } else if (percentage >= 1f) {
            // 100% of the way - return end color
            return endColor;
        } else {
            float[] interpolated = new float[3];
            //compute where along vector - defined by startHsv and endHsv - does the
            //given percentage reside
            for (int i = 0; i < 3; i++) {
                // Interpolating x and y lets hues take the short way round the wheel. Hues 350 and
                // 10 at full saturation meet at hue 0, not 180, with saturation about 0.985.
                float delta = endHsv[i] - startHsv[i];
                interpolated[i] = startHsv[i] + delta * percentage;
            }

            //convert interpolated values back to polar coordinates
            float r = (float) Math.sqrt(interpolated[0] * interpolated[0] + interpolated[1] * interpolated[1]);
            float angle;
            // Opposite hues cancel near the origin and leave no hue. Red and cyan at 50% give r
            // near 0, a grey, so hue 0 is used.
            if (r < .001f) {
                angle = 0;
            } else {
                angle = (float) (Math.atan2(interpolated[1] / r, interpolated[0] / r) * 180f / Math.PI);
                // atan2 returns -180 to 180 degrees, and HSVToColor expects 0 to 360.
                if (angle < 0f) {
                    angle += 360f;
                }
            }
            float[] output = new float[3];
            output[0] = angle; //h
            output[1] = r; //s
            output[2] = interpolated[2]; //v
            return Color.HSVToColor(output);
        }
    }

    /**
     * Hue is in degrees. Hue 90 with saturation 1 gives x about 0 and y 1.
     */
    public static float[] toCartesian(float[] hsv) {
        //convert to cartesian coordinates
        float[] c = new float[3];
        double angle = hsv[0] * Math.PI / 180f;
        c[0] = hsv[1] * (float) Math.cos(angle); //x
        c[1] = hsv[1] * (float) Math.sin(angle); //y
        c[2] = hsv[2]; //z
        return c;
    }
}
