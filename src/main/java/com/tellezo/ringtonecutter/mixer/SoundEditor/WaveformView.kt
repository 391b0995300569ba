/*
 * Turns a CheapSoundFile's frame gains into per-frame heights and draws them as one column per
 * screen pixel, scrolled by offset. setSoundFile builds the zoom ladder, and recomputeHeights must
 * follow it, since onDraw draws no waveform until heights exist. start, end, offset and the
 * playback line are pixel positions at the current level, and zoomTo rescales the first three.
 * Touches and flings go to the listener, which decides the positions.
 */
package com.tellezo.ringtonecutter.mixer.SoundEditor

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import kotlin.math.roundToInt

/**
 * Draws a sound file's frame gains as vertical lines, the selection in its own colour and the playback line.
 * Positions are pixels at the current zoom; the outermost zoom fits the whole file in the view's width.
 */
class WaveformView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    interface WaveformListener {
        fun CreateSelection(v: Double, v1: Double)
        fun waveformTouchStart(x: Float)
        fun waveformTouchMove(x: Float)
        fun waveformTouchEnd()
        fun waveformFling(x: Float)
        fun waveformDraw()
        fun waveformZoomIn()
        fun waveformZoomOut()
    }

    private var listener: WaveformListener? = null
    private var sound: CheapSoundFile? = null
    private var heights: FloatArray? = null // per frame, 0..1
    private var levels = doubleArrayOf(1.0) // pixels per frame, outermost first, doubling
    private var level = 0
    private var playback = -1
    private var density = 1f
    private val paint = Paint()
    var start = 0; private set
    var end = 0; private set
    var offset = 0; private set
    private val ppf get() = levels[level]
    /**
     * Needs a sound file, and every time conversion below uses it. At 44100 Hz and 1152 samples
     * per frame this is about 38.28 frames a second.
     */
    private val framesPerSec get() = sound!!.run { sampleRate.toDouble() / samplesPerFrame }
    private val gestures = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onFling(e1: MotionEvent?, e2: MotionEvent, vx: Float, vy: Float): Boolean {
            listener?.waveformFling(vx)
            return true
        }
    })

    fun setListener(l: WaveformListener) { listener = l }
    fun hasSoundFile() = sound != null
    fun isInitialized() = heights != null

    fun setSoundFile(f: CheapSoundFile) {
        sound = f
        // Level 0 fits all frames in the width, or in the screen width before layout. Width 1000
        // with 4000 frames gives 0.25 px per frame, then 0.5, 1 and 2, stopping at the first level
        // of 2 or more.
        val l = mutableListOf((if (width > 0) width else resources.displayMetrics.widthPixels).toDouble() / f.numFrames)
        while (l.last() < 2) l.add(l.last() * 2)
        levels = l.toDoubleArray()
        level = 0
    }

    /** Heights from the gains: each gain step is about 1.5 dB; 40 steps below the 99th percentile span the height. */
    fun recomputeHeights(density: Float) {
        this.density = density
        val g = sound?.frameGains ?: return
        // top is the gain at the 99th-percentile index, for example index 198 of 200. A gain at or
        // above top gives 1, top minus 20 gives 0.5, and 40 or more below gives 0.
        val top = g.sorted()[g.size * 99 / 100]
        heights = FloatArray(g.size) { (1 - (top - g[it]) / 40f).coerceIn(0f, 1f) }
        invalidate()
    }

    fun canZoomOut() = level > 0
    fun zoomIn() = zoomTo(level + 1)
    fun zoomOut() = zoomTo(level - 1)

    /** Scales the selection and keeps the view's centre in place. */
    private fun zoomTo(l: Int) {
        // An index outside the ladder is ignored, so zooming past either end does nothing.
        if (sound == null || l !in levels.indices) return
        val r = levels[l] / ppf
        // Set before the clamps below, since maxPos reads the new level. From 0.5 to 1 px per
        // frame, r is 2: start 300 becomes 600, and with offset 100 and width 400 the centre pixel
        // 300 maps to 600, giving offset 400.
        level = l
        start = (start * r).roundToInt().coerceIn(0, maxPos())
        end = (end * r).roundToInt().coerceIn(0, maxPos())
        offset = ((offset + width / 2) * r - width / 2).roundToInt().coerceIn(0, maxOf(0, maxPos() - width))
        invalidate()
    }

    /** The waveform's whole width in pixels at this zoom, 0 without a file. */
    fun maxPos() = sound?.let { (it.numFrames * ppf).roundToInt() } ?: 0
    fun getcurrentmLevel() = maxPos()

    /**
     * Converts pixels to frames, then frames to seconds; at 1 px per frame, 383 px is about 10 s.
     */
    fun pixelsToSeconds(px: Int) = px / ppf / framesPerSec
    fun pixelsToMillisecs(px: Int) = (pixelsToSeconds(px) * 1000 + 0.5).toInt()
    fun millisecsToPixels(ms: Int) = (ms * 0.001 * framesPerSec * ppf + 0.5).toInt()
    fun secondsToFrames(s: Double) = (s * framesPerSec + 0.5).toInt()

    fun setParameters(start: Int, end: Int, offset: Int, durationSeconds: Int) {
        this.start = start; this.end = end; this.offset = offset
    }

    /** Pixel of the playback line, -1 for none. */
    fun setPlayback(pos: Int) { playback = pos; invalidate() }

    override fun onMeasure(w: Int, h: Int) =
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, w), resolveSize((150 * resources.displayMetrics.density).toInt(), h))

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        heights?.let { hs ->
            val mid = height / 2f
            paint.strokeWidth = 1f
            for (x in 0 until width) {
                val px = x + offset
                if (px < 0) continue
                // Loudest frame under this pixel
                val f0 = (px / ppf).toInt()
                if (f0 >= hs.size) break
                var v = 0f
                // The frames run from f0 up to the next pixel's first frame, and at least one is
                // read. Below 1 px per frame several frames share a column: at 0.25, pixel 10
                // covers frames 40 to 43 and keeps the loudest.
                for (f in f0 until minOf(hs.size, maxOf(f0 + 1, ((px + 1) / ppf).toInt()))) v = maxOf(v, hs[f])
                paint.color = if (px in start until end) 0xFF2196F3.toInt() else 0xFF9E9E9E.toInt()
                // The line is centred on the pixel and is 1 px longer at each end, so a silent
                // frame still shows a short mark.
                canvas.drawLine(x + 0.5f, mid - v * mid - 1, x + 0.5f, mid + v * mid + 1, paint)
            }
            if (playback >= 0) {
                paint.color = 0xFFFFFFFF.toInt()
                paint.strokeWidth = 2 * density
                canvas.drawLine((playback - offset).toFloat(), 0f, (playback - offset).toFloat(), height.toFloat(), paint)
            }
        }
        listener?.waveformDraw()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // A fling's UP ends here, so no waveformTouchEnd is sent for it.
        if (gestures.onTouchEvent(event)) return true // a fling
        when (event.action) {
            MotionEvent.ACTION_DOWN -> listener?.waveformTouchStart(event.x)
            MotionEvent.ACTION_MOVE -> listener?.waveformTouchMove(event.x)
            MotionEvent.ACTION_UP -> listener?.waveformTouchEnd()
        }
        return true
    }
}
