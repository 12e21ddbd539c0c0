package kva.co.za.mobile_BMS;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Frame whose children are zoomed with two fingers and dragged with one. Both matrices work in
 * screen coordinates: a child's point on screen p is shown at mTranslateMatrix(mScaleMatrix(p)),
 * the mapping TooltipWindow.showToolTip applies to its anchor. A tap reaches the child drawn under
 * it; a drag or pinch is taken from the children.
 */
public class ZoomableViewGroup extends FrameLayout {
    private final Matrix mScaleMatrix = new Matrix(), mTranslateMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final int touch_slop;
    private float scale = 1, last_x, last_y;
    private int last_count;
    private boolean dragging;

    public ZoomableViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        touch_slop = ViewConfiguration.get(context).getScaledTouchSlop();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // 0.5x to 5x, about the screen point under the fingers before the drag
                float f = Math.max(0.5f, Math.min(scale * detector.getScaleFactor(), 5f)) / scale;
                scale *= f;
                int[] o = new int[2];
                getLocationOnScreen(o);
                float[] t = new float[9];
                mTranslateMatrix.getValues(t);
                mScaleMatrix.postScale(f, f, detector.getFocusX() + o[0] - t[Matrix.MTRANS_X], detector.getFocusY() + o[1] - t[Matrix.MTRANS_Y]);
                invalidate();
                return true;
            }
        });
    }

    public Matrix getmScaleMatrix() {
        return mScaleMatrix;
    }

    public Matrix getmTranslateMatrix() {
        return mTranslateMatrix;
    }

    // Zoom and drag in this view's own coordinates
    private Matrix view_matrix() {
        int[] o = new int[2];
        getLocationOnScreen(o);
        Matrix m = new Matrix(mScaleMatrix);
        m.preTranslate(o[0], o[1]);
        m.postConcat(mTranslateMatrix);
        m.postTranslate(-o[0], -o[1]);
        return m;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(view_matrix());
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        scaleDetector.onTouchEvent(ev);
        float x = ev.getX(), y = ev.getY();
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            dragging = false;
            last_x = x;
            last_y = y;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            if (!dragging && (ev.getPointerCount() > 1 || Math.abs(x - last_x) + Math.abs(y - last_y) > touch_slop)) {
                // The children lose the gesture, and the parents may not take it
                dragging = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
            } else if (dragging && ev.getPointerCount() == 1 && last_count == 1) {
                mTranslateMatrix.postTranslate(x - last_x, y - last_y);
                invalidate();
            }
            if (dragging) {
                last_x = x;
                last_y = y;
            }
        }
        last_count = ev.getPointerCount();
        if (dragging) return true;
        // The children get the touch where they are drawn
        Matrix inverse = new Matrix();
        view_matrix().invert(inverse);
        MotionEvent e = MotionEvent.obtain(ev);
        e.transform(inverse);
        super.dispatchTouchEvent(e);
        e.recycle();
        return true;
    }
}
