/*
 * Lets the user pick a rectangle of a bitmap. The frame starts over the whole picture, a
 * touch-down grabs the nearest of its four corners, and moves drag that corner. Each redraw maps
 * the frame through the image matrix. Because the frame is kept in bitmap pixels, getCroppedBitmap
 * can cut it directly without converting from screen coordinates.
 */
package com.solteza.translate.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows a picture with a crop frame over it; dragging a corner moves that corner. The frame is
 * kept in the picture's own pixels.
 */
public class CropImageView extends ImageView {
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF frame = new RectF();
    private Bitmap bitmap;
    /**
     * Index of the grabbed corner, or -1 when no corner is held.
     */
    private int corner = -1;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4);
        framePaint.setColor(0xFFF63056);
    }

    /**
     * Shows the picture with the frame over all of it.
     */
    public void setImageToCrop(Bitmap bitmap) {
        this.bitmap = bitmap;
        frame.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        setImageBitmap(bitmap);
    }

    /**
     * The part of the picture inside the frame.
     */
    public Bitmap getCroppedBitmap() {
        RectF r = new RectF(frame);
        // Dragging a corner past the opposite one can leave left greater than right, or top
        // greater than bottom; sorting puts them back in order before cutting.
        r.sort();
        // A frame squeezed to zero size still cuts at least 1x1 pixels.
        return Bitmap.createBitmap(bitmap, Math.round(r.left), Math.round(r.top),
                Math.max(1, Math.round(r.width())), Math.max(1, Math.round(r.height())));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            RectF shown = new RectF();
            getImageMatrix().mapRect(shown, frame);
            // The image matrix does not include padding, so the mapped frame is shifted by it.
            shown.offset(getPaddingLeft(), getPaddingTop());
            canvas.drawRect(shown, framePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return super.onTouchEvent(event);
        }
        // The touch in the picture's pixels.
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        float[] point = {event.getX() - getPaddingLeft(), event.getY() - getPaddingTop()};
        // Reverses the view mapping: remove padding, then apply the inverted image matrix to get
        // bitmap pixels.
        inverse.mapPoints(point);
        // Clamped to the bitmap, so dragging beyond the picture pins the frame to its edge.
        float x = Math.max(0, Math.min(bitmap.getWidth(), point[0]));
        float y = Math.max(0, Math.min(bitmap.getHeight(), point[1]));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The corner nearest to the touch: 0 left-top, 1 right-top, 2 right-bottom, 3 left-bottom.
                float best = Float.MAX_VALUE;
                for (int i = 0; i < 4; i++) {
                    float cx = i == 0 || i == 3 ? frame.left : frame.right;
                    float cy = i < 2 ? frame.top : frame.bottom;
                    // Squared distance is enough for comparing, so no square root is needed.
                    float d = (cx - x) * (cx - x) + (cy - y) * (cy - y);
                    if (d < best) {
                        best = d;
                        corner = i;
                    }
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (corner == 0 || corner == 3) frame.left = x;
                else frame.right = x;
                if (corner < 2) frame.top = y;
                else frame.bottom = y;
                invalidate();
                return true;
            default:
                // Up, cancel and any other action set the corner back to none.
                corner = -1;
                return true;
        }
    }
}
