/*
 * Draws one horizontal bar. It fills the whole view with a background color, then lays colored
 * blocks next to each other from the left edge, each as wide as its fraction of the view. Percents
 * and colors are given by separate setters and paired by index. Each setter replaces its list and
 * asks for a redraw.
 */
package com.quavino.andutilities.custom_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class LineChart extends View{
    /**
     * Paired by index: mPercents.get(i) is the width fraction of block i, and mColors.get(i) is
     * its color.
     */
    List<Float> mPercents = new ArrayList<Float>();
    List<Integer> mColors = new ArrayList<Integer>();
    int mBkColor = Color.argb(0xFF, 0xD2, 0xD2, 0xD2);
    /**
     * Reused on every draw, so onDraw builds no new objects.
     */
    Rect rectView = new Rect();
    Paint paintView = new Paint();
    RectF rectBlock = new RectF();
    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPercents(Float... percents){
        mPercents.clear();
        for (Float percent : percents){
            mPercents.add(percent);
        }

        invalidate();
    }

    public void setColors(int... colorValues){
        mColors.clear();
        for (int cv : colorValues){
            mColors.add(cv);
        }

        invalidate();
    }

    public void setBkColor(int color){
        mBkColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        getDrawingRect(rectView);
        paintView.setColor(mBkColor);
        canvas.drawRect(rectView,paintView);

        // Blocks are drawn only when both lists have the same length; otherwise just the
        // background shows.
        if (mPercents.size() == mColors.size()){
            float startLeft = rectView.left;
            for (int idx=0; idx<mPercents.size();idx++){
                Float percent = mPercents.get(idx);
                int color = mColors.get(idx);
                rectBlock.left = startLeft;
                // Each block starts where the last one ended. With width 200 and percents 0.25 and
                // 0.5, the blocks span 0 to 50 and 50 to 150, and the background stays visible
                // from 150 to 200.
                rectBlock.right = percent * rectView.width() + startLeft;
                rectBlock.top = rectView.top;
                rectBlock.bottom = rectView.bottom;
                paintView.setColor(color);
                canvas.drawRect(rectBlock,paintView);
                startLeft = rectBlock.right;
            }

        }
    }
}
