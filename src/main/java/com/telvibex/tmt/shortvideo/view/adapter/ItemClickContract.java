package com.telvibex.tmt.shortvideo.view.adapter;

import android.view.View;

/**
 * Click contract of the editor's list adapters: the host is told which item view was clicked and
 * its adapter position.
 */
public class ItemClickContract {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
