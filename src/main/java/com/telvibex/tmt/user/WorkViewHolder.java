/*
 * Holds a work item's cover image, author head image and view-count text. It looks them up once in
 * the constructor so that binding a recycled row does not search the layout again.
 */
package com.telvibex.tmt.user;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.technow.tmt.R;

public class WorkViewHolder extends RecyclerView.ViewHolder {

    protected ImageView workImage;
    protected ImageView workHead;
    protected TextView workViews;

    /**
     * WorksAdapter2 passes the clicked view and the data index it reads from that view's tag.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public WorkViewHolder(View view) {
        super(view);
        workImage = (ImageView) view.findViewById(R.id.work_image);
        workHead = (ImageView) view.findViewById(R.id.work_head);
        workViews = (TextView) view.findViewById(R.id.work_view);
    }

    public ImageView getImage() {
        return workImage;
    }

    /**
     * GONE also removes the head from layout, so it takes no space.
     */
    public void setWorkHeadHidden() {
        workHead.setVisibility(View.GONE);

    }
}
