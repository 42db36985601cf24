/*
 * Configures Glide through the GlideModule hooks and offers helpers that load URLs into
 * ImageViews. applyOptions sets the decode format and the disk cache, and registerComponents
 * routes GlideUrl loads through OkHttp. Every setImage overload ends in one method, which picks a
 * placeholder from the image type and a request manager tied to the caller's lifecycle.
 */
package com.telvibex.tmt.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.telvibex.tmt.App;
import com.telvibex.tmt.activity.TMTSplash;
import com.bumptech.glide.load.DecodeFormat;
import com.bravetra.fine.utils.klog.KLog;
import com.technow.tmt.R;

import java.io.InputStream;

/**
 * 图片
 */
public class SimpleGlideModule implements com.bumptech.glide.module.GlideModule {
    /**
     * The disk cache gets 100 MB (104,857,600 bytes) in the StorageUtils directory, reduced to 50
     * MB when isExistSdcard returns false. RGB_565 uses 2 bytes per pixel instead of 4, which
     * halves bitmap memory but loses alpha.
     */
    @Override
    public void applyOptions(Context context, com.bumptech.glide.GlideBuilder builder) {
        int defaultDiskCacheSize = 100 * 1024 * 1024;
        String defaultDiskCacheDir = StorageUtils.getDiskCacheDir(context);

        if (!StorageUtils.isExistSdcard(context)) {
            //  sdcard 不存在的情况下
            defaultDiskCacheSize = 50 * 1024 * 1024;
        }

        builder.setDecodeFormat(DecodeFormat.PREFER_RGB_565);
        builder.setDiskCache(new com.bumptech.glide.load.engine.cache.DiskLruCacheFactory(defaultDiskCacheDir, defaultDiskCacheSize));
    }

    /**
     * Uses the factory's no-argument constructor, so all GlideUrl loads share its lazily created
     * OkHttp client.
     */
    @Override
    public void registerComponents(Context context, com.bumptech.glide.Glide glide) {
        glide.register(com.bumptech.glide.load.model.GlideUrl.class, InputStream.class,
                new OkHttpUrlLoader.OkHttpLoaderFactory());
    }


    public enum IMAGETYPE {
        VIDEO, BIG, LEFT, MANY, HEAD, WHITEBG, USERBG, MUSICBG, NONE
    }

    /**
     * The overloads without in_duration use a 300 ms cross-fade.
     */
    public static void setImage(Fragment fragment, String url, final ImageView imageView, final IMAGETYPE type) {
        setImage(null, fragment, null, url, imageView, type, 300);
    }

    public static void setImage(Activity context, String url, final ImageView imageView, final IMAGETYPE type) {
        setImage(context, null, null, url, imageView, type, 300);
    }

    public static void setImage(Activity context, String url, final ImageView imageView, final IMAGETYPE type, int in_duration) {
        setImage(context, null, null, url, imageView, type, in_duration);
    }

    public static void setImage(Fragment fragment, String url, final ImageView imageView, final IMAGETYPE type, int in_duration) {
        setImage(null, fragment, null, url, imageView, type, in_duration);
    }

    /**
     * The first non-null of context, fragment and smallcontext, in that order, chooses the request
     * manager; if all three are null, nothing is loaded.
     */
    public static void setImage(Activity context, Fragment fragment, Context smallcontext, String url, final ImageView imageView, final IMAGETYPE type, int in_duration) {
        // The chosen resource is passed only to placeholder(), so it shows while the load runs; no
        // separate error drawable is set.
        int errorRes = R.drawable.work_item_bg;
        switch (type) {
            case VIDEO: {
                KLog.v("zhangsan", "VIDEO");
                errorRes = R.drawable.work_item_bg;
                break;
            }
            case BIG: {
                KLog.v("zhangsan", "BIG");
                errorRes = R.drawable.work_item_bg2;
                break;
            }
            case LEFT: {
                KLog.v("zhangsan", "LEFT");
                errorRes = R.drawable.work_item_bg3;
                break;
            }
            case MANY: {
                KLog.v("zhangsan", "MANY");
                errorRes = R.drawable.work_item_bg4;
                break;
            }
            case HEAD: {
                KLog.v("zhangsan", "HEAD");
                errorRes = R.drawable.default_round_head;
                break;
            }
            case WHITEBG: {
                errorRes = UserUtils.getWorkItemBgId();
                break;
            }
            // MUSICBG ignores the URL: it shows a fixed resource and returns before any request is
            // made.
            case MUSICBG: {
                int musicres = UserUtils.getMusicBgId();
                imageView.setImageResource(musicres);
                return;
            }
            case USERBG: {
                errorRes = R.mipmap.user_bg;
                break;
            }
            case NONE: {
                // -1 fails the errorRes > 0 tests below, so no placeholder is set.
                errorRes = -1;
                break;
            }
            default: {
                KLog.v("zhangsan", "default");
                errorRes = R.drawable.work_item_bg;
                break;
            }
        }
        com.bumptech.glide.RequestManager requestManger = null;
        if (context != null) {
            // Glide rejects a destroyed Activity, so the load falls back to the application
            // context and is no longer cancelled with that screen.
            if (context.isDestroyed()) {
                requestManger = com.bumptech.glide.Glide.with(App.getApp());
            } else {
                requestManger = com.bumptech.glide.Glide.with(context);
            }
        } else if (fragment != null) {
            // A detached fragment, or one with no activity, is likewise sent to the application
            // context.
            if( fragment.isDetached() || fragment.getActivity() == null){
                requestManger = com.bumptech.glide.Glide.with(App.getApp());
            }else {
                requestManger = com.bumptech.glide.Glide.with(fragment);
            }
        } else if (smallcontext != null) {
            requestManger = com.bumptech.glide.Glide.with(smallcontext);
        }else {
            return;
        }
        // -1 skips the explicit crossFade call; when there is also no placeholder, the request is
        // converted with asBitmap.
        if (in_duration == -1) {
            if (errorRes > 0) {
                requestManger.load(url).placeholder(errorRes).into(imageView);
            } else {
                requestManger.load(url).asBitmap().into(imageView);
            }

        } else {
            if (errorRes > 0) {
                requestManger.load(url).crossFade(in_duration).placeholder(errorRes).into(imageView);
            } else {
                requestManger.load(url).crossFade(in_duration).into(imageView);
            }
        }
    }


    /**
     * The callback must be non-null: success is reported only after the drawable is set and the
     * view is switched to FIT_XY, and a failure is reported without showing any drawable.
     */
    public static void setSplashImage(Activity context, String url, final ImageView imageView, final TMTSplash.SplashLoadListener callBack) {
        KLog.e(url);
        com.bumptech.glide.Glide.with(context)
                .load(url)
                .into(new com.bumptech.glide.request.target.ImageViewTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>(imageView){
                    @Override
                    protected void setResource(com.bumptech.glide.load.resource.drawable.GlideDrawable resource) {
                        imageView.setImageDrawable(resource);
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        callBack.onLoadSuccessLister();
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        callBack.onLoadFailedLister();
                    }
                });

    }

    /**
     * No placeholder is set here; as in setImage, a destroyed Activity falls back to the
     * application context.
     */
    public static void setCoverImage(Activity context, String url, ImageView imageView) {
        KLog.e(url);
        if (context.isDestroyed()) {
            com.bumptech.glide.Glide.with(App.getApp())
                    .load(url)
                    .into(imageView);
        } else {
            com.bumptech.glide.Glide.with(context)
                    .load(url)
                    .into(imageView);
        }
    }


}
