package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

/**
 * Stand-in for the wheel picker: the adapter's items in rows, the selected one in the middle and
 * highlighted. Dragging up or down moves the selection a row per row height; when the finger
 * lifts, a changed selection is reported by index. Cyclic wheels wrap around, others stop at the
 * ends.
 */
public class WheelView extends View {
    private static final int VISIBLE_ROWS = 5;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private WheelAdapter adapter;
    private OnItemSelectedListener listener;
    private boolean cyclic = true;
    private int selected;
    private int dragStartIndex;
    private float dragStartY;

    /**
     * Text size and colours are fixed here and layout attributes are not read, unlike the library,
     * which styles the wheel from its own XML attributes.
     */
    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        selected = 0;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    private float rowHeight() {
        return getHeight() / (float) VISIBLE_ROWS;
    }

    /**
     * The item index at the given offset from the selected row, or -1 past a non-cyclic end.
     */
    private int indexAt(int from, int offset) {
        int count = adapter.getItemsCount();
        int index = from + offset;
        if (cyclic) {
            return ((index % count) + count) % count;
        }
        return index < 0 || index >= count ? -1 : index;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        float row = rowHeight();
        for (int offset = -VISIBLE_ROWS / 2; offset <= VISIBLE_ROWS / 2; offset++) {
            int index = indexAt(selected, offset);
            if (index >= 0) {
                textPaint.setColor(offset == 0 ? 0xFF262628 : 0xFFAAAAAA);
                float y = getHeight() / 2f + offset * row - (textPaint.ascent() + textPaint.descent()) / 2;
                canvas.drawText(String.valueOf(adapter.getItem(index)), getWidth() / 2f, y, textPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null || adapter.getItemsCount() == 0 || rowHeight() <= 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragStartY = event.getY();
                dragStartIndex = selected;
                return true;
            case MotionEvent.ACTION_MOVE:
                int index = indexAt(dragStartIndex, Math.round((dragStartY - event.getY()) / rowHeight()));
                if (index < 0) {
                    index = dragStartY > event.getY() ? adapter.getItemsCount() - 1 : 0;
                }
                selected = index;
                invalidate();
                return true;
            // With no fling or settling scroll, the selection stays where the finger lifts and is
            // reported at once, unlike the library, which scrolls on by inertia and reports the
            // item once the wheel settles.
            case MotionEvent.ACTION_UP:
                if (selected != dragStartIndex && listener != null) {
                    listener.onItemSelected(selected);
                }
                return true;
            default:
                return true;
        }
    }
}
