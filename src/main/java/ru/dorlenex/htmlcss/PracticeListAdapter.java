/*
 * List adapter for practice tasks that shows each title and colours a completion icon from a
 * parallel list of flags. Rows reuse recycled views through a small holder stored in the view tag.
 */
package ru.dorlenex.htmlcss;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

class PracticeListAdapter extends ArrayAdapter<String> {
    private final Context context;
    private final ArrayList<String> titles;
    /**
     * Parallel to titles: index i is the flag for title i, so this list must be at least as long
     * as titles.
     */
    private final ArrayList<Integer> completedFlags;

    PracticeListAdapter(Context _context, ArrayList<String> _titles, ArrayList<Integer> _completedFlags) {
        super(_context, R.layout.practice_item, _titles);
        context = _context;
        titles = _titles;
        completedFlags = _completedFlags;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        // Only a new row is inflated and searched for its views; a recycled row gets its holder
        // back from the tag.
        if (convertView == null) {
            view = View.inflate(context, R.layout.practice_item, null);
            holder = new ViewHolder();
            holder.titleView = view.findViewById(R.id.list_text);
            holder.completedIcon = view.findViewById(R.id.list_completed);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        holder.titleView.setText(titles.get(position));

        // A flag of 1 tints the icon with the primary colour; any other value uses the background
        // colour.
        if (completedFlags.get(position) == 1) {
            holder.completedIcon.setColorFilter(ContextCompat.getColor(context, R.color.primary));
        } else {
            holder.completedIcon.setColorFilter(ContextCompat.getColor(context, R.color.bg));
        }
        return view;
    }

    private static class ViewHolder {
        TextView titleView;
        ImageView completedIcon;
    }
}
