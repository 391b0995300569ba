/*
 * Plays one AudioModel in a bottom sheet that has a play/pause button, a seekbar and time labels.
 * Each play call builds a new sheet and a new MediaPlayer and stores them in the fields that start
 * and release share. The sheet's dismiss listener calls release, and playback completion or a
 * failed prepare dismisses the sheet, so each of these paths frees the player. While audio plays,
 * a Timer copies the player position to the seekbar once a second on the UI thread.
 */
package com.tellezo.ringtonecutter.mixer.commonutils;

import android.app.Activity;
import android.media.MediaPlayer;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tellezo.ringtonecutter.mixer.R;
import com.tellezo.ringtonecutter.mixer.model.AudioModel;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Bottom-sheet preview player of SelectAudio and CreatedRingtones. It starts playing at once; the
 * button pauses and resumes, the seekbar seeks when the finger lifts, and closing the sheet or the
 * end of the file releases the player.
 */
public class PreviewPlayer {
    Activity activity;
    BottomSheetDialog sheet;
    MediaPlayer mediaPlayer;
    ImageView fab;
    SeekBar seekBar;
    Timer timer;

    public PreviewPlayer(Activity activity) {
        this.activity = activity;
    }

    public void play(AudioModel model) {
        sheet = new BottomSheetDialog(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_mediaplayer, null);
        sheet.setContentView(view);
        TextView hint = view.findViewById(R.id.textView);
        TextView total = view.findViewById(R.id.total_time);
        ((TextView) view.findViewById(R.id.name)).setText(model.getName());
        fab = view.findViewById(R.id.button);
        seekBar = view.findViewById(R.id.seekbar);
        // The listener is set before prepare so that the dismiss in the catch block also releases
        // the half-built player.
        sheet.setOnDismissListener(dialog -> release());
        sheet.show();
        try {
            // prepare is synchronous, so the calling thread waits until the file is ready before
            // the duration is read.
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(model.getPath());
            mediaPlayer.prepare();
            // Completion dismisses the sheet, and the dismiss listener then releases the player.
            mediaPlayer.setOnCompletionListener(player -> sheet.dismiss());
        } catch (Exception e) {
            Toast.makeText(activity, "Oops..!! File Is Not Valid For Audio", Toast.LENGTH_SHORT).show();
            sheet.dismiss();
            return;
        }
        // The bar's range is in milliseconds, so its progress is the player position itself; a
        // 3-second file gives a maximum of 3000.
        seekBar.setMax(mediaPlayer.getDuration());
        total.setText(Constant.getFormateTime(mediaPlayer.getDuration()));
        start();
        fab.setOnClickListener(v -> {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                // A cancelled Timer cannot be scheduled again, which is why start creates a new
                // one on resume.
                timer.cancel();
                fab.setImageResource(R.drawable.play);
            } else {
                start();
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label follows the bar both when the timer moves it and while the finger
                // drags it.
                hint.setText(Constant.getFormateTime(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeking waits until the finger lifts rather than seeking on every step of a
                // drag; the null check covers a drag that ends after release.
                if (mediaPlayer != null)
                    mediaPlayer.seekTo(seekBar.getProgress());
            }
        });
    }

    private void start() {
        mediaPlayer.start();
        fab.setImageResource(R.drawable.pause);
        timer = new Timer();
        // The task runs at once and then every 1000 ms on the Timer's own thread, so the view
        // update is posted to the UI thread.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                activity.runOnUiThread(() -> {
                    // The check is repeated on the UI thread because release may have nulled the
                    // player after the task was posted.
                    if (mediaPlayer != null && mediaPlayer.isPlaying())
                        seekBar.setProgress(mediaPlayer.getCurrentPosition());
                });
            }
        }, 0, 1000);
    }

    /**
     * The player is nulled after release so the seekbar and timer callbacks that still fire see
     * null and do nothing.
     */
    private void release() {
        if (timer != null)
            timer.cancel();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
