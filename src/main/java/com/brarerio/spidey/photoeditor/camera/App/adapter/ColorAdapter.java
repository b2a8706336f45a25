/*
 * Supplies AdapterView rows that show color swatches for Option items the adapter copies into its
 * own list. setItems replaces the contents and refreshes the view. getView reuses rows through a
 * ColorViewHolder stored as the row's tag, fills the swatch by parsing the item's label as a color
 * string, and shows the selection mark only for enabled items.
 */
package com.brarerio.spidey.photoeditor.camera.App.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.StaticUitls;
import com.brarerio.spidey.photoeditor.camera.App.R;
import com.brarerio.spidey.photoeditor.camera.App.options.Option;

import java.util.ArrayList;

public final class ColorAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private String tag = getClass().getSimpleName();
    private Activity activity;

    private ArrayList<Option> items = new ArrayList<Option>();

    public class ColorViewHolder {
        ImageView colorView;
        ImageView selectedView;
    }

    public Option getItemAt(int position) {
        return items.get(position);
    }

    public void setItems(ArrayList<Option> items) {
        try {
            // The items are copied, so later edits to the caller's list don't reach the adapter. A
            // null argument throws after the clear; the exception is logged, and the adapter is
            // refreshed while empty.
            this.items.clear();
            this.items.addAll(items);
        } catch (Exception exception) {
            StaticUitls.LogUtils.logException(exception);
        }
        notifyDataSetChanged();
    }

    public ColorAdapter(Activity activity) {
        this.activity = activity;
        this.inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids follow list order rather than identifying an item
        // across setItems calls.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ColorViewHolder holder;

        // When there is no row to recycle, one is inflated and its two ImageViews are cached in a
        // holder tag, so recycled rows skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_item_color, null);
            holder = new ColorViewHolder();

            holder.colorView = (ImageView) convertView.findViewById(R.id.iv_color);
            holder.selectedView = (ImageView) convertView.findViewById(R.id.iv_selected);

            convertView.setTag(holder);
        } else {
            holder = (ColorViewHolder) convertView.getTag();
        }

        try {
            // parseColor accepts strings such as #RRGGBB or #AARRGGBB; for example, #FF0000 gives
            // opaque red. An unparsable label throws before the mark is updated, so the row keeps
            // the background and mark it had when it was recycled.
            holder.colorView.setBackgroundColor(Color.parseColor(items.get(position).label));
            if (items.get(position).enabled) {
                holder.selectedView.setVisibility(View.VISIBLE);
            } else {
                holder.selectedView.setVisibility(View.GONE);
            }
        } catch (Exception exception) {
            StaticUitls.LogUtils.logException(exception);
        }

        return convertView;
    }
}
