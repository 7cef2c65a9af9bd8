/*
 * Stand-in for com.ant.liao's GifView: a View, placed in a layout, that shows a GIF resource
 * either still (its first frame, the cover) or playing its frames in a loop. The cover is
 * decoded with BitmapFactory and the frames with android.graphics.Movie; where Movie cannot
 * decode the GIF (it gives null, as under Robolectric) the animation shows the cover.
 */
package com.ant.liao;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class GifView extends View {
    private final Rect bounds = new Rect();
    private Bitmap cover;
    private Movie movie;
    private boolean animating;
    private long animationStart;

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGifImage(int resId) {
        cover = BitmapFactory.decodeResource(getResources(), resId);
        movie = Movie.decodeStream(getResources().openRawResource(resId));
        requestLayout();
        invalidate();
    }

    /** Shows the first frame, still. */
    public void showCover() {
        animating = false;
        invalidate();
    }

    /** Plays the frames from the first one, over and over. */
    public void showAnimation() {
        animating = true;
        animationStart = SystemClock.uptimeMillis();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = cover == null ? 0 : cover.getWidth();
        int height = cover == null ? 0 : cover.getHeight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (animating && movie != null && movie.duration() > 0) {
            movie.setTime((int) ((SystemClock.uptimeMillis() - animationStart) % movie.duration()));
            canvas.save();
            canvas.scale(getWidth() / (float) movie.width(), getHeight() / (float) movie.height());
            movie.draw(canvas, 0, 0);
            canvas.restore();
            invalidate();
        } else if (cover != null) {
            bounds.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(cover, null, bounds, null);
        }
    }
}
