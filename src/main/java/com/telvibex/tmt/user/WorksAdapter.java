/*
 * Grid adapter for music works. It creates MusicWorkViewHolder cells and binds each one to a
 * WorkModel, sizing the cover for three columns and loading a cover URL that carries the requested
 * dimensions. The static factories forward directly to the matching WorksAdapter2 constructors.
 */
package com.telvibex.tmt.user;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telvibex.tmt.App;
import com.telvibex.tmt.bean.work.WorkModel;
import com.telvibex.tmt.fragment.BaseFragment;
import com.telvibex.tmt.utils.ScreenUtils;
import com.telvibex.tmt.utils.SimpleGlideModule;
import com.technow.tmt.R;

public class WorksAdapter extends WorksAdapter2 {

    public static WorksAdapter makeWorksAdapter(Fragment fragement, BaseFragment.Callbacks callback, int devide) {
        return new WorksAdapter(fragement, callback, devide);
    }

    public static WorksAdapter makeWorksAdapter(Fragment fragement, boolean isMyselfWork, int devide) {
        return new WorksAdapter(fragement, isMyselfWork, devide);
    }

    protected WorksAdapter(Fragment fragment, BaseFragment.Callbacks callback, int devide) {
        super(fragment, callback, devide);
    }

    protected WorksAdapter(Fragment fragment, boolean isMyselfWork, int devide) {
        super(fragment, isMyselfWork, devide);
    }

    @Override
    public MusicWorkViewHolder onCreateViewHolderSuper(ViewGroup parent, int viewType) {
        MusicWorkViewHolder pvh = new MusicWorkViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_music_work, parent, false));
        // The adapter itself handles cover clicks. The tag_item tag set during binding tells it
        // which work was clicked.
        pvh.getImage().setOnClickListener(this);
        return pvh;

    }

    @Override
    public void onBindViewHolderSuper(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MusicWorkViewHolder) {
            View item = holder.itemView;
            ImageView image = ((MusicWorkViewHolder) holder).coverImage;
            // Subtracting the header count turns the adapter position into an index into items.
            // Ranks and tags therefore count from the first work and not from the headers.
            int i = position - getHeadViewCount();

            image.setTag(R.id.tag_item, i);
            WorkModel workModel = items.get(i);
            ((MusicWorkViewHolder) holder).setWorkTop(i);
            // UserFragment's click handler reads this tag to find the tapped work.
            item.setTag(workModel);

            float ratio = 0.75F;
            String url = workModel.getCover();
            // Three columns with four spacings. Example: a 1080px screen and spacing 10 give (1080
            // - 40) / 3 = 346 wide, and 346 / 0.75 gives a height of 461 after truncation.
            int witdh = (ScreenUtils.getScreenWidth(App.getApp()) - spacing * 4) / 3;
            int height = (int) (witdh / ratio);
            ViewGroup.LayoutParams params = image.getLayoutParams();
            params.height = height;
            params.width = witdh;

            String url_Tag = "";
            if (image != null && image.getTag(R.id.image_url) != null) {
                url_Tag = (String) image.getTag(R.id.image_url);
            }
            if (url == null) {
                url = "";
            }

            // request a cover no wider than 720px
            int size = witdh;
            // The requested width is capped at 720 and the height follows the 0.75 ratio. For
            // example, "a.jpg" with width 346 becomes "a_346x461.jpg". Every ".jpg" in the URL is
            // replaced, and a URL without ".jpg" is left unchanged.
            if (size > 720) {
                size = 720;
            }
            int isize = (int) (size / ratio);
            url = url.replace(".jpg", "_" + size + "x" + isize + ".jpg");
            // The last URL is stored on the view, so rebinding a recycled view to the same cover
            // skips a repeat image request.
            if (!url.equals(url_Tag)) {
                image.setTag(R.id.image_url, url);
                SimpleGlideModule.setImage(fragment, url, image, SimpleGlideModule.IMAGETYPE.WHITEBG, 300);
            }
        }
    }
}
