/*
 * Grid adapter for topics built from three parallel lists: titles, drawable names and states. The
 * item count comes from titles, so the other two lists must be at least as long. Each cell shows
 * its title and the drawable found by name, tinted by its state, and recycled cells are reused
 * through a holder in the view tag.
 */
package ru.dorlenex.htmlcss;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

class TopicGridAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<String> titles;
    private final ArrayList<String> imageNames;
    /**
     * State 0 tints the image gray and 1 tints it with the accent colour.
     */
    private final ArrayList<Integer> states;

    TopicGridAdapter(Context context_, ArrayList<String> titles_, ArrayList<String> imageNames_, ArrayList<Integer> states_) {
        super();
        context = context_;
        titles = titles_;
        imageNames = imageNames_;
        states = states_;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Object getItem(int position) {
        // Item and item id are both just the position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new cell is inflated and given a holder; a recycled cell gets its holder back from the
        // tag.
        if (convertView == null) {
            if (layoutInflater != null) {
                view = layoutInflater.inflate(R.layout.topic_item, parent, false);
            } else {
                view = convertView;
            }
            holder = new ViewHolder();
            if (view != null) {
                holder.titleView = view.findViewById(R.id.grid_text);
                holder.imageView = view.findViewById(R.id.grid_image);
                holder.state = states.get(position);

                view.setTag(holder);
            }
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        holder.titleView.setText(titles.get(position));
        holder.state = states.get(position);
        // getIdentifier looks up a drawable by its name in this package and returns 0 when there
        // is no match.
        int imageResId = context.getResources().getIdentifier(imageNames.get(position), "drawable", context.getPackageName());
        holder.imageView.setImageResource(imageResId);
        // States other than 0 and 1 set no filter, so a recycled cell keeps the tint from its
        // earlier position.
        switch (holder.state) {
            case 0:
                holder.imageView.setColorFilter(context.getResources().getColor(R.color.gray));
                break;
            case 1:
                holder.imageView.setColorFilter(context.getResources().getColor(R.color.accent));
                break;
        }
        return view;
    }

    private static class ViewHolder {
        TextView titleView;
        ImageView imageView;
        int state;
    }
}
