/*
 * List adapter over a TabList for a DragSortListView: each row is a TextView with the tab's title,
 * and the delimiter row gets its own background. A drop calls TabList.moveTab and redraws,
 * changing the same TabList object that getTabs returns, so the caller reads the new order from
 * there.
 */
package com.eldezo.bf3stats2.activities;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldezo.bf3stats2.Tab;
import com.eldezo.bf3stats2.TabList;
import com.eldezo.bf3stats3.R;
import com.mobeta.android.dslv.DragSortListView;

/**
 * The tabs in their order, the delimiter row included; a drop moves a tab within the list.
 */
class TabsConfigAdapter extends BaseAdapter implements DragSortListView.DropListener {
    private final Context context;
    private TabList tabs;

    public TabsConfigAdapter(final Context context, final TabList tabs) {
        this.context = context;
        this.tabs = tabs;
    }

    public void setTabs(final TabList tabs) {
        this.tabs = tabs;
        notifyDataSetChanged();
    }

    public TabList getTabs() {
        return tabs;
    }

    /**
     * from and to are list positions from DragSortListView; the delimiter moves like any tab, so a
     * drop across it changes which tabs are shown.
     */
    @Override public void drop(final int from, final int to) {
        tabs.moveTab(from, to);
        notifyDataSetChanged();
    }

    @Override public int getCount() {
        return tabs.size();
    }

    @Override public Object getItem(final int position) {
        return tabs.getTab(position);
    }

    @Override public long getItemId(final int position) {
        // Ids follow positions, so they change after every drop.
        return position;
    }

    @Override public View getView(final int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            final LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.tabs_config_item, parent, false);
        }
        final Tab tab = tabs.getTab(position);
        // The row layout's root must itself be a TextView for this cast.
        final TextView title = (TextView) convertView;
        title.setText(tab.getTitle(context));
        // The delimiter row stands out: the tabs below it are not shown.
        title.setBackgroundColor(tab == Tab.DISABLED_TABS_DELIMITER
                ? context.getResources().getColor(R.color.tabs_delimiter_background) : Color.TRANSPARENT);
        return convertView;
    }
}
