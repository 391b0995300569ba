// Stand-in for crystalrangeseekbar's CrystalRangeSeekbar: a bar from 0 to a maximum with two
// draggable thumbs; reports the selected range as whole numbers.
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;

public class CrystalRangeSeekbar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius = 10 * getResources().getDisplayMetrics().density;
    private float maxValue = 100, minStart, maxStart = 100, min, max = 100;
    private int thumb = -1; // the thumb being dragged: 0 min, 1 max
    private OnRangeSeekbarChangeListener listener;

    /**
     * Reads no XML attributes of its own, unlike the library, whose attributes set bar colours,
     * thumbs and the range; here everything comes from the setters.
     */
    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }

    public void setMinStartValue(float minStartValue) {
        minStart = minStartValue;
    }

    public void setMaxStartValue(float maxStartValue) {
        maxStart = maxStartValue;
    }

    /** Shows the start values set above. */
    public void apply() {
        min = Math.max(0, Math.min(minStart, maxValue));
        max = Math.max(min, Math.min(maxStart, maxValue));
        changed();
    }

    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener listener) {
        this.listener = listener;
        changed();
    }

    private void changed() {
        invalidate();
        if (listener != null) listener.valueChanged(Math.round(min), Math.round(max));
    }

    private float span() {
        return getWidth() - getPaddingLeft() - getPaddingRight() - 2 * radius;
    }

    private float x(float value) {
        return getPaddingLeft() + radius + (maxValue > 0 ? value / maxValue * span() : 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (2 * radius) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        paint.setStrokeWidth(radius / 2.5f);
        paint.setColor(Color.GRAY);
        canvas.drawLine(x(0), y, x(maxValue), y, paint);
        paint.setColor(Color.BLACK);
        canvas.drawLine(x(min), y, x(max), y, paint);
        canvas.drawCircle(x(min), y, radius, paint);
        canvas.drawCircle(x(max), y, radius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: // the nearest thumb; of two together, the one on the touch's side
                float toMin = Math.abs(x - x(min)), toMax = Math.abs(x - x(max));
                thumb = toMin < toMax || (toMin == toMax && x < x(min)) ? 0 : 1;
                getParent().requestDisallowInterceptTouchEvent(true);
            case MotionEvent.ACTION_MOVE:
                if (thumb < 0) return false;
                float value = Math.max(0, Math.min(maxValue, (x - getPaddingLeft() - radius) / span() * maxValue));
                if (thumb == 0) min = Math.min(value, max);
                else max = Math.max(value, min);
                changed();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                thumb = -1;
                return true;
        }
        return false;
    }
}
