/*
 * Supplies AdapterView rows that preview fonts for Setting items the adapter copies into its own
 * list. setItems replaces the contents and refreshes the view. getView reuses rows through a
 * FontViewHolder kept as the row's tag, draws a fixed sample text in a typeface loaded from the
 * asset path in the item's label, and shows the selection mark only for enabled items.
 */
package com.brarerio.spidey.photoeditor.camera.App.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.StaticUitls;
import com.brarerio.spidey.photoeditor.camera.App.R;
import com.brarerio.spidey.photoeditor.camera.App.options.Setting;

import java.util.ArrayList;

public final class FontAdapter extends BaseAdapter {


    private LayoutInflater inflater;
    private String tag = getClass().getSimpleName();
    private Activity activity;

    private ArrayList<Setting> items = new ArrayList<Setting>();

    public class FontViewHolder {
        TextView textView;
        ImageView selectedView;
    }

    public Setting getItemAt(int position) {
        return items.get(position);
    }

    public void setItems(ArrayList<Setting> items) {
        try {
            this.items.clear();
            // The items are copied, so later edits to the caller's list don't reach the adapter. A
            // null argument throws after the clear; the exception is logged, and the adapter is
            // refreshed while empty.
            this.items.addAll(items);
        } catch (Exception exception) {
            StaticUitls.LogUtils.logException(exception);
        }
        notifyDataSetChanged();
    }

    public FontAdapter(Activity activity) {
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
        // The id is just the position, so it does not follow an item across setItems calls.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final FontViewHolder holder;

        // Without a recycled row, one is inflated and its text and mark views are cached in a
        // holder tag; reused rows read the holder back instead.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_item_text, null);
            holder = new FontViewHolder();

            holder.textView = (TextView) convertView.findViewById(R.id.txt_font_style);
            holder.selectedView = (ImageView) convertView.findViewById(R.id.iv_selected);

            convertView.setTag(holder);
        } else {
            holder = (FontViewHolder) convertView.getTag();
        }

        try {
            // Every row shows the same sample text, so rows differ only in their typeface.
            holder.textView.setText("Aa");
            // The label is an asset path to a font file, such as fonts/x.ttf, and a new Typeface
            // is built from it on every getView. If creating it throws, the exception is logged
            // and the row keeps the typeface and mark left from its last use.
            holder.textView.setTypeface(Typeface.createFromAsset(activity.getAssets(), items.get(position).label));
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
