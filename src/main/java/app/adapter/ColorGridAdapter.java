/*
 * Supplies grid cells that each show one color from the given array as the fill of a ring
 * drawable. getCount follows the array length, while getItem and getItemId return fixed values, so
 * a cell is identified only by its position. Each getView call also stores the returned view in
 * the currentView field.
 */
package app.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ZentaRia.gen.R;

public class ColorGridAdapter extends BaseAdapter {
    private final int[] colors;
    private Context context;
    View currentView;
    public ColorGridAdapter(Context context, int[] colors) {
        this.context = context;
        this.colors = colors;
    }

    @Override
    public int getCount() {
        // A null color array gives an empty grid instead of a NullPointerException.
        return colors != null ? colors.length : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A freshly inflated view gets the ring background and its color. A recycled view is
        // recolored for the position it now shows.
        if (convertView == null) {
            currentView = new View(context);
            currentView = li.inflate(R.layout.image_adapter, null);
            View llColor   = (View) currentView.findViewById(R.id.uColorView);
            ImageView imageView = (ImageView)currentView.findViewById(R.id.grid_item_image);
            llColor.setBackgroundResource(R.drawable.ring);
            // setColor changes the ring background in place. The recycled-view branch casts that
            // same background to GradientDrawable again, so it depends on the ring resource set
            // here.
            GradientDrawable drawable = (GradientDrawable) llColor.getBackground();
            drawable.setColor(colors[position]);
            currentView.setTag(imageView);
        } else {
            currentView = (View) convertView;
            GradientDrawable drawable = (GradientDrawable) currentView.findViewById(R.id.uColorView).getBackground();
            drawable.setColor(colors[position]);
        }
        return currentView;
    }
}
