/*
 * Draws three dots side by side. Between start and stop, a repeating animator picks which dot is
 * drawn at full radius while the others are drawn at half radius.
 */
package com.solteza.universal.xrecyclerview.progressindicator;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Three dots, one of them grown at a time, moving left to right while the animation runs.
 */
public class AVLoadingIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private int bigDot = -1;

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFF63056);
    }

    public void start() {
        // Cancels any running animator first, so repeated start calls never leave two animators
        // driving the view.
        stop();
        // Values 0, 1 and 2 each grow one dot; at 3 no dot matches, so each cycle ends with all
        // dots small.
        animator = ValueAnimator.ofInt(0, 3);
        animator.setDuration(900);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(animation -> {
            bigDot = (int) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        bigDot = -1;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Three dots of diameter 2r fill a width of 6r; a 120x30 view gives min(20, 15) = 15, with
        // dots at centre minus 30, centre, and centre plus 30.
        float radius = Math.min(getWidth() / 6f, getHeight() / 2f);
        for (int i = 0; i < 3; i++) {
            canvas.drawCircle(getWidth() / 2f + (i - 1) * radius * 2, getHeight() / 2f, i == bigDot ? radius : radius / 2, paint);
        }
    }
}
