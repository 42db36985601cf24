/*
 * Holds the views of one music-work grid cell: the cover image, which getImage exposes to the
 * adapter, and a rank badge that setWorkTop shows only for the first three positions.
 */
package com.telvibex.tmt.user;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.technow.tmt.R;

public class MusicWorkViewHolder extends WorkViewHolder {
    protected ImageView coverImage;
    protected TextView topText;
    protected View topLayout;

    public MusicWorkViewHolder(View view) {
        super(view);
        coverImage = (ImageView) view.findViewById(R.id.music_work_image);
        topText = (TextView) view.findViewById(R.id.music_work_text);
        topLayout = view.findViewById(R.id.music_work_text_layout);
    }

    @Override
    public ImageView getImage() {
        return coverImage;
    }

    public void setWorkTop(int position) {

        // Positions are zero-based. Position 0 reads "TOP 1" and position 2 reads "TOP 3".
        // Position 3 or higher hides the badge with GONE, so it takes no space.
        if (position < 3) {
            topText.setText("TOP " + (position + 1));
            topLayout.setVisibility(View.VISIBLE);
        } else {
            topLayout.setVisibility(View.GONE);
        }

    }

    public interface OnItemClickListener {
        void onItemClick(View view, int workHolder);
    }
}
