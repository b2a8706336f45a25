/*
 * Shows photos from path strings in a RecyclerView, one photo_item cell per path. setPaths copies
 * the paths into the adapter's own list and redraws every row; each bind has Glide load the path
 * at that position into the cell's ImageView. Cells have no click handling.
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

public class PhotoPickAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Nothing is shown until setPaths is called, because this list starts empty.
     */
    private List<String> paths = new ArrayList<>();

    public class PhotoPickViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public PhotoPickViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.img);
        }
    }

    public PhotoPickAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        // The int argument is RecyclerView's view type; it is ignored here.
        return inflateViewHolder(parent, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPhoto((PhotoPickViewHolder) holder, position);
    }

    public void setPaths(ArrayList<String> paths) {
        // The paths are copied, not kept, so later edits to the caller's list don't reach the
        // adapter. A null argument throws from addAll after the clear.
        this.paths.clear();
        this.paths.addAll(paths);
        notifyDataSetChanged();
    }

    /**
     * The placeholder is shown until the image is ready, and calling into on a recycled cell
     * replaces the load that was pending there.
     */
    public void bindPhoto(PhotoPickViewHolder holder, int position) {
        // Passes the path, app_image_default and this cell's ImageView to Glide.
        Glide.with(context)
                .load(paths.get(position))
                .placeholder(R.drawable.app_image_default)
                .into(holder.imageView);
    }

    public PhotoPickViewHolder inflateViewHolder(ViewGroup parent, int position) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_item, parent, false);
        return new PhotoPickViewHolder(view);
    }
}
