/*
 * Fits text to the view by trying sizes from the starting size downward, one pixel at a time. It
 * stops at the first size where the wrapped text fits the box's height and no single word is wider
 * than the box. The text is refitted whenever the view's size or its text changes.
 */
package com.solteza.translate.view;

import android.content.Context;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView whose text shrinks from the size it was given until it fits its box, each word
 * within its width.
 */
public class AutoResizeTextView extends TextView {
    private final float maxTextSize;

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The starting size comes from the layout attributes; later shrinking never raises it
        // again.
        maxTextSize = getTextSize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitText(w, h);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitText(getWidth(), getHeight());
    }

    private void fitText(int width, int height) {
        int boxWidth = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int boxHeight = height - getCompoundPaddingTop() - getCompoundPaddingBottom();
        // Before layout the size is zero, so fitting waits for onSizeChanged.
        if (boxWidth <= 0 || boxHeight <= 0) {
            return;
        }
        CharSequence text = getText();
        TextPaint paint = new TextPaint(getPaint());
        String[] words = text.toString().split("\\s+");
        float size = maxTextSize;
        while (size > 1) {
            paint.setTextSize(size);
            // The word check rejects sizes at which StaticLayout would have to break a long word
            // across lines.
            if (StaticLayout.Builder.obtain(text, 0, text.length(), paint, boxWidth).build().getHeight() <= boxHeight
                    && widestWord(words, paint) <= boxWidth) {
                break;
            }
            // The loop stops at 1 pixel; a 48 px starting size that first fits at 30 px takes 19
            // layouts.
            size--;
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    private static float widestWord(String[] words, TextPaint paint) {
        float widest = 0;
        for (String word : words) {
            widest = Math.max(widest, paint.measureText(word));
        }
        return widest;
    }
}
