/*
 * A square handle with no position logic of its own: it passes touches, focus, arrow and centre
 * keys and each redraw to one MarkerListener, which moves the selection. A drag reports screen x
 * on down and on each move, then an end. A held arrow key reports a step count that rises with
 * each repeat and goes back to zero on any key release.
 */
package com.tellezo.ringtonecutter.mixer.SoundEditor

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.widget.ImageView

/** A selection handle below the waveform; drags, focus and keys go to its listener. */
class MarkerView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs) {
    interface MarkerListener {
        fun markerTouchStart(marker: MarkerView, pos: Float)
        fun markerTouchMove(marker: MarkerView, pos: Float)
        fun markerTouchEnd(marker: MarkerView)
        fun markerFocus(marker: MarkerView)
        fun markerLeft(marker: MarkerView, velocity: Int)
        fun markerRight(marker: MarkerView, velocity: Int)
        fun markerEnter(marker: MarkerView)
        fun markerKeyUp()
        fun markerDraw()
    }

    private var listener: MarkerListener? = null
    private var velocity = 0 // grows while a key is held
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFF2196F3.toInt() }

    init {
        // This is 26 dp in pixels; at density 2.0 the view is at least 52 by 52 px.
        val px = (26 * resources.displayMetrics.density).toInt()
        minimumWidth = px
        minimumHeight = px
    }

    fun setListener(l: MarkerListener) { listener = l }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            // rawX is in screen coordinates, so successive values still compare if the listener
            // moves this view mid-drag. Taking focus also fires markerFocus through
            // onFocusChanged.
            MotionEvent.ACTION_DOWN -> { listener?.markerTouchStart(this, event.rawX); requestFocus() }
            MotionEvent.ACTION_MOVE -> listener?.markerTouchMove(this, event.rawX)
            MotionEvent.ACTION_UP -> listener?.markerTouchEnd(this)
        }
        // Consuming every event, DOWN included, keeps MOVE and UP coming to this view.
        return true
    }

    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: android.graphics.Rect?) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
        if (gainFocus) listener?.markerFocus(this)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            // Each key-down, repeats included, adds one before reporting, so a held key reports 1,
            // 2, 3 and so on.
            KeyEvent.KEYCODE_DPAD_LEFT -> listener?.markerLeft(this, ++velocity)
            KeyEvent.KEYCODE_DPAD_RIGHT -> listener?.markerRight(this, ++velocity)
            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> listener?.markerEnter(this)
            else -> return super.onKeyDown(keyCode, event)
        }
        return true
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        // Any key release resets the count, even a release of a key this view did not handle.
        velocity = 0
        listener?.markerKeyUp()
        return super.onKeyUp(keyCode, event)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The handle: a filled circle, unless the layout gave an image
        if (drawable == null) canvas.drawCircle(width / 2f, height / 2f, minOf(width, height) / 2f, paint)
        listener?.markerDraw()
    }
}
