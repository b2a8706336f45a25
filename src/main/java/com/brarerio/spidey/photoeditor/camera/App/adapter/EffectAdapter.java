/*
 * Shows effect thumbnails in a RecyclerView from a list of Choice items that the adapter holds by
 * reference. Each bind looks up a drawable in this app's package whose name is the item's label,
 * displays it, and shows or hides the selection mark based on the item's enabled flag. Taps on the
 * row or its image go to the listener from setOnItemClickListener, with the holder's adapter
 * position.
 */
package com.brarerio.spidey.photoeditor.camera.App.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brarerio.spidey.photoeditor.camera.App.Activity.MagicActivity;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.StaticUitls;
import com.brarerio.spidey.photoeditor.camera.App.R;
import com.brarerio.spidey.photoeditor.camera.App.options.Choice;

import java.util.ArrayList;
import java.util.List;

public class EffectAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<Choice> effects = new ArrayList<>();
    private EffectAdapter.OnEffectClickListener listener;


    public EffectAdapter(MagicActivity activity, ArrayList<Choice> effectList) {
        context = activity;
        effects = effectList;
    }

    @Override
    public int getItemCount() {
        return this.effects.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        // The int argument is RecyclerView's view type and is ignored here; every row inflates
        // row_item_effect.
        return inflateViewHolder(parent, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindEffect((EffectAdapter.EffectViewHolder) holder, position);
    }

    public class EffectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView imageView, selectedView;

        public EffectViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_main_gallery);
            selectedView = (ImageView) itemView.findViewById(R.id.iv_selected);
            itemView.setTag(itemView);
            itemView.setOnClickListener(this);
            // Both the row and the image forward taps to onClick below, and the tapped view
            // becomes the listener's first argument.
            imageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // The adapter position can be RecyclerView.NO_POSITION (-1) while a data change is
                // pending, so a listener should check it before indexing the list.
                listener.onItemClick(view, this.getAdapterPosition());
            }
        }
    }

    public void setOnItemClickListener(OnEffectClickListener listener) {
        this.listener = listener;
    }

    public void bindEffect(EffectAdapter.EffectViewHolder holder, int position) {
        Choice effect = effects.get(position);
        System.out.println("emoji_path......................" + effect.toString());
        try {
            // Clearing first means a recycled cell shows nothing, rather than the previous effect,
            // when the new label names no drawable.
            holder.imageView.setImageResource(0);
            holder.imageView.setImageBitmap(null);
            // getIdentifier finds a drawable by name: a label foo matches res/drawable/foo.* and
            // returns R.drawable.foo. An unknown name returns 0, and setImageResource(0) leaves
            // the view empty.
            holder.imageView.setImageResource(context.getResources().getIdentifier(effects.get(position).label, "drawable", context.getPackageName()));
            // The mark is set on both branches because a recycled holder may still show the mark
            // from its previous item.
            if (effects.get(position).enabled) {
                holder.selectedView.setVisibility(View.VISIBLE);
            } else {
                holder.selectedView.setVisibility(View.GONE);
            }
        } catch (Exception exception) {
            StaticUitls.LogUtils.logException(exception);
        }
    }

    public EffectAdapter.EffectViewHolder inflateViewHolder(ViewGroup parent, int position) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_effect, parent, false);
        return new EffectAdapter.EffectViewHolder(view);
    }

    public interface OnEffectClickListener {
        void onItemClick(View view, int position);

    }
}
