/*
 * Binds TCChooseGalleryActivity's views from a root view through ButterKnife. bind looks up each
 * required view by id, stores it in the matching field and attaches debounced click listeners that
 * call onBackClicked and onBtnOkClicked. unbind clears the four view fields.
 */
package com.telvibex.tmt.shortvideo.gallery;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.SlidingViewPager;
import com.technow.tmt.R;

public class TCChooseGalleryActivity$$ViewBinder<T extends TCChooseGalleryActivity> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		// One local is reused for every lookup. findRequiredView fails with the quoted description
		// when an id is absent from the layout, so a layout missing any of these ids fails at bind
		// time.
		View view;
		view = finder.findRequiredView(source, R.id.statusbar_color_view, "field 'mStatusBarColorView'");
		target.mStatusBarColorView = view;
		view = finder.findRequiredView(source, R.id.back, "field 'mBack' and method 'onBackClicked'");
		target.mBack = finder.castView(view, R.id.back, "field 'mBack'");
		// DebouncingOnClickListener ignores a second tap that lands before the first has been
		// handled.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View view) {
				target.onBackClicked();
			}
		});
		view = finder.findRequiredView(source, R.id.gallery_slide_tab, "field 'mGallerySlideTab'");
		target.mGallerySlideTab = finder.castView(view, R.id.gallery_slide_tab, "field 'mGallerySlideTab'");
		view = finder.findRequiredView(source, R.id.choose_gallery_view_pager, "field 'mChooseGalleryViewPager'");
		target.mChooseGalleryViewPager = finder.castView(view, R.id.choose_gallery_view_pager, "field 'mChooseGalleryViewPager'");
		// btn_ok has no field, only a listener, so unbind has nothing to clear for it.
		view = finder.findRequiredView(source, R.id.btn_ok, "method 'onBtnOkClicked'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View view) {
				target.onBtnOkClicked();
			}
		});
	}

	@Override
	public void unbind(T target) {
		// Only the fields are cleared; the listeners stay attached to their views.
		target.mStatusBarColorView = null;
		target.mBack = null;
		target.mGallerySlideTab = null;
		target.mChooseGalleryViewPager = null;
	}
}
