/*
 * Shows photos from path strings in a RecyclerView, one photo_item cell per path. setPaths copies
 * the paths into the adapter's own list and refreshes all rows; each bind asks Glide to load the
 * path at that position into the cell's ImageView. Cells have no click handling.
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

public class PhotoThumbAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Until setPaths runs, this list is empty and no cells are shown.
     */
    private List<String> paths = new ArrayList<>();
    public class PhotoThumbViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public PhotoThumbViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.img);
        }
    }

    public PhotoThumbAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        // The int argument is the view type, not a position, and it is unused.
        return inflateViewHolder(parent, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPhoto((PhotoThumbViewHolder) holder, position);
    }

    public void setPaths(ArrayList<String> paths) {
        // The paths are copied, so the adapter does not track later changes to the caller's list.
        // The argument must be non-null, because addAll(null) throws after the clear.
        this.paths.clear();
        this.paths.addAll(paths);
        notifyDataSetChanged();
    }

    /**
     * The placeholder shows until the image loads, and a new into on a reused cell replaces that
     * cell's earlier Glide request.
     */
    public void bindPhoto(PhotoThumbViewHolder holder, int position) {
        // Hands Glide the path, then app_image_default, then the target ImageView.
        Glide.with(context)
                .load(paths.get(position))
                .placeholder(R.drawable.app_image_default)
                .into(holder.imageView);
    }

    public PhotoThumbViewHolder inflateViewHolder(ViewGroup parent, int position) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_item, parent, false);
        return new PhotoThumbViewHolder(view);
    }
}
