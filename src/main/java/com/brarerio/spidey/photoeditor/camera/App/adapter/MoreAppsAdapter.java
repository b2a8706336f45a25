/*
 * Shows app entries in a RecyclerView, each with a title and a square thumbnail sized so that four
 * fit across the screen, using the AppItem list exactly as passed. Each holder fixes its thumbnail
 * size once, when it is created. bindApp loads the image URL when it is non-empty and the icon
 * otherwise, and falls back to the icon if reading the URL throws. Taps on the row, title or
 * thumbnail reach one listener with the holder's adapter position.
 */
package com.brarerio.spidey.photoeditor.camera.App.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brarerio.spidey.photoeditor.camera.App.Idea.AppItem;
import com.brarerio.spidey.photoeditor.camera.App.R;

import java.util.List;

public class MoreAppsAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * The constructor must supply a non-null list, because there is no default and getItemCount
     * reads it directly.
     */
    private List<AppItem> apps;
    private MoreAppsAdapter.OnMoreAppsClickListener listener;

    public MoreAppsAdapter(Context context, List<AppItem> apps) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        // The int argument is the view type, not a position; it is ignored, so every row inflates
        // item_moreapps.
        return inflateViewHolder(parent, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindApp((MoreAppsAdapter.MoreAppsViewHolder) holder, position);
    }

    public class MoreAppsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView titleView;
        public ImageView thumbnailView;
        private final int size;

        public MoreAppsViewHolder(View view) {
            super(view);

            titleView = (TextView) view.findViewById(R.id.title);
            thumbnailView = (ImageView) view.findViewById(R.id.thumbnail);

            // Square thumbnail: screen width minus four paddings, split into four columns
            size = (context.getResources().getDisplayMetrics().widthPixels - context.getResources().getDimensionPixelSize(R.dimen.inline_padding) * 4) / 4;

            // Example: a 1080 px screen with an inline_padding of 16 px gives (1080 - 64) / 4 =
            // 254 px; integer division truncates. The size comes from the full screen width, not
            // the RecyclerView's width, and only the thumbnail is resized, not the row.
            ViewGroup.LayoutParams layoutParams = thumbnailView.getLayoutParams();
            layoutParams.height = size;
            layoutParams.width = size;
            thumbnailView.setLayoutParams(layoutParams);

            // The row, title and thumbnail each forward taps to onClick, so a tap on any of them
            // reports the same position; the tapped view is the first argument.
            view.setTag(view);
            view.setOnClickListener(this);
            titleView.setOnClickListener(this);
            thumbnailView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition may return RecyclerView.NO_POSITION (-1) for a row that is
            // leaving the list, so the listener should check it.
            if (listener != null) {
                listener.onItemClick(view, this.getAdapterPosition());
            }
        }
    }

    public void setOnItemClickListener(MoreAppsAdapter.OnMoreAppsClickListener listener) {
        this.listener = listener;
    }

    public void bindApp(MoreAppsAdapter.MoreAppsViewHolder holder, int position) {
        AppItem app = apps.get(position);
        // The title is set before the image branch, so it appears even when the thumbnail falls
        // back to the icon.
        holder.titleView.setText(app.getTitle());

        String appimg = app.getImageUrl();

        try {
            // An empty string selects the icon; any other value, such as an http address, goes to
            // Glide unchanged.
            if (appimg.equals("")) {
                Glide.with(context).load(app.getIcon()).into(holder.thumbnailView);
            } else {
                Glide.with(context).load(app.getImageUrl()).into(holder.thumbnailView);
            }
        } catch (Exception e) {
            // A null URL makes equals throw and ends up here, where the icon is loaded instead.
            System.out.println(e.toString());
            Glide.with(context).load(app.getIcon()).into(holder.thumbnailView);
        }
    }

    public MoreAppsAdapter.MoreAppsViewHolder inflateViewHolder(ViewGroup parent, int position) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_moreapps, parent, false);
        return new MoreAppsAdapter.MoreAppsViewHolder(view);
    }

    public interface OnMoreAppsClickListener {
        void onItemClick(View view, int position);

    }

}
