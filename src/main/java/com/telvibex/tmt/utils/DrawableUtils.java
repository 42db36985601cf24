/*
 * Static helpers for tinting drawables, loading drawable resources and setting view backgrounds
 * across API levels; createTintedToastDrawable chains getDrawableById and tintDrawable to produce
 * a recolored toast frame.
 */
package com.telvibex.tmt.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.view.View;

import com.technow.tmt.R;

/**
 * 对Drawable的通用操作集合类
 */
final class DrawableUtils {

    private DrawableUtils() {
    }

    /**
     * 为Drawable设置颜色
     * @param drawable 待设置颜色的Drawable
     * @param color 颜色
     * @return Drawable
     */
    static Drawable tintDrawable(@NonNull Drawable drawable, @ColorInt int color){
        // SRC_IN keeps the drawable's own alpha as the shape and fills it with color; the filter
        // is set on the passed instance, which is returned for chaining.
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    static Drawable createTintedToastDrawable(@NonNull Context context, @ColorInt int color){
        // The cast throws ClassCastException if toast_frame does not resolve to a nine-patch
        // drawable.
        NinePatchDrawable toastDrawable = (NinePatchDrawable) DrawableUtils.getDrawableById(
                context,
                R.drawable.toast_frame);

        return tintDrawable(toastDrawable, color);
    }

    static void setViewBackground(@NonNull View v, Drawable d){
        // setBackground exists only from API 16, so older devices need the deprecated
        // setBackgroundDrawable.
        if(Build.VERSION.SDK_INT >= 16){
            v.setBackground(d);
        }else{
            v.setBackgroundDrawable(d);
        }
    }

    /**
     * 需要通过Context 来获得生成Drawable图片， SDK >= 21的时候 Context.getResources().getDrawable(int id) 已废弃；
     * @param context Context
     * @param id DrawableId;
     * @return Drawable;
     */
    static Drawable getDrawableById(@NonNull Context context, @DrawableRes int id){
        if(Build.VERSION.SDK_INT >= 21){
            return context.getDrawable(id);
        }else{
            //noinspection deprecation
            return context.getResources().getDrawable(id);
        }
    }

}
