/*
 * Stand-in for the drag-sort RecyclerView adapter library behind the obfuscated name z6.c_2 (not to
 * be had here): rows are reordered by dragging them. Written from its four subclasses in app.adapter
 * (MainListAdapter, NoteListAdapter, NoteListAdapter2, TaskListAdapter).
 */
package z6;

import android.content.ClipData;
import android.graphics.Point;
import android.os.Build;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView adapter with stable ids whose rows can be dragged to a new place. A row's holder
 * starts the drag with i(); while the finger moves over another row the subclass moves the item
 * with k(from, to), and when the drag ends l() is called so the subclass can keep the new order.
 * f() is the id of the row being dragged, so binding can hide that row while its shadow moves.
 */
public abstract class c_2<VH extends c_2.c_3> extends RecyclerView.Adapter<VH> {

    private final RecyclerView recyclerView;
    private long draggingId = RecyclerView.NO_ID;

    public c_2(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        setHasStableIds(true);
        recyclerView.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View view, DragEvent event) {
                return handleDrag(event);
            }
        });
    }

    /**
     * The id of the row being dragged, or RecyclerView.NO_ID when no drag is on.
     */
    public long f() {
        return draggingId;
    }

    /**
     * The adapter position of the row with this id, or -1 when there is none.
     */
    public abstract int h(long itemId);

    /**
     * Moves the item at position from to position to; true when it moved.
     */
    public abstract boolean k(int from, int to);

    /**
     * Called when a drag ends: no row is dragged any more and every row is bound again.
     * Subclasses call this first, then store the new order.
     */
    public void l() {
        draggingId = RecyclerView.NO_ID;
        notifyDataSetChanged();
    }

    @SuppressWarnings("deprecation")
    private void startDrag(c_3 holder, Point touchPoint) {
        long id = holder.getItemId();
        int position = holder.getBindingAdapterPosition();
        if (id == RecyclerView.NO_ID || position == RecyclerView.NO_POSITION) {
            return;
        }
        View view = holder.itemView;
        View.DragShadowBuilder shadow = holder.h(view, touchPoint);
        ClipData data = ClipData.newPlainText("row", String.valueOf(id));
        draggingId = id;
        boolean started;
        if (Build.VERSION.SDK_INT >= 24) {
            started = view.startDragAndDrop(data, shadow, this, 0);
        } else {
            started = view.startDrag(data, shadow, this, 0);
        }
        if (started) {
            notifyItemChanged(position);
        } else {
            draggingId = RecyclerView.NO_ID;
        }
    }

    private boolean handleDrag(DragEvent event) {
        if (event.getLocalState() != this) {
            return false;
        }
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_LOCATION:
                moveDraggedRowTo(event.getX(), event.getY());
                break;
            case DragEvent.ACTION_DRAG_ENDED:
                if (draggingId != RecyclerView.NO_ID) {
                    l();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Moves the dragged row to the row under (x, y), and scrolls when the point is near the top or
     * bottom edge of the list.
     */
    private void moveDraggedRowTo(float x, float y) {
        int edge = recyclerView.getHeight() / 8;
        if (y < edge) {
            recyclerView.scrollBy(0, -edge / 4);
        } else if (y > recyclerView.getHeight() - edge) {
            recyclerView.scrollBy(0, edge / 4);
        }
        View child = recyclerView.findChildViewUnder(x, y);
        if (child == null) {
            return;
        }
        int to = recyclerView.getChildAdapterPosition(child);
        int from = h(draggingId);
        if (to != RecyclerView.NO_POSITION && from != -1 && from != to && k(from, to)) {
            notifyItemMoved(from, to);
        }
    }

    /**
     * Holder of a row that can be dragged. It keeps the last point where the row was touched, so
     * the drag shadow is held where the finger is.
     */
    public static class c_3 extends RecyclerView.ViewHolder {

        private final c_2<?> adapter;
        private final Point touchPoint = new Point();

        public c_3(c_2<?> adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
            itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    touchPoint.set((int) event.getX(), (int) event.getY());
                    return false;
                }
            });
        }

        /**
         * The shadow shown under the finger while this row is dragged.
         */
        public View.DragShadowBuilder h(View itemView, Point touchPoint) {
            return new View.DragShadowBuilder(itemView);
        }

        /**
         * Starts dragging this row.
         */
        public void i() {
            adapter.startDrag(this, new Point(touchPoint));
        }
    }
}
