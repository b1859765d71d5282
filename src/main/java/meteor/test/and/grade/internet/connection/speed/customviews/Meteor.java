package meteor.test.and.grade.internet.connection.speed.customviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import app.animation.ColorInterpolator;
import app.meteor.MeteorUpdateListener;

/**
 * A streak that flies beside a gauge while its value is measured: a round head in color and a
 * tail fading out in gradientColor, as long as value / maxValue of the width. start() runs the
 * animation clock; while playAnimation() is on, the tail flickers with it.
 */
public class Meteor extends View {

    public int color = Color.WHITE;
    public int gradientColor = Color.WHITE;
    public float value = 1;
    public float maxValue = 1;
    public int colorAnimationTime = 900;
    public boolean playing = false;
    /** Animation phases, written by MeteorUpdateListener; i[0] drives the flicker. */
    public float[] i = new float[1];
    public ValueAnimator animator;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Meteor(Context context) {
        super(context);
    }

    public Meteor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        float radius = getHeight() / 4f;
        float headX = getWidth() - radius;
        float centreY = getHeight() / 2f;
        float flicker = playing ? 0.75f + 0.25f * (float) Math.sin(i[0] * 2 * Math.PI) : 1f;
        float tailX = headX - (headX * Math.min(1f, value / maxValue) * flicker);
        paint.setShader(new LinearGradient(tailX, centreY, headX, centreY,
                gradientColor & 0x00FFFFFF, gradientColor, Shader.TileMode.CLAMP));
        canvas.drawRect(tailX, centreY - radius / 2, headX, centreY + radius / 2, paint);
        paint.setShader(null);
        paint.setColor(color);
        canvas.drawCircle(headX, centreY, radius, paint);
    }

    public void start() {
        if (animator != null) {
            return;
        }
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(800);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new MeteorUpdateListener(this, 0));
        animator.start();
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        invalidate();
    }

    public void playAnimation() {
        playing = true;
        invalidate();
    }

    public void stopAnimation() {
        playing = false;
        invalidate();
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public void setGradientColor(int gradientColor) {
        this.gradientColor = gradientColor;
        invalidate();
    }

    public void setValue(float value) {
        this.value = value;
        invalidate();
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setColorAnimationTime(int time) {
        colorAnimationTime = time;
    }

    /**
     * Head and tail fade to the new colour together.
     */
    public void animateToColor(int newColor) {
        final ColorInterpolator head = new ColorInterpolator(color, newColor);
        final ColorInterpolator tail = new ColorInterpolator(gradientColor, newColor);
        ValueAnimator colorAnimator = ValueAnimator.ofFloat(0, 1);
        colorAnimator.setDuration(colorAnimationTime);
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                color = head.interpolate(animation.getAnimatedFraction());
                gradientColor = tail.interpolate(animation.getAnimatedFraction());
                invalidate();
            }
        });
        colorAnimator.start();
    }
}
