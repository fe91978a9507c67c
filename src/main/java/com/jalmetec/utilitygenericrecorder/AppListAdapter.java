package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class AppListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<AppInfo> items;

    /**
     * Creates a new adapter.
     *
     * @param ctx The context used to obtain a layout inflater.
     */
    public AppListAdapter(Context ctx) {
        inflater = LayoutInflater.from(ctx);
    }

    /**
     * Returns the number of items in the list.
     *
     * @return The number of items in the list.
     */
    @Override
    public int getCount() {
        // setItems must be called before the list is shown, since items starts out null.
        return items.size();
    }

    /**
     * Returns an item from the list.
     *
     * @param pos The position of the item within the adapter's data set of the
     *            item whose object we want.
     *
     * @return The item.
     */
    @Override
    public Object getItem(int pos) {
        return items.get(pos);
    }

    /**
     * Returns the ID of an item.
     *
     * @param pos The position of the item within the adapter's data set whose
     *            row id we want.
     *
     * @return The ID of the item.
     */
    @Override
    public long getItemId(int pos) {
        // Uses the position as the ID, so IDs are not stable when the list changes.
        return pos;
    }

    /**
     * Returns the view that shows the item at a specified position in the
     * list.
     *
     * @param pos The position of the item whose view we want.
     * @param view A view to reuse.
     * @param parent The parent that this view will eventually be attached to.
     *
     * @return A view that shows the item.
     */
    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        ViewHolder holder;

        // See if there is a view that can be reused.
        if (view == null) {
            // No.  Create a new one.
            view = inflater.inflate(R.layout.view_choose_app_row, null);

            holder = new ViewHolder();
            holder.titleView = (TextView)view.findViewById(R.id.apptitle);
            // Caches the looked-up title view in the tag, so a reused row skips findViewById.
            view.setTag(holder);
        }
        else {
            // Yes.  Reuse it.
            holder = (ViewHolder)view.getTag();
        }

        // Fill the holder (and, by logical extension, the view) with data.
        holder.setTitle(items.get(pos).getLabel());

        return view;
    }

    /**
     * Sets the list of items to display.
     *
     * @param appinfos The list of items.
     */
    public void setItems(List<AppInfo> appinfos) {
        // Keeps the caller's list itself, so changes the caller makes later appear after the next
        // redraw.
        this.items = appinfos;
    }

    /**
     * Holds data about an item's views.
     */
    public class ViewHolder {
        private TextView titleView;

        /**
         * Fills the holder's views with appropriate data.
         */
        public void setTitle(String title) {
            titleView.setText(title);
        }
    }
}
