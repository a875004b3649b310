/*
 * Draws a horizontal page turn by splitting the view at touchPoint.x: the current page bitmap
 * fills the part left of the split and the next page bitmap fills the rest. touchPoint.x is set by
 * drags through onTouchScroll, by setTouchX, or by the Scroller through computeScroll, which
 * copies the animated position and reinvalidates until the animation ends. A positive x turns
 * toward the right; a negative x is measured back from the right edge. The scrolling flag is only
 * stored for callers, and onTouchUp clears it.
 */
package com.quaberio.yujian.reader.reader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Region;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.quaberio.yujian.reader.utils.LogUtils;

/**
 * 仿真翻页View
 */
public class PageTurnView extends View
{
    //page 宽
    private int pageWidth = 0;
    //page 高
    private int pageHeight = 0;
    //paint
    private Paint paint;
    //当前页的裁剪区域
    private Path framePath;
    //下一页的裁剪区域
    private Path maskPath;
    //平滑滚动效果控制类
    private Scroller scroller;
    //点击点,为绘制左右翻页的位置
    private PointF touchPoint = new PointF();
    //翻页动画时长
    private static final int scrollDuration = 500;
    //滑动状态标记
    private boolean scrolling = false;

    public PageTurnView(Context context, int width, int height)
    {
        super(context);
        this.pageWidth = width;
        this.pageHeight = height;
        framePath = new Path();
        maskPath = new Path();
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setDither(true);
        scroller = new Scroller(getContext());
        // A tiny positive start value sends the first draw down the rightward branch, so almost
        // the whole width shows the next page until a position is set.
        touchPoint.x = 0.01f;
        touchPoint.y = 0.01f;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // drawPage must run before drawClippedPage because it rebuilds framePath, which the second
        // call reuses as its clip.
        Bitmap currentPageBitmap = ReaderStyle.createCurrentPageBitmap(pageWidth, pageHeight);
        drawPage(canvas,currentPageBitmap,framePath);
        Bitmap nextPageBitmap = ReaderStyle.createNextPageBitmap(pageWidth, pageHeight);
        drawClippedPage(canvas,nextPageBitmap,framePath,maskPath);
    }

    @Override
    public void computeScroll()
    {
        super.computeScroll();
        // computeScrollOffset is true while the animation runs; each frame copies its position
        // into touchPoint and posts another redraw that calls back here, so the loop ends once the
        // Scroller finishes.
        if (scroller.computeScrollOffset())
        {
            touchPoint.x = scroller.getCurrX();
            touchPoint.y = scroller.getCurrY();
            postInvalidate();
        }
    }

    //绘制page
    private void drawPage(Canvas canvas, Bitmap curBitmap, Path frameRegin)
    {
        if (touchPoint.x >= 0)//向右滑动
        {
            frameRegin.reset();
            frameRegin.moveTo(touchPoint.x, 0);
            frameRegin.lineTo(touchPoint.x, pageHeight);
            frameRegin.lineTo(pageWidth, pageHeight);
            frameRegin.lineTo(pageWidth, 0);
            frameRegin.close();
            canvas.save();
            canvas.clipPath(frameRegin, Region.Op.DIFFERENCE);
            // Cutting the path out of the full canvas leaves only 0..x visible. With pageWidth 1080
            // and x 300, the bitmap is drawn at -780, so its rightmost 300 px fill 0..300.
            canvas.drawBitmap(curBitmap,-pageWidth+touchPoint.x,0,null);
            canvas.restore();
        }
        else//向左滑动
        {
            frameRegin.reset();
            // Here x is negative. With x -300 and width 1080, the path spans 780..1080, cutting it
            // out leaves 0..780, and the bitmap drawn at -300 shows its pixels 300..1080 there.
            frameRegin.moveTo(pageWidth + touchPoint.x, 0);
            frameRegin.lineTo(pageWidth + touchPoint.x, pageHeight);
            frameRegin.lineTo(pageWidth, pageHeight);
            frameRegin.lineTo(pageWidth, 0);
            frameRegin.close();
            canvas.save();
            canvas.clipPath(frameRegin, Region.Op.DIFFERENCE);
            canvas.drawBitmap(curBitmap,touchPoint.x,0,null);
            canvas.restore();
        }
    }

    //绘制下一页
    private void drawClippedPage(Canvas canvas, Bitmap bitmap,Path frameRegin,Path maskRegin)
    {
        maskRegin.reset();
        maskRegin.moveTo(touchPoint.x, 0);
        maskRegin.lineTo(touchPoint.x, pageHeight);
        maskRegin.lineTo(pageWidth, pageHeight);
        maskRegin.lineTo(pageWidth, 0);
        maskRegin.close();
        canvas.save();
        // For x >= 0 both paths cover x..pageWidth, so the next page shows there. For x < 0 the
        // mask starts left of 0 and spans the whole width, leaving framePath's
        // pageWidth+x..pageWidth; with x -300 and width 1080 that is 780..1080, drawn unshifted.
        canvas.clipPath(frameRegin);
        canvas.clipPath(maskRegin, Region.Op.INTERSECT);
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.restore();
    }

    private void startAutoScroll()
    {
        LogUtils.logError("dalongTest","startAnimation------------");
        int dx,dy;
        dy = 0;
        // Finishes the gesture in the drag's direction. With pageWidth 1080 and x 300, dx is 780
        // and the animation ends at 1080; with x -300, dx is -(1080-300+36) = -816, ending at
        // -1116, a thirtieth of the width past the left edge. An x of exactly 0 gives no movement.
        if (touchPoint.x > 0)
        {
            dx = (int) (pageWidth - touchPoint.x); //继续向右滑出
        } else if (touchPoint.x < 0)
        {
            dx = -(int) (pageWidth + touchPoint.x +pageWidth/30); //继续向左滑出
        } else
        {
            dx = 0;
        }
        int startScrollX = (int) touchPoint.x; //动画开始的位置
        // Only x is animated; the Scroller's y stays 0.
        scroller.startScroll(startScrollX, 0, dx, dy, scrollDuration);
    }


    /**
     * Starts the settle animation and redraws; the scrolling flag is cleared right after.
     */
    public void onTouchUp()
    {
        LogUtils.logError("dalongTest","doTouchUp---------");
        startAutoScroll();
        postInvalidate();
        scrolling = false;
    }

    public boolean onTouchScroll(MotionEvent e1, MotionEvent e2)
    {
        LogUtils.logError("dalongTest","doTouchEvent---------");
        // x becomes the horizontal distance from the gesture's first event to the current one, so
        // a drag to the right is positive and one to the left negative; y is left unchanged.
        touchPoint.x = (e2.getX() - e1.getX());
        postInvalidate();
        return true;
    }

    public boolean onVoiceEvent(Boolean pageUP)
    {
        LogUtils.logError("dalongTest","doVoiceEvent------------");
        if (pageUP)
        {
            // Animates x from 0 to -pageWidth for page up and to +pageWidth otherwise, whatever x
            // was before, and redraws at once.
            scroller.startScroll(0, 0, -pageWidth, 0, scrollDuration);
        }
        else
        {
            scroller.startScroll(0, 0, pageWidth, 0, scrollDuration);
        }
        postInvalidate();
        return true;
    }

    public void abortScroll()
    {
        LogUtils.logError("dalongTest","abortAnimation------------");
        // Stops the animation where it is; touchPoint keeps the last value computeScroll copied.
        if(!scroller.isFinished()) {
            scroller.abortAnimation();
        }
    }

    public boolean isScrollFinished() {
        boolean scrollFinsh=scroller.isFinished();
        LogUtils.logError("dalongTest","isScrollFinsh----:"+scrollFinsh);
        return scrollFinsh;
    }

    /**
     * Same animation as onVoiceEvent but without a redraw, so the caller must call refresh or
     * invalidate before computeScroll starts driving it.
     */
    public void startTurnAnimation(Boolean pageUP)
    {
        LogUtils.logError("dalongTest","startAnimation2------------");
        if (pageUP)
        {
            scroller.startScroll(0, 0, -pageWidth, 0, scrollDuration);
        }
        else
        {
            scroller.startScroll(0, 0, pageWidth, 0, scrollDuration);
        }
    }

    public void setTouchX(int x)
    {
        touchPoint.x = x;
    }

    public void refresh()
    {
        postInvalidate();
    }

    public boolean getIsScroll()
    {
        LogUtils.logError("dalongTest","mIsScroll--"+scrolling);
        return scrolling;
    }

    public void setScroll(boolean scroll)
    {
        scrolling = scroll;
    }

}
