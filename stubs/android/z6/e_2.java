/*
 * Stand-in for the drag shadow of the drag-sort RecyclerView adapter library behind the obfuscated
 * name z6.e_2 (not to be had here). Written from the four app.adapter holders that return it from h().
 */
package z6;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

/**
 * A drag shadow that is a picture of the row without its foreground (e.g. the pressed ripple),
 * held at the point where the row was touched.
 */
public class e_2 extends View.DragShadowBuilder {

    private final Point touchPoint;

    public e_2(View view, Point touchPoint) {
        super(view);
        this.touchPoint = touchPoint;
    }

    @Override
    public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
        View view = getView();
        int width = Math.max(1, view.getWidth());
        int height = Math.max(1, view.getHeight());
        outShadowSize.set(width, height);
        outShadowTouchPoint.set(Math.max(0, Math.min(width - 1, touchPoint.x)),
                Math.max(0, Math.min(height - 1, touchPoint.y)));
    }

    @Override
    public void onDrawShadow(Canvas canvas) {
        View view = getView();
        Drawable foreground = Build.VERSION.SDK_INT >= 23 ? view.getForeground() : null;
        if (foreground != null) {
            view.setForeground(null);
        }
        view.draw(canvas);
        if (foreground != null) {
            view.setForeground(foreground);
        }
    }
}
