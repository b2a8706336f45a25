/*
 * Lists app entries in a RecyclerView, each showing a title and a thumbnail loaded by Glide, from
 * a list of AppItem used exactly as passed. bindApp chooses the thumbnail source: the image URL
 * when it is non-empty, otherwise the icon. Taps on the row, title or thumbnail all reach one
 * listener with the holder's adapter position.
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

public class MoreAppAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * There is no default list, so the constructor needs a non-null list; getItemCount reads it
     * directly.
     */
    private List<AppItem> apps;
    private MoreAppAdapter.OnMoreAppClickListener listener;

    public MoreAppAdapter(Context context, List<AppItem> apps) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        // The int argument is the view type; it is ignored, so every row inflates item_fmoreapp.
        return inflateViewHolder(parent, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindApp((MoreAppAdapter.MoreAppViewHolder) holder, position);
    }

    public class MoreAppViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        public TextView titleView;
        public ImageView thumbnailView;


        public MoreAppViewHolder(View view) {
            super(view);

            titleView = (TextView) view.findViewById(R.id.title);
            thumbnailView = (ImageView) view.findViewById(R.id.thumbnail);

            view.setTag(view);
            view.setOnClickListener(this);
            titleView.setOnClickListener(this);
            // The row, title and thumbnail each register this holder, so a tap on any of them
            // reports the same position, with the tapped view as the first argument.
            thumbnailView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // The position can be RecyclerView.NO_POSITION (-1) if the row's item was removed
                // before the tap was handled.
                listener.onItemClick(view, this.getAdapterPosition());
            }
        }
    }

    public void setOnItemClickListener(MoreAppAdapter.OnMoreAppClickListener listener) {
        this.listener = listener;
    }

    public void bindApp(MoreAppAdapter.MoreAppViewHolder holder, int position) {
        AppItem app = apps.get(position);
        // The title is set before the image branch, so it is shown even when the thumbnail load
        // falls back to the icon.
        holder.titleView.setText(app.getTitle());

        String appimg = app.getImageUrl();
        try {
            // Example: an empty string selects the icon, and any other string, such as an http
            // address, is passed to Glide as given.
            if (appimg.equals("")) {
                Glide.with(context).load(app.getIcon()).into(holder.thumbnailView);
            } else {
                Glide.with(context).load(app.getImageUrl()).into(holder.thumbnailView);
            }
        } catch (Exception e) {
            // A null URL makes equals throw and lands here, where the icon is loaded instead.
            System.out.println(e.toString());
            Glide.with(context).load(app.getIcon()).into(holder.thumbnailView);
        }
    }

    public MoreAppAdapter.MoreAppViewHolder inflateViewHolder(ViewGroup parent, int position) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fmoreapp, parent, false);
        return new MoreAppAdapter.MoreAppViewHolder(view);
    }

    public interface OnMoreAppClickListener {
        void onItemClick(View view, int position);

    }
}
