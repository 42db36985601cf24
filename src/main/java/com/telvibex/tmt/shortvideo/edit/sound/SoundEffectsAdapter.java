/*
 * Feeds a RecyclerView list of sound effect icons with an extra leading item that stands for no
 * effect, so the list has one more item than the effects list. Each icon click reports the
 * matching SoundEffectsModel to the listener set by setOnItemClickListener, or null for the
 * leading item, together with the adapter position. With no listener set, clicks do nothing.
 */
package com.telvibex.tmt.shortvideo.edit.sound;

import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telvibex.tmt.shortvideo.bean.SoundEffectsModel;
import com.technow.tmt.R;

import java.util.List;

public class SoundEffectsAdapter extends RecyclerView.Adapter<SoundEffectsAdapter.SoundEffectViewHolder> {
    /**
     * Held by reference as passed to the constructor; entry i is shown at adapter position i + 1.
     */
    private List<SoundEffectsModel> effects;
    private Fragment fragment;
    private OnItemClickListener onItemClickListener;

    public SoundEffectsAdapter(Fragment fragment, List<SoundEffectsModel> mTCSoundEffectsModelList) {
        this.fragment = fragment;
        this.effects = mTCSoundEffectsModelList;
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.onItemClickListener = mOnItemClickListener;
    }

    @Override
    public SoundEffectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SoundEffectViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ts_item_sound_effects, parent, false));
    }

    @Override
    public void onBindViewHolder(SoundEffectViewHolder holder, final int position) {
        // Position 0 is the "no effect" item; the effects follow it
        if (position == 0) {
            holder.icon.setImageResource(R.mipmap.no_effects_icon);
        } else {
            // The icon is decoded from its file path on every bind, taking the effect at list
            // index position - 1, so position 3 shows effects.get(2).
            holder.icon.setImageBitmap(BitmapFactory.decodeFile(effects.get(position - 1).getSoundEffectsIcon()));
        }
        // The listener field is read at click time, so a listener set after binding still gets the
        // click; position is the value captured at this bind.
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    if (position == 0) {
                        onItemClickListener.onItemClick(null, position);
                    } else {
                        onItemClickListener.onItemClick(effects.get(position - 1), position);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // One more than the effects list to make room for the no-effect item, so an empty list
        // still gives a single item.
        return effects.size() + 1;
    }

    class SoundEffectViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;

        public SoundEffectViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_sound_effects);
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(SoundEffectsModel mTCSoundEffectsModel, int position);
    }
}
