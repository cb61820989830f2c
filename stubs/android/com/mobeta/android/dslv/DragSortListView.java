/*
 * Stand-in for DragSortListView (com.mobeta.android.dslv, not to be had here): a ListView whose rows
 * are reordered by a long press and a drag, reported to a DropListener. Written from ListActivity's use.
 */
package com.mobeta.android.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A long press picks up a row, moving the finger chooses the row it goes to, lifting the finger
 * drops it there. Positions given to the DropListener count the adapter's rows only, without the
 * header views.
 */
public class DragSortListView extends ListView {

    /**
     * Told where a dragged row was dropped: it moved from position from to position to.
     */
    public interface DropListener {
        void drop(int from, int to);
    }

    private DropListener dropListener;
    private final GestureDetector gestureDetector;
    private View draggedView;
    private int dragFrom = INVALID_POSITION;
    private int dragTo = INVALID_POSITION;

    public DragSortListView(Context context) {
        this(context, null);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                startDrag((int) e.getX(), (int) e.getY());
            }
        });
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        return dragFrom != INVALID_POSITION || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        if (dragFrom == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                dragTo = rowAt((int) ev.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
                endDrag(ev.getActionMasked() == MotionEvent.ACTION_UP);
                break;
            default:
                break;
        }
        return true;
    }

    private void startDrag(int x, int y) {
        int position = pointToPosition(x, y);
        int row = position - getHeaderViewsCount();
        if (position == INVALID_POSITION || row < 0 || row >= dataRows()) {
            return;
        }
        dragFrom = row;
        dragTo = row;
        draggedView = getChildAt(position - getFirstVisiblePosition());
        if (draggedView != null) {
            draggedView.setAlpha(0.5f);
        }
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void endDrag(boolean dropped) {
        int from = dragFrom;
        int to = dragTo;
        dragFrom = INVALID_POSITION;
        dragTo = INVALID_POSITION;
        if (draggedView != null) {
            draggedView.setAlpha(1f);
            draggedView = null;
        }
        if (dropped && dropListener != null) {
            dropListener.drop(from, to);
        }
    }

    /**
     * The adapter row whose view is at the height y (the nearest row above it when y falls between
     * rows), kept within the first and last adapter row.
     */
    private int rowAt(int y) {
        int position = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getTop() <= y) {
                position = getFirstVisiblePosition() + i;
            }
        }
        int row = position - getHeaderViewsCount();
        return Math.max(0, Math.min(dataRows() - 1, row));
    }

    private int dataRows() {
        return getCount() - getHeaderViewsCount() - getFooterViewsCount();
    }
}
