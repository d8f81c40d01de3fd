/*
 * Plays a GIF resource as a looping animation. setMovieResource decodes the resource into a Movie
 * and resets the clock. onMeasure sizes the view to the movie's frame. onDraw picks the frame from
 * elapsed uptime, scales it to fit, centers it and schedules the next draw.
 */
package com.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.InputStream;

/**
 * Plays an animated GIF resource with android.graphics.Movie, looping.
 */
public class GifMovieView extends View {

    /**
     * Fallback loop length for a Movie that reports no duration, so the modulo in onDraw never
     * divides by zero.
     */
    private static final int DEFAULT_FRAME_MS = 1000;

    private Movie movie;
    /**
     * Uptime in ms when the loop began; 0 means not started, so the next onDraw restarts the loop
     * from frame time 0.
     */
    private long movieStart;

    public GifMovieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Movie draws only on a software canvas
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setMovieResource(int resId) {
        try (InputStream stream = getResources().openRawResource(resId)) {
            movie = Movie.decodeStream(stream);
        } catch (Exception e) {
            e.printStackTrace();
            movie = null;
        }
        // A new resource restarts the loop, and the layout is redone because the frame size may
        // differ.
        movieStart = 0;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie != null && movie.width() > 0 && movie.height() > 0) {
            setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec),
                    resolveSize(movie.height(), heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (movie == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        // Only the first draw after a reset takes the current uptime as the start of the loop.
        if (movieStart == 0) {
            movieStart = now;
        }
        int duration = movie.duration() > 0 ? movie.duration() : DEFAULT_FRAME_MS;
        // Example: 2500 ms after start, with a 1000 ms loop, the frame time is 500.
        movie.setTime((int) ((now - movieStart) % duration));

        float scale = 1f;
        if (movie.width() > 0 && movie.height() > 0) {
            // The smaller ratio fits the whole frame inside the view: a 100x50 GIF in a 300x300
            // view scales by 3 and becomes 300x150.
            scale = Math.min((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
        }
        canvas.save();
        canvas.scale(scale, scale);
        // The offsets are in scaled units, so the view size is divided by the scale before
        // centering; in the example x is 0 and y is (100 - 50) / 2 = 25.
        movie.draw(canvas, (getWidth() / scale - movie.width()) / 2f,
                (getHeight() / scale - movie.height()) / 2f);
        canvas.restore();
        // Each draw schedules the next one, which keeps the animation moving.
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
