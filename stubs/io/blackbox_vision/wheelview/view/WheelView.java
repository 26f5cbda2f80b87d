// Stand-in for the WheelView library (io.blackbox_vision:wheelview): a vertical picker wheel of
// strings. Written for this app; it is not the library's code.
package io.blackbox_vision.wheelview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import unnamed.OnLoopListener;

/**
 * Draws the selected item large in the middle with its neighbours above and below. Dragging,
 * flinging or tapping a neighbour changes the selected index (clamped to the items, or wrapping
 * around when looping is on) and tells the {@link OnLoopListener} each time it changes.
 */
public class WheelView extends View {

    /** Rows drawn: the selected one and this many above and below. */
    private static final int ROWS_EACH_SIDE = 3;

    private final List<String> items = new ArrayList<>();
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;
    private final Scroller scroller;
    private final int itemHeight;

    private OnLoopListener loopListener;
    private boolean canLoop = true;
    /** The selected index; kept as given while there are no items. */
    private int selectedIndex;
    /** Scroll position in pixels: row r is centred when position == r * itemHeight. */
    private float position;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float centerSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics());
        float outerSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics());
        centerPaint.setTextSize(centerSize);
        centerPaint.setColor(Color.parseColor("#313131"));
        centerPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setFakeBoldText(true);
        outerPaint.setTextSize(outerSize);
        outerPaint.setColor(Color.parseColor("#AFAFAF"));
        outerPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.parseColor("#C5C5C5"));
        linePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
        itemHeight = Math.max(1, Math.round(centerSize * 2.2f));
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureListener());
        setClickable(true);
    }

    /**
     * Replaces the items (the list is copied). The selected index is clamped into the new range
     * without telling the listener; with no items it is kept as it was.
     */
    public void setItems(List<String> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        scroller.forceFinished(true);
        if (!items.isEmpty()) {
            selectedIndex = normalize(selectedIndex);
        }
        position = selectedIndex * (float) itemHeight;
        requestLayout();
        invalidate();
    }

    /** Selects {@code index} without telling the listener. */
    public void setInitPosition(int index) {
        scroller.forceFinished(true);
        selectedIndex = items.isEmpty() ? Math.max(0, index) : normalize(index);
        position = selectedIndex * (float) itemHeight;
        invalidate();
    }

    /** With looping on, moving past the last item comes back to the first and the other way. */
    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
        if (!items.isEmpty()) {
            scroller.forceFinished(true);
            selectedIndex = normalize(selectedIndex);
            position = selectedIndex * (float) itemHeight;
            invalidate();
        }
    }

    public void setLoopListener(OnLoopListener listener) {
        this.loopListener = listener;
    }

    /** The selected index. */
    public int getSelectedItem() {
        return selectedIndex;
    }

    /**
     * Turns the wheel to {@code index} (clamped, or wrapped when looping) and tells the listener.
     * Does nothing while there are no items.
     */
    public void setSelectedItem(int index) {
        if (items.isEmpty()) {
            return;
        }
        scroller.forceFinished(true);
        selectedIndex = normalize(index);
        position = selectedIndex * (float) itemHeight;
        invalidate();
        if (loopListener != null) {
            loopListener.onItemSelect(selectedIndex);
        }
    }

    // ---- selection ---------------------------------------------------------------------------

    /** Clamps (or wraps, when looping) a row number into the items' range. */
    private int normalize(int row) {
        int n = items.size();
        if (n == 0) {
            return 0;
        }
        if (canLoop) {
            int r = row % n;
            return r < 0 ? r + n : r;
        }
        return Math.max(0, Math.min(n - 1, row));
    }

    /** The row nearest to a scroll position. */
    private int rowAt(float pos) {
        return Math.round(pos / itemHeight);
    }

    private float clampPosition(float pos) {
        if (canLoop || items.isEmpty()) {
            return items.isEmpty() ? 0 : pos;
        }
        return Math.max(0, Math.min((items.size() - 1) * (float) itemHeight, pos));
    }

    /** Makes {@code row} the selection, telling the listener when the index changes. */
    private void select(int row) {
        if (items.isEmpty()) {
            return;
        }
        int index = normalize(row);
        if (index != selectedIndex) {
            selectedIndex = index;
            if (loopListener != null) {
                loopListener.onItemSelect(index);
            }
        }
    }

    /** Animates the wheel to {@code row}; the selection changes at once. */
    private void scrollToRow(int row) {
        if (!canLoop) {
            row = normalize(row);
        }
        scroller.forceFinished(true);
        int from = Math.round(position);
        scroller.startScroll(0, from, 0, row * itemHeight - from, 250);
        select(row);
        ViewCompat.postInvalidateOnAnimation(this);
    }

    // ---- touch -------------------------------------------------------------------------------

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || items.isEmpty()) {
            return super.onTouchEvent(event);
        }
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && scroller.isFinished()) {
            // Let go without a fling or tap: settle on the nearest row.
            scrollToRow(rowAt(position));
        }
        return true;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            if (!scroller.isFinished()) {
                // The selection already is the animation's target: jump there.
                position = scroller.getFinalY();
                scroller.forceFinished(true);
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            position = clampPosition(position + distanceY);
            select(rowAt(position));
            invalidate();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            int minY = canLoop ? Integer.MIN_VALUE / 2 : 0;
            int maxY = canLoop ? Integer.MAX_VALUE / 2 : (items.size() - 1) * itemHeight;
            scroller.forceFinished(true);
            scroller.fling(0, Math.round(position), 0, Math.round(-velocityY), 0, 0, minY, maxY);
            int targetRow = rowAt(scroller.getFinalY());
            if (!canLoop) {
                targetRow = normalize(targetRow);
            }
            scroller.setFinalY(targetRow * itemHeight);
            select(targetRow);
            ViewCompat.postInvalidateOnAnimation(WheelView.this);
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            int rows = Math.round((e.getY() - getHeight() / 2f) / itemHeight);
            scrollToRow(rowAt(position) + rows);
            return true;
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            position = scroller.getCurrY();
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    // ---- layout and drawing ------------------------------------------------------------------

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = 0;
        for (String item : items) {
            widest = Math.max(widest, centerPaint.measureText(item == null ? "" : item));
        }
        int wantedWidth = Math.round(widest) + getPaddingLeft() + getPaddingRight()
                + itemHeight;
        int wantedHeight = itemHeight * (2 * ROWS_EACH_SIDE + 1)
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(wantedWidth, getSuggestedMinimumWidth()),
                widthMeasureSpec),
                resolveSize(Math.max(wantedHeight, getSuggestedMinimumHeight()),
                        heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = (getPaddingLeft() + getWidth() - getPaddingRight()) / 2f;
        float centerY = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2f;
        float half = itemHeight / 2f;

        canvas.drawLine(getPaddingLeft(), centerY - half, getWidth() - getPaddingRight(),
                centerY - half, linePaint);
        canvas.drawLine(getPaddingLeft(), centerY + half, getWidth() - getPaddingRight(),
                centerY + half, linePaint);
        if (items.isEmpty()) {
            return;
        }

        int centerRow = rowAt(position);
        float offset = position - centerRow * (float) itemHeight;
        for (int i = -ROWS_EACH_SIDE - 1; i <= ROWS_EACH_SIDE + 1; i++) {
            int row = centerRow + i;
            if (!canLoop && (row < 0 || row >= items.size())) {
                continue;
            }
            String text = items.get(normalize(row));
            if (text == null) {
                continue;
            }
            float rowCenter = centerY + i * itemHeight - offset;
            boolean middle = Math.abs(rowCenter - centerY) < half;
            Paint paint = middle ? centerPaint : outerPaint;
            Paint.FontMetrics fm = paint.getFontMetrics();
            float baseline = rowCenter - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(text, centerX, baseline, paint);
        }
    }
}
