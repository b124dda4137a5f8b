/*
 * Decodes a GIF resource into a Movie and animates it by redrawing. onDraw works out the frame
 * time from the uptime elapsed since the first draw after loading. Unless paused, it then
 * invalidates itself to schedule the next frame.
 */
package com.zenvito.gif;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plays a GIF resource through android.graphics.Movie, looping until paused. A resource that
 * doesn't decode leaves the view empty.
 */
public class GifView extends View {
    private Movie movie;
    /**
     * 0 means not started yet; the first onDraw stamps it with the current uptime.
     */
    private long movieStart = 0;
    private boolean paused = false;

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Movie draws only in software.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setMovieResource(int resId) {
        movie = Movie.decodeStream(getResources().openRawResource(resId));
        // Restarts the animation from its first frame on the next draw.
        movieStart = 0;
        requestLayout();
        invalidate();
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null) return;
        long now = SystemClock.uptimeMillis();
        if (movieStart == 0) movieStart = now;
        int duration = movie.duration();
        // Elapsed time wraps at the duration: with a 1000 ms movie, 2350 ms after the start shows
        // time 350. A zero duration always shows time 0.
        movie.setTime(duration > 0 ? (int) ((now - movieStart) % duration) : 0);
        // Centred in the view.
        movie.draw(canvas, (getWidth() - movie.width()) / 2f, (getHeight() - movie.height()) / 2f);
        // Pausing ends the redraw loop and freezes the current frame. movieStart is kept, so after
        // resuming the animation jumps ahead by the time spent paused.
        if (!paused) invalidate();
    }
}
