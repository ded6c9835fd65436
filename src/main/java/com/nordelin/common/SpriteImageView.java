/*
 * Plays a frame animation from a sprite sheet whose frames sit side by side in one row, all the
 * same width. A background SpriteThread moves the source rectangle on by one frame every interval
 * milliseconds and requests a redraw. onDraw copies that frame with the configured alpha, and both
 * sides lock on src, so no frame is drawn half-updated. setSpriteSheetConfig must run before
 * setImageBitmap, because the frame width is derived from frameCount at that point.
 */
package com.nordelin.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class SpriteImageView extends View {
    /**
     * go and spriteThread are volatile because the UI thread changes them while the animation
     * thread polls them.
     */
    volatile boolean go;
    int frameHeight;
    int frameWidth;
    int frameCount;
    int interval;
    /**
     * Paint alpha used when drawing, from 0 (transparent) to 255 (opaque).
     */
    int alpha;
    int x, y;
    volatile SpriteThread spriteThread;
    Rect src = new Rect();
    Rect dst = new Rect();
    Bitmap spriteSheet = null;

    public class SpriteThread extends Thread {
        int screenHeight, screenWidth;

        @Override
        public void run() {
            screenWidth = getWidth();
            screenHeight = getHeight();
            // The thread keeps running only while it is the current spriteThread. stopAnimation
            // therefore takes effect after the current frame, up to interval ms later.
            while (go && spriteThread == this) {
                // Checking spriteThread here as well lets a replaced thread leave mid-cycle rather
                // than finish all frames.
                for (int i = 0; i < frameCount && spriteThread == this; i++) {
                    synchronized (src) {
                        // Frame i starts at i * frameWidth; on an 800-pixel-wide sheet of 8
                        // frames, frame 3 spans 300 to 400.
                        src.left = frameWidth * i;
                        src.right = src.left + frameWidth;
                        dst.left = x;
                        dst.top = 0;
                        dst.right = dst.left + frameWidth;
                        dst.bottom = frameHeight;
                    }
                    // postInvalidate is used because this is not the UI thread; onDraw runs later
                    // on the UI thread.
                    postInvalidate();
                    try {
                        Thread.sleep(interval);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public SpriteImageView(Context context) {
        super(context);
    }

    public SpriteImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * frameWidth is recomputed only by setImageBitmap, so changing frameCount afterwards without a
     * new bitmap keeps the old width.
     */
    public void setSpriteSheetConfig(int frameCount, int interval, int alpha) {
        this.frameCount = frameCount;
        this.interval = interval;
        this.alpha = alpha;
    }

    public void setImageBitmap(Bitmap bm) {
        this.spriteSheet = bm;
        init();
        postInvalidate();
    }

    private void init() {
        // Integer division drops leftover pixels, so a 1000-pixel sheet with 3 frames gives
        // 333-pixel frames; a frameCount of 0 throws ArithmeticException.
        frameWidth = spriteSheet.getWidth() / frameCount;
        frameHeight = spriteSheet.getHeight();
        src.left = 0;
        src.right = frameWidth;
        src.top = 0;
        src.bottom = frameHeight;
        dst.left = 0;
        dst.right = frameWidth;
        dst.top = 0;
        dst.bottom = frameHeight;
    }

    public void hide() {
        // Stops the thread first, so it does not keep invalidating a view that is no longer
        // visible.
        this.stopAnimation();
        this.setVisibility(View.INVISIBLE);
    }

    public void show() {
        this.setVisibility(View.VISIBLE);
        this.startAnimation();
    }

    public void startAnimation() {
        // The guard keeps a second thread from starting while one is running; an older thread
        // that is no longer the current spriteThread ends after its current frame.
        if (!go) {
            go = true;
            spriteThread = new SpriteThread();
            spriteThread.start();
        }
    }

    public void stopAnimation() {
        go = false;
        spriteThread = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (spriteSheet != null) {
            // Creating the Paint on each draw applies the current alpha, even if
            // setSpriteSheetConfig changed it since the last frame.
            Paint paint = new Paint();
            paint.setAlpha(alpha);
            synchronized (src) {
                canvas.drawBitmap(spriteSheet, src, dst, paint);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stopping here keeps the thread from running on after the view has left the window.
        hide();
    }
}
