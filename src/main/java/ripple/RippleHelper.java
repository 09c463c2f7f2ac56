/*
 * The owning view forwards its touch, draw and size callbacks here. onSizeChanged sets the largest
 * radius, and ACTION_DOWN starts an animator that grows radius from zero to it, invalidating the
 * view on each frame. draw paints the circle only while radius is positive. Release, cancel or a
 * new press calls cancel, which stops the animator and zeroes radius so the next draw paints
 * nothing.
 */
package ripple;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch ripple drawn by a view over its content: a translucent circle grows from the touch point
 * while pressed and goes when released.
 */
public class RippleHelper {
    private static final int RIPPLE_COLOR = 0x40000000;
    private static final long GROW_MS = 300;

    private final View view;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float x;
    private float y;
    private float radius;
    private float maxRadius;

    public RippleHelper(View view, Context context, AttributeSet attrs, int defStyle) {
        this.view = view;
        paint.setColor(RIPPLE_COLOR);
    }

    public void onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops any ripple still growing from an earlier press before the new one starts.
                cancel();
                x = event.getX();
                y = event.getY();
                animator = ValueAnimator.ofFloat(0, maxRadius).setDuration(GROW_MS);
                animator.addUpdateListener(a -> {
                    radius = (float) a.getAnimatedValue();
                    view.invalidate();
                });
                animator.start();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                cancel();
                break;
            default:
                break;
        }
    }

    public void draw(Canvas canvas) {
        if (radius > 0) {
            canvas.drawCircle(x, y, radius, paint);
        }
    }

    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // This is the view's diagonal, so the circle can cover the whole view from any touch
        // point; for a 300 by 400 view it is 500.
        maxRadius = (float) Math.hypot(w, h);
    }

    public void cancel() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        radius = 0;
        view.invalidate();
    }
}
