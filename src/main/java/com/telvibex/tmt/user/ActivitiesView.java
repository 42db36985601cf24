/*
 * A frame layout that inflates a banner slider and fills it with image slides built from banner
 * info objects. initSliderLayout clears the slider, adds one slide for each entry whose image
 * address is non-empty, and records each entry in a map keyed by that address. A click comes back
 * through onSliderClick, which looks the entry up by the clicked slide's URL and hands it to the
 * listener given to initSliderLayout.
 */
package com.telvibex.tmt.user;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.telvibex.tmt.bean.ExploreBanner.ExploreBannerInfo;
import com.telvibex.tmt.wedget.SliderItem;
import com.telvibex.tmt.wedget.SliderLayout;
import com.telvibex.tmt.wedget.TextSliderView;
import com.technow.tmt.R;

import java.util.HashMap;
import java.util.List;

public class ActivitiesView extends FrameLayout implements SliderItem.OnSliderClickListener {


    public interface OnBannerClickListener{
        void onSliderClicked(ExploreBannerInfo bannerInfo);
    }

    private OnBannerClickListener listener;

    @Bind(R.id.slider)
    SliderLayout slider;

    /**
     * Keyed by image address, so two entries with the same address keep only the later one, and a
     * click on either slide reports that one. The map is not cleared here, so entries from earlier
     * calls stay in it.
     */
    protected HashMap<String,ExploreBannerInfo> bannerInfoMap = new HashMap<>();


    public ActivitiesView(Context context) {
        this(context,null);
    }

    public ActivitiesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActivitiesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context){
        inflate(context, R.layout.activities_view,this);
        // Binding must follow the inflate, since the slider view exists only once the layout is
        // attached to this frame.
        ButterKnife.bind(this);
    }

    public void initSliderLayout(List<ExploreBannerInfo> exploreBannerInfos,OnBannerClickListener listener){
        slider.removeAllSliders();
        for (ExploreBannerInfo tag : exploreBannerInfos) {
            if (!TextUtils.isEmpty(tag.getImgBanner())) {
                bannerInfoMap.put(tag.getImgBanner(),tag);
                TextSliderView textSliderView = new TextSliderView(getContext());
                textSliderView.setOnSliderClickListener(this);
                textSliderView.image(tag.getImgBanner());
                slider.addSlider(textSliderView);
            }
        }
        // Auto cycling starts only when more than one slide was added; with zero or one slide the
        // slider stays still.
        if(slider.getRealAdapter().getCount() > 1){
            slider.startAutoCycle();
        }
        this.listener = listener;
    }



    @Override
    public void onSliderClick(SliderItem slider) {
        // If the clicked slide's URL is not a key in the map, the listener receives null.
        ExploreBannerInfo exploreBannerInfo = bannerInfoMap.get(slider.getUrl());
        if(listener != null){
            listener.onSliderClicked(exploreBannerInfo);
        }
    }
}
