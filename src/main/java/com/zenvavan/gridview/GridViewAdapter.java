/*
 * Adapts a list of label strings to a GridView. It inflates grid_item cells and forces each one to
 * the same width and height, and item ids are simply the positions.
 */
package com.zenvavan.gridview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvavan.R;

import java.util.ArrayList;

/**
 * One cell per home entry, width x height pixels, showing the entry's label. The cells set no
 * click listeners, so taps reach the GridView's OnItemClickListener.
 */
public class GridViewAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> menuItems;
    private int width;
    /**
     * Held as a double and cut to an int when the cell is laid out, so 120.9 gives a 120-pixel
     * cell.
     */
    private double height;

    public GridViewAdapter(Context context, ArrayList<String> menuItems, int width, double height) {
        this.context = context;
        this.menuItems = menuItems;
        this.width = width;
        this.height = height;
    }

    public int getCount() {
        return menuItems.size();
    }

    public Object getItem(int position) {
        return menuItems.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused. Its layout params and label are set again below, so a reused
        // cell never shows an earlier position's text.
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.grid_item, parent, false);
        }
        view.setLayoutParams(new AbsListView.LayoutParams(width, (int) height));
        TextView label = (TextView) view.findViewById(R.id.grid_item_label);
        label.setText(menuItems.get(position));
        return view;
    }
}
