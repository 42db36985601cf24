/*
 * Draws a vertical timeline beside the items of a RecyclerView. getItemOffsets shifts every child
 * 50px to the right. onDraw then paints, in that gap, a dot bitmap at each visible child's
 * vertical centre, with one line segment above the dot and one below it. For the first child, the
 * upper segment starts at the dot centre instead of the child's top. For the last child, the lower
 * segment ends at the centre. No line runs past the outer dots.
 */
package com.telvibex.tmt.user;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.technow.tmt.R;

public class TimelineDecoration extends RecyclerView.ItemDecoration {
    private Paint paint = new Paint();
    private int leftOffset;
    private int topOffset;
    private Bitmap dotBitmap;
    private int dotRadius;

    public TimelineDecoration(Context context) {
        paint.setColor(context.getResources().getColor(R.color.detail_divider_day));
        leftOffset = 50;
        topOffset = 0;

        dotBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.time_line);
        // Half the bitmap height. It offsets the bitmap so it is centred on the point, and it
        // makes each line segment stop at the dot's edge.
        dotRadius = dotBitmap.getHeight() / 2;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.set(leftOffset, topOffset, 0, 0);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(canvas, parent, state);

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            // leftOffset / 3 is integer division: 50 / 3 = 16, so the dot centre sits 16px left of
            // the child, inside the 50px gap.
            float centerx = child.getLeft() - leftOffset / 3;
            // With topOffset at 0 this reduces to top + height / 2, using integer division. For a
            // child with top 200 and height 101, that gives 250.
            float centery = child.getTop() - topOffset + (child.getHeight() + topOffset) / 2;

            canvas.drawBitmap(dotBitmap, centerx - dotRadius, centery - dotRadius, paint);

            float upLine_up_x = centerx;
            float upLine_up_y = (i == 0) ? centery : (child.getTop() - topOffset);
            float upLine_bottom_x = centerx;
            float upLine_bottom_y = centery - dotRadius;
            canvas.drawLine(upLine_up_x, upLine_up_y, upLine_bottom_x, upLine_bottom_y, paint);

            float bottomLine_up_x = centerx;
            float bottom_up_y = centery + dotRadius;
            float bottomLine_bottom_x = centerx;
            float bottomLine_bottom_y = (i == childCount - 1) ? centery : child.getBottom();
            canvas.drawLine(bottomLine_up_x, bottom_up_y, bottomLine_bottom_x, bottomLine_bottom_y, paint);
        }
    }
}
