/*
 * Fills a RecyclerView with brush images from a list of path strings that the adapter holds by
 * reference. onCreateViewHolder inflates row_item_brush into a BrushViewHolder. onBindViewHolder
 * empties that cell's ImageView, then passes the path at the bound position to the ImageLoader
 * given to the constructor. Taps on a row or its image go to the listener from
 * setOnItemClickListener, with the holder's adapter position; until a listener is set, taps do
 * nothing.
 */
package com.brarerio.spidey.photoeditor.camera.App.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.brarerio.spidey.photoeditor.camera.App.Activity.MagicActivity;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.StaticUitls;
import com.brarerio.spidey.photoeditor.camera.App.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over brush image paths. Each path is handed to the supplied ImageLoader together with its cell's
 * ImageView.
 */
public class BrushAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * The constructor replaces this empty list with the caller's own list, so later edits to that
     * list show up here once the RecyclerView is notified.
     */
    private List<String> brushes = new ArrayList<>();
    private ImageLoader imageLoader;
    private OnBrushClickListener listener;

    /**
     * Keeps the caller's list and the given ImageLoader instance as they are, without copying.
     */
    public BrushAdapter(MagicActivity activity, ArrayList<String> brushList, ImageLoader imageLoader) {
        context = activity;
        brushes = brushList;
        this.imageLoader = imageLoader;
    }

    @Override
    public int getItemCount() {
        return brushes.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        return inflateViewHolder(parent, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindBrush((BrushViewHolder) holder, position);
    }

    public class BrushViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView imageView;

        public BrushViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_main_gallery);
            itemView.setTag(itemView);
            // The row and its image both register this holder, so the view passed to the listener
            // is whichever one was tapped.
            itemView.setOnClickListener(this);
            imageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the row is
                // being removed or before a data change is laid out, so a listener that indexes
                // the list should check for it.
                listener.onItemClick(view, this.getAdapterPosition());
            }
        }
    }

    public void setOnItemClickListener(OnBrushClickListener listener) {
        this.listener = listener;
    }

    public void bindBrush(BrushViewHolder holder, int position) {
        String brush = brushes.get(position);
        System.out.println("emoji_path......................" + brush.toString());
        try {
            // Both calls blank the recycled ImageView first, so a reused cell does not keep
            // showing the previous brush while the loader works.
            holder.imageView.setImageResource(0);
            holder.imageView.setImageBitmap(null);
            imageLoader.displayImage(brushes.get(position), holder.imageView);
        } catch (Exception exception) {
            StaticUitls.LogUtils.logException(exception);
        }
    }

    public BrushViewHolder inflateViewHolder(ViewGroup parent, int position) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_brush, parent, false);
        return new BrushViewHolder(view);
    }

    public interface OnBrushClickListener {
        void onItemClick(View view, int position);

    }

}
