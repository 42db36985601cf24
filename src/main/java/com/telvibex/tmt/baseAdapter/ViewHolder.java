package com.telvibex.tmt.baseAdapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Holds the views of one CommonAdapter row. Views are looked up once by id and cached, and the
 * setters below bind data to them by id.
 */
public class ViewHolder {

    private final SparseArray<View> views = new SparseArray<View>();

    private final Context context;

    private final View convertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        this.context = context;
        this.convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        this.convertView.setTag(this);
    }

    /**
     * Reuses the holder kept in convertView's tag, or inflates layoutId for a new row.
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            return new ViewHolder(context, parent, layoutId);
        }
        return (ViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return convertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public ViewHolder setText(int viewId, CharSequence text) {
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }

    /**
     * Shows text, or defaultText when text is empty.
     */
    public ViewHolder setText(int viewId, String text, String defaultText) {
        TextView tv = getView(viewId);
        tv.setText(TextUtils.isEmpty(text) ? defaultText : text);
        return this;
    }

    /**
     * Shows text with its web links made clickable.
     */
    public ViewHolder setTextLink(int viewId, String text) {
        TextView tv = getView(viewId);
        tv.setText(text);
        Linkify.addLinks(tv, Linkify.WEB_URLS);
        return this;
    }

    public ViewHolder setTextColor(int viewId, int color) {
        TextView tv = getView(viewId);
        tv.setTextColor(color);
        return this;
    }

    public ViewHolder setTextColorRes(int viewId, int colorRes) {
        TextView tv = getView(viewId);
        tv.setTextColor(context.getResources().getColor(colorRes));
        return this;
    }

    public ViewHolder setCompoundDrawables(int viewId, Drawable left, Drawable top, Drawable right, Drawable bottom) {
        TextView tv = getView(viewId);
        tv.setCompoundDrawables(left, top, right, bottom);
        return this;
    }

    public ViewHolder setBackgroundRes(int viewId, int backgroundRes) {
        View view = getView(viewId);
        view.setBackgroundResource(backgroundRes);
        return this;
    }

    public ViewHolder setImageResource(int viewId, int drawableId) {
        ImageView view = getView(viewId);
        view.setImageResource(drawableId);
        return this;
    }

    /**
     * Loads url into the image. An empty url shows defaultRes, which is also the placeholder while
     * loading and the image on failure.
     */
    public ViewHolder setImageUrl(int viewId, String url, int defaultRes) {
        ImageView view = getView(viewId);
        if (TextUtils.isEmpty(url)) {
            Glide.clear(view);
            view.setImageResource(defaultRes);
        } else {
            Glide.with(context).load(url).placeholder(defaultRes).error(defaultRes).into(view);
        }
        return this;
    }

    /**
     * Like setImageUrl, for the signed-in user's own head. It skips the caches, because a newly
     * uploaded head may keep the same url.
     */
    public ViewHolder setMyHeadUrl(int viewId, String url, int defaultRes) {
        ImageView view = getView(viewId);
        if (TextUtils.isEmpty(url)) {
            Glide.clear(view);
            view.setImageResource(defaultRes);
        } else {
            Glide.with(context).load(url).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(defaultRes).error(defaultRes).into(view);
        }
        return this;
    }

    public ViewHolder setImageSelected(int viewId, boolean selected) {
        ImageView view = getView(viewId);
        view.setSelected(selected);
        return this;
    }

    public ViewHolder setViewSelected(int viewId, boolean selected) {
        View view = getView(viewId);
        view.setSelected(selected);
        return this;
    }

    /**
     * false hides the view with GONE.
     */
    public ViewHolder setVisible(int viewId, boolean visible) {
        View view = getView(viewId);
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = getView(viewId);
        view.setOnClickListener(listener);
        return this;
    }
}
