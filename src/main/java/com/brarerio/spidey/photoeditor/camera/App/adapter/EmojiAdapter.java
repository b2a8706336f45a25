/*
 * Shows emoji images from the app's assets in a RecyclerView, each cell a square sized so that two
 * fit across the screen width. A holder fixes its ImageView's size once, when it is created; each
 * bind then has Glide load the Tag's text as a path under the assets folder into that view. Taps
 * on the cell or image reach the listener from setOnItemClickListener, with the holder's adapter
 * position.
 */
package com.brarerio.spidey.photoeditor.camera.App.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.brarerio.spidey.photoeditor.camera.App.R;
import com.brarerio.spidey.photoeditor.camera.App.options.Tag;

import java.util.ArrayList;
import java.util.List;

public class EmojiAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * The constructor replaces this list with the caller's list itself, not a copy.
     */
    private List<Tag> emojis = new ArrayList<>();
    private EmojiAdapter.OnEmojiClickListener listener;

    public EmojiAdapter(Activity activity, ArrayList<Tag> emojiList) {
        context = activity;
        emojis = emojiList;
    }

    @Override
    public int getItemCount() {
        return this.emojis.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        // The int argument is the view type, not a position; it is ignored, so all cells inflate
        // item_emojie.
        return inflateViewHolder(parent, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindEmoji((EmojiViewHolder) holder, position);
    }

    public class EmojiViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView imageView;
        private final int size;

        public EmojiViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageview);

            // Square cell: screen width minus three paddings, split into two columns
            size = (context.getResources().getDisplayMetrics().widthPixels
                    - context.getResources().getDimensionPixelSize(R.dimen.inline_padding) * 3) / 2;

            // Example: a 1080 px wide screen with an inline_padding of 16 px gives (1080 - 48) / 2
            // = 516 px, and integer division drops an odd pixel. Width and height get the same
            // value, which keeps the cell square.
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.height = size;
            layoutParams.width = size;
            imageView.setLayoutParams(layoutParams);

            itemView.setTag(itemView);
            itemView.setOnClickListener(this);
            // The cell and its image both route taps to onClick, so either one triggers the
            // listener.
            imageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // The position may be RecyclerView.NO_POSITION (-1) if the cell is no longer bound
                // to an item.
                listener.onItemClick(view, this.getAdapterPosition());
            }
        }
    }

    public void setOnItemClickListener(EmojiAdapter.OnEmojiClickListener listener) {
        this.listener = listener;
    }

    public void bindEmoji(EmojiViewHolder holder, int position) {
        Tag emoji = emojis.get(position);
        System.out.println("emoji_path......................" + emoji.text);
        Glide.with(context)
                .load(Uri.parse("file:///android_asset/" + emoji.text))
                .into(holder.imageView);
    }

    public EmojiAdapter.EmojiViewHolder inflateViewHolder(ViewGroup parent, int position) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_emojie, parent, false);
        return new EmojiAdapter.EmojiViewHolder(view);
    }

    public interface OnEmojiClickListener {
        void onItemClick(View view, int position);
    }
}
