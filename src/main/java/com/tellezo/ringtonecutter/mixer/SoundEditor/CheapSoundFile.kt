package com.tellezo.ringtonecutter.mixer.SoundEditor

import java.io.File

/** An MP3 read frame by frame: each frame's byte offset and gain (loudness), for the waveform and for cutting. */
class CheapSoundFile private constructor(
    private val offsets: IntArray,
    val frameGains: IntArray,
    val sampleRate: Int,
    val samplesPerFrame: Int
) {
    interface ProgressListener {
        /** Returns false to stop reading. */
        fun reportProgress(fractionComplete: Double): Boolean
    }

    val numFrames get() = offsets.size

    /** Byte offset of a frame in the file, -1 when out of range. */
    fun getSeekableFrameOffset(frame: Int) = if (frame in offsets.indices) offsets[frame] else -1

    companion object {
        // Layer III bitrates in kbps: MPEG-1, then MPEG-2 and 2.5
        private val BR1 = intArrayOf(0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320)
        private val BR2 = intArrayOf(0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160)

        /** Parses the MP3 at path; throws if no frame is found. */
        @JvmStatic
        fun create(path: String, listener: ProgressListener): CheapSoundFile {
            val b = File(path).readBytes()
            fun u(i: Int) = b[i].toInt() and 0xFF
            fun bits(bit: Int, n: Int) = (u(bit / 8) shl 16 or (u(bit / 8 + 1) shl 8) or u(bit / 8 + 2)) shr (24 - bit % 8 - n) and (1 shl n) - 1
            val offsets = ArrayList<Int>()
            val gains = ArrayList<Int>()
            var rate = 0
            var spf = 0
            var pos = 0
            // Skip an ID3v2 tag: 10-byte header, syncsafe size, optional footer
            if (b.size > 10 && u(0) == 'I'.code && u(1) == 'D'.code && u(2) == '3'.code)
                pos = 10 + (u(6) shl 21 or (u(7) shl 14) or (u(8) shl 7) or u(9)) + (if (u(5) and 0x10 != 0) 10 else 0)
            while (pos + 4 <= b.size) {
                val h = u(pos) shl 24 or (u(pos + 1) shl 16) or (u(pos + 2) shl 8) or u(pos + 3)
                val ver = h shr 19 and 3 // 3: MPEG-1, 2: MPEG-2, 0: MPEG-2.5
                val br = h shr 12 and 15
                val sr = h shr 10 and 3
                // Needs frame sync, Layer III, a known version, bitrate and sample rate; else resync
                if (h ushr 21 != 0x7FF || ver == 1 || h shr 17 and 3 != 1 || br == 0 || br == 15 || sr == 3) {
                    pos++; continue
                }
                val v1 = ver == 3
                val r = intArrayOf(44100, 48000, 32000)[sr] shr (if (v1) 0 else if (ver == 2) 1 else 2)
                val n = if (v1) 1152 else 576
                val size = n / 8 * (if (v1) BR1 else BR2)[br] * 1000 / r + (h shr 9 and 1)
                if (pos + size > b.size) break
                // A frame counts only where the next frame's sync follows it (or the file ends)
                if (pos + size + 1 < b.size && (u(pos + size) != 0xFF || u(pos + size + 1) < 0xE0)) { pos++; continue }
                if (offsets.isEmpty()) { rate = r; spf = n }
                // Gain: the largest global_gain of the side info's granules and channels that hold any
                // data (an empty one is silence); each gain step is about 1.5 dB
                val ch = if (h shr 6 and 3 == 3) 1 else 2
                val side = (pos + 4 + (if (h shr 16 and 1 == 0) 2 else 0)) * 8 +
                    (if (v1) 9 + (if (ch == 1) 5 else 3) + 4 * ch else 8 + ch)
                var gain = 0
                for (k in 0 until (if (v1) 2 else 1) * ch) {
                    val blk = side + k * (if (v1) 59 else 63)
                    if (bits(blk, 12) > 0) gain = maxOf(gain, bits(blk + 21, 8))
                }
                offsets.add(pos)
                gains.add(gain)
                pos += size
                if (!listener.reportProgress(pos.toDouble() / b.size)) break
            }
            if (offsets.isEmpty()) throw java.io.IOException("No MP3 frames in $path")
            return CheapSoundFile(offsets.toIntArray(), gains.toIntArray(), rate, spf)
        }
    }
}
