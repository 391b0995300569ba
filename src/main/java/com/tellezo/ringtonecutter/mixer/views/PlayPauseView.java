/*
 * Draws a filled circle with a white icon chosen by a single flag: a green circle with a
 * right-pointing triangle when the flag is true, and a red circle with two bars when it is false.
 * setPlaying and toggle change the flag and call invalidate, so onDraw repaints with the new
 * state.
 */
package com.tellezo.ringtonecutter.mixer.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round play/pause control. As Mp3Cutter drives it, setPlaying(true) is its state at rest and
 * shows the play triangle (what a tap does); false, while audio plays, shows the pause bars.
 */
public class PlayPauseView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean playing;

    public PlayPauseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set here so the view takes taps without a clickable attribute in the layout.
        setClickable(true);
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        invalidate();
    }

    public void toggle() {
        setPlaying(!playing);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is half the shorter side, so the circle fits a view that is not square. For a
        // 100 by 80 view, r is 40, and each bar is 0.28r wide (11.2 px) and 0.9r tall (36 px).
        float w = getWidth(), h = getHeight(), r = Math.min(w, h) / 2, cx = w / 2, cy = h / 2;
        paint.setColor(playing ? Color.rgb(67, 160, 71) : Color.rgb(229, 57, 53));
        canvas.drawCircle(cx, cy, r, paint);
        paint.setColor(Color.WHITE);
        if (!playing) {
            canvas.drawRect(cx - r * 0.4f, cy - r * 0.45f, cx - r * 0.12f, cy + r * 0.45f, paint);
            canvas.drawRect(cx + r * 0.12f, cy - r * 0.45f, cx + r * 0.4f, cy + r * 0.45f, paint);
        } else {
            Path path = new Path();
            // The triangle runs from cx-0.3r to cx+0.5r, so its tip points right and its body sits
            // slightly off centre.
            path.moveTo(cx - r * 0.3f, cy - r * 0.45f);
            path.lineTo(cx + r * 0.5f, cy);
            path.lineTo(cx - r * 0.3f, cy + r * 0.45f);
            path.close();
            canvas.drawPath(path, paint);
        }
    }
}
