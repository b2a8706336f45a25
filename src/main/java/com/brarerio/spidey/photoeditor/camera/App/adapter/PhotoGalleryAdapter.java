/*
 * Shows photos from path strings in a RecyclerView, one photo_item cell per path. setPaths copies
 * the given paths into the adapter's own list and refreshes every row; each bind then asks Glide
 * to load the path at that position into the cell's ImageView. Cells here have no click handling.
 */
package com.brarerio.spidey.photoeditor.camera.App.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.brarerio.spidey.photoeditor.camera.App.R;

import java.util.ArrayList;
import java.util.List;

public class PhotoGalleryAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * This list starts empty, so no rows appear until setPaths is called.
     */
    private List<String> paths = new ArrayList<>();

    public class PhotoGalleryViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public PhotoGalleryViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.img);
        }
    }

    public PhotoGalleryAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        // The int argument is RecyclerView's view type and is ignored here.
        return inflateViewHolder(parent, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPhoto((PhotoGalleryViewHolder) holder, position);
    }

    public void setPaths(ArrayList<String> paths) {
        // The paths are copied rather than kept, so the caller may reuse its list. The argument
        // must be non-null, because addAll(null) throws after the clear.
        this.paths.clear();
        this.paths.addAll(paths);
        notifyDataSetChanged();
    }

    /**
     * The placeholder stays in view until the image is ready, and a new into on a recycled view
     * replaces that view's earlier request.
     */
    public void bindPhoto(PhotoGalleryViewHolder holder, int position) {
        // Each bind passes the path, app_image_default and the ImageView to Glide.
        Glide.with(context)
                .load(paths.get(position))
                .placeholder(R.drawable.app_image_default)
                .into(holder.imageView);
    }

    public PhotoGalleryViewHolder inflateViewHolder(ViewGroup parent, int position) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_item, parent, false);
        return new PhotoGalleryViewHolder(view);
    }
}
