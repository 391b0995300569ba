/*
 * Cuts a section out of an audio file with FFmpeg, saves it to Constant.MP3_PATH, registers it
 * with MediaStore and then offers to use it as a ringtone, notification or alarm, or to assign it
 * to a contact. Getintent chooses between two editors. An MP3 longer than 30 seconds gets a
 * waveform editor: CheapSoundFile is parsed on a background thread, and drag, fling, key and zoom
 * input on WaveformView and the two MarkerViews moves pixel positions that updateDisplay animates
 * and draws. Any other file gets a range seekbar whose min and max in milliseconds drive a
 * bottom-sheet MediaPlayer preview. Saving runs SaveDailog, then ApplyCommands and splitCommand_1,
 * then SetTypeByPosition and CheckForType once FFmpeg succeeds.
 */
package com.tellezo.ringtonecutter.mixer.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.tellezo.ringtonecutter.mixer.R;
import com.tellezo.ringtonecutter.mixer.SoundEditor.CheapSoundFile;
import com.tellezo.ringtonecutter.mixer.SoundEditor.MarkerView;
import com.tellezo.ringtonecutter.mixer.SoundEditor.WaveformView;
import com.tellezo.ringtonecutter.mixer.commonutils.Constant;
import com.tellezo.ringtonecutter.mixer.commonutils.Dialog_Progress;
import com.tellezo.ringtonecutter.mixer.commonutils.Pixels;
import com.tellezo.ringtonecutter.mixer.interfaces.CancelTask;
import com.tellezo.ringtonecutter.mixer.views.PlayPauseView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.WRITE_CONTACTS;

/**
 * Receives its own callbacks from the waveform view, both markers, EasyPermissions and the
 * bottom-sheet MediaPlayer's completion, so all editing state lives in the fields below and is
 * read and written from those callbacks.
 */
public class Mp3Cutter extends AppCompatActivity implements MarkerView.MarkerListener, WaveformView.WaveformListener, View.OnClickListener, EasyPermissions.PermissionCallbacks, MediaPlayer.OnCompletionListener {

    private static final String TAG = "DemoWave";
    int mOffset = 0;                 // current scroll offset of the waveform
    int mOffsetGoal = 0;             // offset the waveform scrolls towards
    int mFlingVelocity = 0;          // current speed of fling
    /**
     * Preview window of the waveform player in milliseconds, set by onPlay; mPlayStartOffset is
     * added to mPlayer.getCurrentPosition() because, when only a byte range of the file is loaded,
     * the player's clock starts at zero at the window start.
     */
    int mPlayStartMsec = 0;
    int mPlayStartOffset = 0;
    int mPlayEndMsec = 0;
    /**
     * Last positions written to the start and end labels; -1 forces mTimerRunnable to rewrite them
     * on its next run.
     */
    private int mLastDisplayedStartPos;
    int mLastDisplayedEndPos;
    /**
     * Largest pixel position of the current zoom level, taken from WaveformView.maxPos(); trap and
     * the offset clamps keep every position within 0..mMaxPos.
     */
    private int mMaxPos;
    /**
     * Set by updateDisplay when the visible width plus the offset reaches the view's current level
     * width; while true, waveformDraw stops chasing mOffsetGoal.
     */
    private boolean EdgeReached=false;
    PlayPauseView Play_Pause_View;
    LinearLayout ll1;
    FFmpeg ffmpeg;
    TextView Editor_song_title;
    /**
     * Pixel value of 12dp, the same left margin the zoom methods give the waveform, added to the
     * marker x positions so the markers line up with the drawn waveform.
     */
    private int marginvalue;
    private TextView zoom_in, zoom_out;
    CrystalRangeSeekbar rangeSeekbar;
    FrameLayout frame;
    ImageView reverseCheck;
    TextView tvMin, tvMax, save, cancel;
    TextView remove_text;
    Spinner mTypeSpinner;
    EditText filename;
    private ArrayList<String> mTypeArray;
    AlertDialog dialog;
    String ext;
    /**
     * Range-mode selection in milliseconds; Getintent seeds 30% and 70% of song1time, and the
     * range seekbar listener overwrites both values.
     */
    int min = 0, max;
    /**
     * Whole seconds reported by mPlayer, passed to WaveformView.setParameters on every redraw.
     */
    private int mSoundDuration = 0;
    /**
     * Duration of the input in milliseconds; it picks the editor mode (more than 30 whole
     * seconds), the FFmpeg time source and the progress percentage base.
     */
    long song1time;
    BottomSheetDialog mBottomSheetDialog;
    MediaPlayer mediaPlayer;
    CheapSoundFile.ProgressListener listener;
    private TextView mStartText, mEndText;
    Toolbar toolbar;
    String path = "";
    Dialog_Progress dialog_progress;
    public String AudioName = "";
    private WaveformView mWaveformView;
    private MarkerView mStartMarker;
    private MarkerView mEndMarker;
    private CheapSoundFile mSoundFile;
    private File mFile;
    private String mFilename;
    private Thread mLoadSoundFileThread;
    private Thread mPlayerThread;
    private boolean mLoadingKeepGoing;
    private long mLoadingLastUpdateTime;
    private ProgressDialog mProgressDialog;
    private Handler mHandler, mHandler1;
    private float mDensity;
    private int mMarkerLeftInset;
    private int mMarkerRightInset;
    /**
     * Selection bounds in waveform pixels; -1 until finishOpeningSoundFile calls resetPositions,
     * which selects the whole file.
     */
    private int mStartPos = -1;
    private int mEndPos = -1;
    private boolean mStartVisible;
    private boolean mEndVisible;
    /**
     * True after a marker was nudged by a key, false after key-up or focus; waveformDraw does not
     * animate toward the offset goal while it is set.
     */
    private boolean mKeyDown;
    private int mWidth;
    private int mPreviousSelection;
    private boolean mIsPlaying = false;
    private MediaPlayer mPlayer;
    /**
     * While true, updateDisplay leaves mOffset to the touch handlers and setOffsetGoalNoUpdate
     * ignores new goals.
     */
    private boolean mTouchDragging = false;
    private Float mTouchStart;
    private int mTouchInitialOffset = 0;
    private int mTouchInitialStartPos = 0;
    private int mTouchInitialEndPos = 0;
    private long mWaveformTouchStartMsec;
    /**
     * Contacts permissions that methodRequiresContactsPermission asks for through EasyPermissions
     * before setRings runs.
     */
    String perms[] = {android.Manifest.permission.WRITE_CONTACTS, android.Manifest.permission.READ_CONTACTS};
    /**
     * Which button of the assign dialog was pressed last: 0 for make default, 1 for assign;
     * setRings reads it for the ringtone type.
     */
    int pos=0;
    /**
     * Refreshes each label only when its position changed and the label has no focus, so text
     * being typed is never overwritten; it does not re-post itself, so it runs once per
     * starhandler call.
     */
    private Runnable mTimerRunnable = new Runnable() {
        @Override
        public void run() {
            if (mStartPos != mLastDisplayedStartPos &&
                    !mStartText.hasFocus()) {
                mStartText.setText(getTimeFormat(formatTime(mStartPos)));
                mLastDisplayedStartPos = mStartPos;
            }
            if (mEndPos != mLastDisplayedEndPos &&
                    !mEndText.hasFocus()) {
                mEndText.setText(getTimeFormat(formatTime(mEndPos)));
                mLastDisplayedEndPos = mEndPos;
            }
        }
    };
    /**
     * Toggled by reverseCheck; when true the range-mode preview plays and measures only min..max,
     * when false it plays the whole file.
     */
    boolean isChecked = true;
    /**
     * Range-mode selection in seconds (e.g. min 45000 gives 45.0), used as -ss and -to for short
     * files.
     */
    float mintime = 0, maxtime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Getintent must run after InIt because it configures and reads the views that InIt looks
        // up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mp3_cutter);
        setToolBar();
        InIt();
        Getintent();
        Play_Pause_View.setPlaying(!mIsPlaying);
    }

    /**
     * Looks up the views of both editor modes and wires their listeners; the play button always
     * calls onPlay, which itself decides between the waveform player and the bottom-sheet preview.
     */
    private void InIt() {
        mStartText = findViewById(R.id.starttext);
        mEndText = findViewById(R.id.endtext);
        zoom_in = findViewById(R.id.zoom_in);
        zoom_out = findViewById(R.id.zoom_out);
        Play_Pause_View = findViewById(R.id.Play_Pause_View);
        Editor_song_title = findViewById(R.id.Editor_song_title);
        rangeSeekbar = findViewById(R.id.rangeSeekbar1);
        reverseCheck = findViewById(R.id.reverseCheck);
        frame = findViewById(R.id.frame);
        ll1 = findViewById(R.id.ll1);
        tvMin = findViewById(R.id.textMin1);
        tvMax = findViewById(R.id.textMax1);
        Play_Pause_View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPlay(mStartPos);
            }
        });
        zoom_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                waveformZoomIn();

            }
        });
        zoom_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                waveformZoomOut();


            }
        });
        // Range seekbar callback: stores the thumbs as milliseconds in min and max and as seconds
        // in mintime and maxtime, and mirrors the times into both pairs of labels so either layout
        // shows the same selection.
        rangeSeekbar.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(@NonNull Number minValue, @NonNull Number maxValue) {
                // The thumb values arrive as Number; going through String.valueOf and
                // Integer.parseInt gives int milliseconds, e.g. 45000 becomes mintime 45.0.
                min = Integer.parseInt(String.valueOf(minValue));
                max = Integer.parseInt(String.valueOf(maxValue));
                mintime=(float)min/1000;
                maxtime=(float)max/1000;
                mStartText.setText(Constant.getFormateTime(min));
                tvMin.setText(Constant.getFormateTime(min));
                mEndText.setText(Constant.getFormateTime(max));
                tvMax.setText(Constant.getFormateTime(max));

            }
        });
        // Flips isChecked and swaps the check icon; the new value is read the next time
        // mediaStart, setupTimer or removeSeekbarChange runs.
        reverseCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isChecked) {
                    reverseCheck.setImageDrawable(getResources().getDrawable(R.drawable.check_checked));
                    isChecked = true;
                } else {
                    isChecked = false;
                    reverseCheck.setImageDrawable(getResources().getDrawable(R.drawable.check_unchecked));
                }
            }
        });
    }

    /**
     * Reads the file path from the Constant.PASS_Again extra and resets the waveform player state,
     * then picks the editor: an ".mp3"/".MP3" path longer than 30 whole seconds uses the waveform,
     * anything else the range seekbar. Integer division decides the boundary, e.g. song1time 30999
     * gives 30 and selects range mode, 31000 gives 31 and selects the waveform.
     */
    private void Getintent() {
        if (getIntent() != null) {
            path = getIntent().getStringExtra(Constant.PASS_Again);
            marginvalue=Pixels.INSTANCE.dptopx(this,12);
            mPlayer = null;
            mIsPlaying = false;

            mSoundFile = null;
            mKeyDown = false;

            // mHandler must exist before loadFromFile, whose parse thread posts
            // finishOpeningSoundFile to it, and before any marker callback posts redraws.
            mHandler = new Handler();
            mLoadSoundFileThread = null;
            mPlayerThread = null;

            song1time = Constant.getSongDuration(path);
            if ((path.contains(".mp3") || path.contains(".MP3")) && song1time / 1000 > 30) {
                enableDisableButtons();
                ll1.setVisibility(View.GONE);
                frame.setVisibility(View.VISIBLE);
                if (path == null) {
                    Toast.makeText(this, "Oops..!! File Is Not Valid For Audio", Toast.LENGTH_SHORT).show();
                    onBackPressed();
                } else {
                    mFilename = path;

                    // Title is the part of the path after the last slash, e.g. "/x/y/song.mp3"
                    // shows "song.mp3".
                    Editor_song_title.setText(path.substring(path.lastIndexOf("/") + 1));
                    if (mSoundFile == null) {
                        loadFromFile();
                    } else {
                        mHandler.post(this::finishOpeningSoundFile);
                    }
                }
                // The end label shows the full duration until the waveform loads and
                // mTimerRunnable replaces it.
                mEndText.setText(Constant.getFormateTime((int) song1time));
                try {
                    // Binds the waveform view and markers; the sound file itself is handed to the
                    // view later by finishOpeningSoundFile once the background parse posts back.
                    loadGui();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Applies the initial zoom step and the waveform margins, and copies the
                    // view's start, end, max and offset into the fields.
                    waveformZoomOut();


                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }


                }
            } else {
                // Range mode: the default selection is 30% to 70% of the duration, e.g. 60000 ms
                // gives 18000..42000 ms, shown on the seekbar thumbs and in both label pairs.
                ll1.setVisibility(View.VISIBLE);
                frame.setVisibility(View.GONE);
                Editor_song_title.setText(path.substring(path.lastIndexOf("/") + 1));
                min = (int) (song1time * 0.30);
                max = (int) (song1time * 0.70);
                // Full-duration text that the preview shows as its total time when isChecked is
                // false.
                dialogtime = Constant.GetTimeNew(song1time);
                try {
                    rangeSeekbar.setMaxValue(song1time);
                    rangeSeekbar.setMinStartValue((float) (song1time * 0.30));
                    rangeSeekbar.setMaxStartValue((float) (song1time * 0.70));
                    rangeSeekbar.apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                tvMin.setText(Constant.getFormateTime((int) (song1time * 0.30)));
                tvMax.setText(Constant.getFormateTime((int) (song1time * 0.70)));
                mStartText.setText(Constant.getFormateTime((int) (song1time * 0.30)));
                mEndText.setText(Constant.getFormateTime((int) (song1time * 0.70)));
                Play_Pause_View.toggle();
            }
            // Output extension follows the first match in the order mp3, aac, m4a, wav anywhere in
            // the path, and stays ".mp3" when none matches.
            ext = ".mp3";
            if (path.contains(".mp3") || path.contains(".MP3")) {
                ext = ".mp3";

            } else if (path.contains(".aac") || path.contains(".AAC")) {
                ext = ".aac";

            } else if (path.contains(".m4a") || path.contains(".M4A")) {
                ext = ".m4a";

            } else if (path.contains(".wav") || path.contains(".WAV")) {
                ext = ".wav";

            }
        }
    }


    /**
     * Installs the toolbar as the action bar with the cutter title; its navigation icon behaves
     * like the back button.
     */
    private void setToolBar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(getResources().getString(R.string.mp3_cutter));
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Removes any pending mTimerRunnable so the label refresh is not run twice.
     */
    public void stophandler() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mTimerRunnable);
        }
    }

    /**
     * Cancels a pending label refresh and schedules one 100 ms later, so repeated calls coalesce
     * into a single run.
     */
    public void starhandler() {
        stophandler();
        mHandler.postDelayed(mTimerRunnable, 100);
    }

    /**
     * Turns a seconds string into "mm:ss": "75.40" gives mins 1 and secs 15.4, so "01:15". Whole
     * hours are dropped by the % 3600, e.g. "3725" gives "02:05". An empty string stays empty and
     * an unparsable one becomes "0".
     */
    private String getTimeFormat(String time) {
        try {
            if (!time.isEmpty()) {
                long mins = (long) (Double.parseDouble(time) % 3600 / 60);
                String minutes = "";
                if (mins < 10) {
                    minutes = "0" + String.valueOf(mins);
                } else {
                    minutes = String.valueOf(mins);
                }
                double secs = Double.parseDouble(time) % 60;
                String seconds = "";
                if (secs < 10) {
                    seconds = "0" + (int) secs;
                } else {
                    seconds = String.valueOf((int) secs);
                }
                return minutes + ":" + seconds;
            } else {
                return "";
            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
            return "0";
        }
    }

    /**
     * Converts a pixel position to seconds text through the waveform's own scale; before the view
     * is initialized it returns "", which getTimeFormat keeps empty.
     */
    private String formatTime(int pixels) {
        if (mWaveformView != null && mWaveformView.isInitialized()) {
            return formatDecimal(mWaveformView.pixelsToSeconds(pixels));
        } else {
            return "";
        }
    }

    /**
     * Formats seconds with two rounded decimals: 3.456 gives whole 3 and fraction (45.6 + 0.5) cut
     * to 46, so "3.46"; 1.05 gives "1.05" through the ".0" branch.
     */
    private String formatDecimal(double x) {
        int xWhole = (int) x;
        int xFrac = (int) (100 * (x - xWhole) + 0.5);

        // Rounding can reach 100, e.g. 2.996 gives fraction 100, so the whole part becomes 3 and
        // the fraction 0, printed as "3.00".
        if (xFrac >= 100) {
            xWhole++;
            xFrac -= 100;
            if (xFrac < 10) {
                xFrac *= 10;
            }

        }

        if (xFrac < 10) {

            return xWhole + ".0" + xFrac;
        } else {

            return xWhole + "." + xFrac;
        }
    }

    /**
     * Required by WaveformView.WaveformListener; selections are created through the marker
     * callbacks instead.
     */
    @Override
    public void CreateSelection(double v, double v1) {

    }

    /**
     * Required by View.OnClickListener; each button uses its own anonymous listener set in InIt
     * and the dialogs.
     */
    @Override
    public void onClick(View view) {

    }

    /**
     * Snapshots the touch point and both bounds, because markerTouchMove computes positions from
     * the total drag distance rather than adding up small steps.
     */
    @Override
    public void markerTouchStart(@NotNull MarkerView markerView, float pos) {
        mTouchDragging = true;
        mTouchStart = pos;
        mTouchInitialStartPos = mStartPos;
        mTouchInitialEndPos = mEndPos;

    }

    /**
     * Moves the dragged marker by the distance from the touch start and keeps the two markers at
     * least one start-marker width apart. Example with width 40 and mEndPos 500: dragging the
     * start to 480 gives 480 + 40 >= 500, so it stops at 460.
     */
    @Override
    public void markerTouchMove(@NotNull MarkerView markerView, float pos) {
        float delta = pos - mTouchStart;
        if (markerView == mStartMarker) {
            mStartPos = trap((int) (mTouchInitialStartPos + delta));

            if (mStartPos + mStartMarker.getWidth() >= mEndPos) {
                mStartPos = mEndPos - mStartMarker.getWidth();

            }
        } else {
            // The end marker's lower limit also uses the start marker's width, so both limits
            // describe the same gap.
            mEndPos = trap((int) (mTouchInitialEndPos + delta));
            if (mEndPos < mStartPos + mStartMarker.getWidth()) {
                mEndPos = mStartPos + mStartMarker.getWidth();

            }
        }
        updateDisplay();
    }

    /**
     * Clamps a pixel position to 0..mMaxPos, e.g. -50 gives 0 and mMaxPos + 10 gives mMaxPos.
     */
    private int trap(int pos) {
        if (pos < 0) {
            return 0;
        }
        if (pos > mMaxPos) {
            return mMaxPos;
        }
        return pos;
    }

    /**
     * After a drag the view scrolls so the released marker is centred, and a label refresh is
     * scheduled because the labels are not updated while dragging.
     */
    @Override
    public void markerTouchEnd(@NotNull MarkerView markerView) {
        mTouchDragging = false;
        if (markerView == mStartMarker) {
            setOffsetGoalStart();
        } else {
            setOffsetGoalEnd();
        }
        starhandler();
        Log.d("marker", "markerTouchEnd");

    }

    /**
     * Offset goals centre a position in the visible width, e.g. mStartPos 900 with mWidth 600
     * gives goal 600; setOffsetGoalNoUpdate then clamps it.
     */
    private void setOffsetGoalStart() {
        setOffsetGoal(mStartPos - mWidth / 2);
    }

    private void setOffsetGoalEnd() {
        setOffsetGoal(mEndPos - mWidth / 2);
    }

    /**
     * Stores the clamped goal and redraws; the scroll then eases toward it over later
     * updateDisplay calls.
     */
    public void setOffsetGoal(int offset) {
        setOffsetGoalNoUpdate(offset);
        updateDisplay();
    }

    /**
     * Variants that only store the goal, for callers that redraw later themselves.
     */
    private void setOffsetGoalStartNoUpdate() {
        setOffsetGoalNoUpdate(mStartPos - mWidth / 2);
    }

    private void setOffsetGoalEndNoUpdate() {
        setOffsetGoalNoUpdate(mEndPos - mWidth / 2);
    }

    /**
     * Focusing a marker scrolls it into the centre; the redraw is posted 100 ms later rather than
     * run inside the focus callback.
     */
    @Override
    public void markerFocus(@NotNull MarkerView markerView) {
        mKeyDown = false;
        if (markerView == mStartMarker) {
            setOffsetGoalStartNoUpdate();
        } else {
            setOffsetGoalEndNoUpdate();
        }

        mHandler.postDelayed(new Runnable() {
            public void run() {
                updateDisplay();
            }
        }, 100);
        Log.d("marker", "markerFocus");
    }

    /**
     * Key nudge to the left. Moving the start marker shifts the end by the distance the start
     * really moved after clamping, keeping the selection length: start 100, end 300, velocity 150
     * gives start 0 and end 200. A collapsed end marker carries the start with it.
     */
    @Override
    public void markerLeft(@NotNull MarkerView markerView, int velocity) {
        mKeyDown = true;

        if (markerView == mStartMarker) {
            int saveStart = mStartPos;
            mStartPos = trap(mStartPos - velocity);
            mEndPos = trap(mEndPos - (saveStart - mStartPos));
            setOffsetGoalStart();
        }

        if (markerView == mEndMarker) {
            if (mEndPos == mStartPos) {
                mStartPos = trap(mStartPos - velocity);
                mEndPos = mStartPos;
            } else {
                mEndPos = trap(mEndPos - velocity);
            }

            setOffsetGoalEnd();
        }

        Log.d("marker", "markerLeft");

        updateDisplay();
    }

    /**
     * Key nudge to the right. The start marker drags the end along, and both stop at mMaxPos, so
     * near the end the selection shrinks: start 100, end 300, max 350, velocity 100 gives start
     * 200 and end 350.
     */
    @Override
    public void markerRight(@NotNull MarkerView markerView, int velocity) {

        mKeyDown = true;

        if (markerView == mStartMarker) {
            int saveStart = mStartPos;
            mStartPos += velocity;
            if (mStartPos > mMaxPos)
                mStartPos = mMaxPos;
            mEndPos += (mStartPos - saveStart);
            if (mEndPos > mMaxPos)
                mEndPos = mMaxPos;

            setOffsetGoalStart();
        }

        if (markerView == mEndMarker) {
            mEndPos += velocity;
            if (mEndPos > mMaxPos)
                mEndPos = mMaxPos;
            setOffsetGoalEnd();
        }

        Log.d("marker", "markerRight");

        updateDisplay();

    }

    /**
     * The enter, key-up and draw marker callbacks only log, except markerKeyUp, which ends key
     * mode so scroll animation resumes.
     */
    @Override
    public void markerEnter(@NotNull MarkerView markerView) {
        Log.d("marker", "markerEnter");
    }

    @Override
    public void markerKeyUp() {
        mKeyDown = false;
        Log.d("marker", "markerKeyUp");
        updateDisplay();
    }

    @Override
    public void markerDraw() {
        Log.d("marker", "markerDraw");
    }

    /**
     * Starts a waveform drag: stops any fling and records the start time that waveformTouchEnd
     * uses to tell a tap from a drag.
     */
    @Override
    public void waveformTouchStart(float x) {
        mTouchDragging = true;
        mTouchStart = x;
        mTouchInitialOffset = mOffset;
        mFlingVelocity = 0;
        mWaveformTouchStartMsec = System.currentTimeMillis();
    }

    /**
     * Dragging left increases the offset (start x minus current x), clamped by trap to 0..mMaxPos.
     */
    @Override
    public void waveformTouchMove(float x) {
        mOffset = trap((int) (mTouchInitialOffset + (mTouchStart - x)));
        updateDisplay();
    }

    /**
     * A touch shorter than 300 ms counts as a tap at pixel mTouchStart + mOffset. During playback
     * a tap inside the play window seeks there and a tap outside pauses; when stopped, playback
     * starts from the tapped pixel.
     */
    @Override
    public void waveformTouchEnd() {
        mTouchDragging = false;
        mOffsetGoal = mOffset;
        long elapsedMsec = System.currentTimeMillis() - mWaveformTouchStartMsec;
        if (elapsedMsec < 300) {
            if (mIsPlaying) {
                int seekMsec = mWaveformView.pixelsToMillisecs(
                        (int) (mTouchStart + mOffset));
                if (seekMsec >= mPlayStartMsec &&
                        seekMsec < mPlayEndMsec) {
                    mPlayer.seekTo(seekMsec);
                } else {
                    handlePause();
                }
            } else {
                onPlay((int) (mTouchStart + mOffset));
            }
        }
    }

    /**
     * The fling velocity is negated so a leftward fling scrolls forward; updateDisplay spends and
     * decays it frame by frame.
     */
    @Override
    public void waveformFling(float x) {
        mTouchDragging = false;
        mOffsetGoal = mOffset;
        mFlingVelocity = (int) (-x);
        updateDisplay();
    }


    /**
     * Runs on each waveform draw and keeps animating: updateDisplay invalidates the view, which
     * draws again, so frames keep coming while the offset is still chasing its goal, while
     * playing, or while a fling lasts, and stop once none applies.
     */
    @Override
    public void waveformDraw() {
        if (mWaveformView != null)
            mWidth = mWaveformView.getMeasuredWidth();
        if (mOffsetGoal != mOffset && !mKeyDown && !EdgeReached)
            updateDisplay();
        else if (mIsPlaying) {
            updateDisplay();
        } else if (mFlingVelocity != 0) {
            updateDisplay();
        }
    }

    /**
     * Zooming changes the pixel scale, so start, end, max and offset are re-read from the view
     * afterwards, and the goal is set to the new offset to avoid a scroll animation. The margins
     * (12dp at the sides, 20dp at the bottom) are reapplied when canZoomOut is true.
     */
    @Override
    public void waveformZoomIn() {


        if (mWaveformView.canZoomOut()) {
            marginvalue=Pixels.INSTANCE.dptopx(this,12);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(Pixels.INSTANCE.dptopx(this,12),0, Pixels.INSTANCE.dptopx(this,12), Pixels.INSTANCE.dptopx(this,20));
            mWaveformView.setLayoutParams(layoutParams);

        }
        mWaveformView.zoomIn();
        mStartPos = mWaveformView.getStart();
        mEndPos = mWaveformView.getEnd();
        mMaxPos = mWaveformView.maxPos();
        mOffset = mWaveformView.getOffset();
        mOffsetGoal = mOffset;
        updateDisplay();

    }

    /**
     * Mirror of waveformZoomIn; here the margins are reapplied when the view cannot zoom out
     * further.
     */
    @Override
    public void waveformZoomOut() {


        if (!mWaveformView.canZoomOut()) {
            marginvalue=Pixels.INSTANCE.dptopx(this,12);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(Pixels.INSTANCE.dptopx(this,12), 0, Pixels.INSTANCE.dptopx(this,12), Pixels.INSTANCE.dptopx(this,20));
            mWaveformView.setLayoutParams(layoutParams);

        }

        mWaveformView.zoomOut();
        mStartPos = mWaveformView.getStart();
        mEndPos = mWaveformView.getEnd();
        mMaxPos = mWaveformView.maxPos();
        mOffset = mWaveformView.getOffset();
        mOffsetGoal = mOffset;
        updateDisplay();

    }

    /**
     * Sets up the waveform and markers: the marker insets are 13dp in pixels (13 px at density 1,
     * 39 at density 3), the last displayed positions are reset so the labels refresh, and the
     * markers are made focusable so key events reach markerLeft and markerRight.
     */
    private void loadGui() {

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mDensity = metrics.density;
        mMarkerLeftInset = (int) (13 * mDensity);
        mMarkerRightInset = (int) (13 * mDensity);
        mWaveformView = findViewById(R.id.waveform);
        mWaveformView.setListener(this);
        mMaxPos = 0;
        mLastDisplayedStartPos = -1;
        mLastDisplayedEndPos = -1;
        // Only attaches the sound file if one is already parsed and the view has none; otherwise
        // finishOpeningSoundFile does it and sets mMaxPos.
        if (mSoundFile != null && !mWaveformView.hasSoundFile()) {
            mWaveformView.setSoundFile(mSoundFile);
            mWaveformView.recomputeHeights(mDensity);
            mMaxPos = mWaveformView.maxPos();
        }
        mStartMarker = findViewById(R.id.startmarker);
        mStartMarker.setListener(this);
        mStartMarker.setAlpha(1f);
        mStartMarker.setFocusable(true);
        mStartMarker.setFocusableInTouchMode(true);
        mStartVisible = true;
        mEndMarker = findViewById(R.id.endmarker);
        mEndMarker.setListener(this);
        mEndMarker.setAlpha(1f);
        mEndMarker.setFocusable(true);
        mEndMarker.setFocusableInTouchMode(true);
        mEndVisible = true;
        updateDisplay();
    }

    /**
     * Starts two background threads on mFile: one parses the file into mSoundFile for the waveform
     * while a horizontal progress dialog shows, the other prepares mPlayer for previews. The
     * progress listener updates the dialog at most every 100 ms and returns mLoadingKeepGoing,
     * which the dialog's cancel listener clears.
     */
    private void loadFromFile() {
        mFile = new File(mFilename);
        mLoadingLastUpdateTime = System.currentTimeMillis();
        mLoadingKeepGoing = true;
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setTitle(getString(R.string.edit_loading_text));
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                mLoadingKeepGoing = false;
            }
        });
        mProgressDialog.show();
        listener = new CheapSoundFile.ProgressListener() {
            public boolean reportProgress(double fractionComplete) {
                long now = System.currentTimeMillis();
                // Throttle: with a max of 100 and fraction 0.42, the bar is set to 42, but only
                // when more than 100 ms have passed since the last update.
                if (now - mLoadingLastUpdateTime > 100) {
                    mProgressDialog.setProgress(
                            (int) (mProgressDialog.getMax() * fractionComplete));
                    mLoadingLastUpdateTime = now;
                }
                return mLoadingKeepGoing;
            }
        };
        // The markers become visible only when the loading dialog goes away, which happens on
        // success and on parse failure.
        mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mEndMarker.setVisibility(View.VISIBLE);
                mStartMarker.setVisibility(View.VISIBLE);
            }
        });

        // On a parse exception the dialog is dismissed and the thread returns, leaving the
        // waveform without data. On success the finishing step is posted to mHandler, because
        // views may only be changed on the main thread.
        mLoadSoundFileThread = new Thread() {
            public void run() {
                try {
                    mSoundFile = CheapSoundFile.create(mFile.getAbsolutePath(), listener);
                    Log.e(TAG, "run: !!  " + mFile.getAbsolutePath());
                } catch (Exception e) {
                    mProgressDialog.dismiss();
                    return;
                }
                if (mLoadingKeepGoing) {
                    Runnable runnable = new Runnable() {
                        public void run() {
                            finishOpeningSoundFile();
                        }
                    };
                    mHandler.post(runnable);
                } else {
                    new android.app.AlertDialog.Builder(Mp3Cutter.this)
                            .setTitle(R.string.editor_error)
                            .setMessage(R.string.editor_error_msg)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setNegativeButton(android.R.string.no, null)
                            .setIcon(android.R.drawable.ic_dialog_alert).show();
                }
            }
        };
        mLoadSoundFileThread.start();
        new Thread() {
            public void run() {
                Log.d("PATH", mFile.getPath());
                if (mFile.exists()) {
                    Log.d("EXISTS", " EXISTS");
                } else {
                    Log.d("EXISTS", " NOT");
                }
                // mPlayer is assigned on this thread only once prepared, and onPlay checks it for
                // null. If opening by Uri fails, the file is opened again through a file descriptor.
                try {
                    try {
                        MediaPlayer player = new MediaPlayer();
                        player.setDataSource(Mp3Cutter.this, Uri.fromFile(mFile));
                        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        player.prepare();
                        mPlayer = player;
                    } catch (IOException e) {
                        e.printStackTrace();
                        // This code runs on a background thread, so the toast and dialog are
                        // posted to the UI thread before the descriptor fallback below is tried.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(Mp3Cutter.this, "Please try to change file name", Toast.LENGTH_LONG).show();
                                new android.app.AlertDialog.Builder(Mp3Cutter.this)
                                        .setTitle("Delete entry")
                                        .setMessage("Are you sure you want to delete this entry?")
                                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        })
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .show();
                            }
                        });
                        try (FileInputStream is = new FileInputStream(new File(mFile.getPath()))) {
                            MediaPlayer player = new MediaPlayer();
                            player.setDataSource(is.getFD());
                            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            player.prepare();
                            mPlayer = player;
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                } catch (Exception e) {

                }
            }
        }.start();

    }

    /**
     * Runs on the main thread after a successful parse: hands the sound file to the view, takes
     * the new maximum, resets scrolling and touch state, selects the whole file, dismisses the
     * dialog (which shows the markers) and redraws.
     */
    public void finishOpeningSoundFile() {
        mWaveformView.setSoundFile(mSoundFile);
        mWaveformView.recomputeHeights(mDensity);
        mMaxPos = mWaveformView.maxPos();
        mLastDisplayedStartPos = -1;
        mLastDisplayedEndPos = -1;
        mTouchDragging = false;
        mOffset = 0;
        mOffsetGoal = 0;
        mFlingVelocity = 0;
        resetPositions();
        mProgressDialog.dismiss();
        updateDisplay();
    }

    /**
     * Selects the whole file: start at pixel 0, end at mMaxPos.
     */
    private void resetPositions() {
        mStartPos = 0;
        mEndPos = mMaxPos;
    }

    /**
     * Central redraw step, called from touch, key, zoom and draw callbacks. It moves the playback
     * cursor and pauses at the window end, advances the scroll offset by fling or easing, clamps
     * the offset at the right edge of the zoom level, pushes the selection, offset and duration to
     * the waveform, and places the markers, hiding any marker scrolled off the left edge.
     */
    @SuppressLint("NewApi")
    private void updateDisplay() {

        if (mPlayer != null)
            mSoundDuration = mPlayer.getDuration() / 1000;
        if (mIsPlaying) {
            float now;
            // Absolute playback time is the player position plus the window start when only a byte
            // range is loaded, e.g. a window from 12000 ms at player position 3000 gives 15000 ms;
            // the view then recentres on that pixel.
            if (mPlayer != null)
                now = (float) mPlayer.getCurrentPosition() + mPlayStartOffset;
            else
                now = 0;
            int frames = mWaveformView.millisecsToPixels((int) now);

            mWaveformView.setPlayback(frames);
            setOffsetGoalNoUpdate(frames - mWidth / 2);

            if (now >= mPlayEndMsec) {
                handlePause();
            }
        }
        if (!mTouchDragging) {
            int offsetDelta;

            // A fling moves the offset by velocity/30 per frame and loses 80 of velocity each
            // frame, e.g. 2000 moves 66 pixels and leaves 1920; hitting either end stops it.
            if (mFlingVelocity != 0) {
                offsetDelta = mFlingVelocity / 30;
                if (mFlingVelocity > 80) {
                    mFlingVelocity -= 80;
                } else if (mFlingVelocity < -80) {
                    mFlingVelocity += 80;
                } else {
                    mFlingVelocity = 0;
                }
                mOffset += offsetDelta;
                if (mOffset + mWidth / 2 > mMaxPos) {
                    mOffset = mMaxPos - mWidth / 2;
                    mFlingVelocity = 0;
                }
                if (mOffset < 0) {
                    mOffset = 0;
                    mFlingVelocity = 0;
                }
                mOffsetGoal = mOffset;
            } else {
                // Without a fling the offset eases toward the goal by a tenth of the remaining
                // distance, at least one pixel: 250 pixels away moves 25, 7 pixels away moves 1.
                offsetDelta = mOffsetGoal - mOffset;

                if (offsetDelta > 10)
                    offsetDelta = offsetDelta / 10;
                else if (offsetDelta > 0)
                    offsetDelta = 1;
                else if (offsetDelta < -10)
                    offsetDelta = offsetDelta / 10;
                else if (offsetDelta < 0)
                    offsetDelta = -1;
                else
                    offsetDelta = 0;

                mOffset += offsetDelta;
            }
        }

        if (mWaveformView != null) {
            // When the view reports a nonzero level width, the offset is pulled back so the
            // visible width never passes it, and EdgeReached records whether that happened.
            if (mWaveformView.getcurrentmLevel() != 0) {

                if ((mWaveformView.getMeasuredWidth()) + mOffset >= mWaveformView.getcurrentmLevel()) {
                    mOffset = mWaveformView.getcurrentmLevel() - mWaveformView.getMeasuredWidth();
                    EdgeReached = true;
                } else EdgeReached = false;

            }

        }
        mWaveformView.setParameters(mStartPos, mEndPos, mOffset, mSoundDuration);
        mWaveformView.invalidate();

        // The start marker's left edge is its pixel minus the offset minus the left inset, e.g.
        // start 100, offset 300, inset 39 gives -239; with width 40 that is fully off-screen, so
        // it is made transparent and parked at x 0.
        int startX = mStartPos - mOffset - mMarkerLeftInset;
        if (startX + mStartMarker.getWidth() >= 0) {
            if (!mStartVisible) {
                // Becoming visible again is posted to the handler instead of applied here.
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        mStartVisible = true;
                        mStartMarker.setAlpha(1f);

                    }
                }, 0);
            }
        } else {
            if (mStartVisible) {
                mStartMarker.setAlpha(0f);
                mStartVisible = false;
            }
            startX = 0;
        }
        // The end marker is right-aligned to its position: pixel minus offset minus marker width
        // plus the right inset.
        int endX = mEndPos - mOffset - mEndMarker.getWidth() + mMarkerRightInset;
        if (endX + mEndMarker.getWidth() >= 0) {
            if (!mEndVisible) {
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        mEndVisible = true;
                        mEndMarker.setAlpha(1f);
                    }
                }, 0);
            }
        } else {
            if (mEndVisible) {
                mEndMarker.setAlpha(0f);
                mEndVisible = false;
            }
            endX = 0;
        }



            // Markers sit below the waveform (top margin equals its measured height), shifted by
            // marginvalue to line up with the waveform's own margin.
            FrameLayout.LayoutParams layoutParamsstratmarker=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParamsstratmarker.setMargins(startX+marginvalue, mWaveformView.getMeasuredHeight(), 0, 0);
            mStartMarker.setLayoutParams(layoutParamsstratmarker);

            FrameLayout.LayoutParams layoutParamsendmarker=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Three cases for the end marker: inside the view it is shifted by the margin as usual; if
        // only the margin pushes it past the view width it is pinned at that width; otherwise the
        // raw endX is used.
        if (marginvalue+endX <=mWaveformView.getMeasuredWidth())
        {
            layoutParamsendmarker.setMargins(endX+marginvalue, mWaveformView.getMeasuredHeight(), 0, 0);
        }
        else if (endX<=mWaveformView.getMeasuredWidth())
        {

            layoutParamsendmarker.setMargins( mWaveformView.getMeasuredWidth(), mWaveformView.getMeasuredHeight(), 0, 0);
        }
        else
        {
            layoutParamsendmarker.setMargins(endX, mWaveformView.getMeasuredHeight(), 0, 0);
        }
            mEndMarker.setLayoutParams(layoutParamsendmarker);

        Log.d("marker", "End Display");
    }
    /**
     * Stores a scroll goal unless a touch drag is running, then clamps it so the view centre never
     * passes mMaxPos and the goal is never negative. Example: mMaxPos 1000, mWidth 600, offset 900
     * gives 900 + 300 > 1000, so 700. The lower clamp runs last, so a file narrower than half the
     * view ends at 0.
     */
    private void setOffsetGoalNoUpdate(int offset) {
        if (mTouchDragging) {
            return;
        }
        mOffsetGoal = offset;
        if (mOffsetGoal + mWidth / 2 > mMaxPos)
            mOffsetGoal = mMaxPos - mWidth / 2;
        if (mOffsetGoal < 0)
            mOffsetGoal = 0;
    }

    /**
     * Blocks the calling thread until the given thread finishes; an interruption just ends the
     * wait.
     */
    private void closeThread(Thread thread) {
        if (thread != null && thread.isAlive()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Waits for the waveform parse to finish, then releases the preview and waveform players.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            closeThread(mLoadSoundFileThread);
            // Also dismisses the preview bottom sheet and cancels its timer before the waveform
            // player is released.
            clearMediaPlayer();
            if (mPlayer != null) {
                mPlayer.release();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses the waveform player if it is playing, removes the cursor by passing -1 and toggles
     * the play icon; an IllegalStateException from the player is caught so the state still resets
     * as far as it got.
     */
    private void handlePause() {
        try {
            if (mPlayer != null && mPlayer.isPlaying()) {
                mPlayer.pause();
            }
            if (mWaveformView != null)
                mWaveformView.setPlayback(-1);
            mIsPlaying = false;
            enableDisableButtons();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call toggles Play_Pause_View once on the UI thread, so the icon stays in step only
     * while every start and every pause calls this exactly once.
     */
    private void enableDisableButtons() {
        this.runOnUiThread(new Runnable() {
            public void run() {
                if (mIsPlaying) {
                    Play_Pause_View.toggle();
                } else {
                    Play_Pause_View.toggle();
                }
            }
        });
    }

    /**
     * In waveform mode a press while playing pauses; otherwise it plays from startPosition. The
     * window ends at the selection start if playback begins before the selection, at the file end
     * if it begins after it, and at the selection end if it begins inside it. Range mode opens the
     * bottom-sheet preview instead.
     */
    private void onPlay(int startPosition) {
        if (song1time / 1000 > 30 && (path.contains(".mp3") || path.contains(".MP3"))) {
            if (mIsPlaying) {
                handlePause();
                return;
            }
            if (mPlayer == null) {
                // Not initialized yet
                return;
            }
            try {
                mPlayStartMsec = mWaveformView.pixelsToMillisecs(startPosition);
                if (startPosition < mStartPos) {
                    mPlayEndMsec = mWaveformView.pixelsToMillisecs(mStartPos);
                } else if (startPosition > mEndPos) {
                    mPlayEndMsec = mWaveformView.pixelsToMillisecs(mMaxPos);
                } else {
                    mPlayEndMsec = mWaveformView.pixelsToMillisecs(mEndPos);
                }
                mPlayStartOffset = 0;
                // Milliseconds are converted to frames and then to byte offsets in the file; only
                // that byte range is loaded, so the player's time 0 is the window start and
                // mPlayStartOffset becomes mPlayStartMsec, e.g. a 12000 to 20000 ms window.
                int startFrame = mWaveformView.secondsToFrames(mPlayStartMsec * 0.001);
                int endFrame = mWaveformView.secondsToFrames(mPlayEndMsec * 0.001);
                int startByte = mSoundFile.getSeekableFrameOffset(startFrame);
                int endByte = mSoundFile.getSeekableFrameOffset(endFrame);
                if ((startByte >= 0) && (endByte >= 0)) {
                    try (FileInputStream subsetInputStream = new FileInputStream(
                            mFile.getAbsolutePath())) {
                        mPlayer.reset();
                        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mPlayer.setDataSource(subsetInputStream.getFD(),
                                startByte,
                                endByte - startByte);
                        mPlayer.prepare();
                        mPlayStartOffset = mPlayStartMsec;
                    } catch (Exception e) {
                        // If the byte-range source fails, the whole file is loaded and
                        // mPlayStartOffset is 0, so the seek below jumps to the window start
                        // instead.
                        mPlayer.reset();
                        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        try {
                            mPlayer.setDataSource(mFile.getAbsolutePath());
                            mPlayer.prepare();
                        } catch (IOException ioException) {
                            ioException.printStackTrace();
                        }

                        mPlayStartOffset = 0;
                    }
                }
                // The end of the loaded range or file pauses through the same path as the button.
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer arg0) {
                        handlePause();
                    }
                });
                mIsPlaying = true;
                // Only when the whole file is loaded does playback need a seek; a byte-range
                // source already begins at the window start.
                if (mPlayStartOffset == 0) {
                    mPlayer.seekTo(mPlayStartMsec);
                }
                mPlayer.start();

                updateDisplay();
                enableDisableButtons();
            } catch (Exception e) {

            }
        } else {
            CallMediaPlayer();
        }
    }

    /**
     * Leaving the screen stops the waveform preview; the bottom-sheet player is not touched here.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (mIsPlaying)
            handlePause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save, menu);
        return true;
    }

    /**
     * The save item opens the save dialog; any other item goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;
        switch (item.getItemId()) {
            case R.id.save:
                SaveDailog();
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
        }
        return retVal;

    }

    /**
     * Shows the save dialog with a type spinner and a file name box. The list order must match the
     * Constant.FILE_KIND_* values, because every later step compares
     * mTypeSpinner.getSelectedItemPosition() with them. Ringtone is preselected, each type change
     * rewrites the name and overwrites any edit, and save closes the dialog and starts
     * ApplyCommands.
     */
    private void SaveDailog() {
        mTypeArray = new ArrayList<>();
        mTypeArray.add(getResources().getString(R.string.type_music));
        mTypeArray.add(getResources().getString(R.string.type_alarm));
        mTypeArray.add(getResources().getString(R.string.type_notification));
        mTypeArray.add(getResources().getString(R.string.type_ringtone));
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Mp3Cutter.this);
        View dialogView = getLayoutInflater().inflate(R.layout.save_dialog, null);
        builder.setView(dialogView);
        save = dialogView.findViewById(R.id.save);
        cancel = dialogView.findViewById(R.id.cancel);
        mTypeSpinner = dialogView.findViewById(R.id.ringtone_type);
        filename = dialogView.findViewById(R.id.filename);
        android.support.v7.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ArrayAdapter typeAdapter = new ArrayAdapter(Mp3Cutter.this, android.R.layout.simple_spinner_item, mTypeArray);
        typeAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        mTypeSpinner.setAdapter(typeAdapter);
        mTypeSpinner.setSelection(Constant.FILE_KIND_RINGTONE);
        mPreviousSelection = Constant.FILE_KIND_RINGTONE;
        setFilenameEditBoxFromName(false);
        mTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                setFilenameEditBoxFromName(false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                ApplyCommands();
            }
        });
    }

    /**
     * Builds the FFmpeg arguments: input path, start (-ss), end (-to), "-c copy" so streams are
     * copied without re-encoding, and the output file in myDir named AudioName. Both fields must
     * be set first, as ApplyCommands does. Returns null if building throws.
     */
    private String[] splitCommand_1() {
        try {

            // Long files take the cut times from the start and end labels. Short files use mintime
            // and maxtime; both are positions in seconds, as -ss and -to after -i expect.
            if (song1time / 1000 > 30) {
                Log.e(TAG, "splitCommand_1: !!!!" );
                return new String[]{"-i", path, "-ss", String.valueOf(Constant.convertHMmSsToSeconds(mStartText.getText().toString())),  "-to", String.valueOf(Constant.convertHMmSsToSeconds(mEndText.getText().toString())), "-c", "copy", String.valueOf(Constant.getConvertedFile(String.valueOf(myDir), AudioName))};
            } else {
                Log.e(TAG, "splitCommand_1: @@@@" );

                return new String[]{"-i", path, "-ss", String.valueOf(mintime), "-to", String.valueOf(maxtime), "-c", "copy", String.valueOf(Constant.getConvertedFile(String.valueOf(myDir), AudioName))};
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Output directory, set by ApplyCommands and reused by every later save step to rebuild the
     * output path.
     */
    File myDir;

    /**
     * Creates the output directory (one level), loads the FFmpeg binary, shows a progress dialog
     * whose cancel kills FFmpeg and deletes the partial output, builds AudioName from the typed
     * name plus ext, and runs the cut. On success the file is scanned, registered with MediaStore
     * and the type-specific dialog opens; on failure a toast appears and the dialog closes.
     */
    private void ApplyCommands() {
        myDir = new File(Constant.MP3_PATH);
        if (!myDir.exists()) {
            myDir.mkdir();
        }
        InItFF();
        dialog_progress = new Dialog_Progress(this, new CancelTask() {
            @Override
            public void cancelTask(boolean isTaskCanceled) {
                if (isTaskCanceled) {
                    if (ffmpeg.isFFmpegCommandRunning()) {
                        ffmpeg.killRunningProcesses();
                    }
                    File audio = Constant.getConvertedFile_old(String.valueOf(myDir), AudioName);
                    File audio_delete = new File(audio.getPath());
                    if (audio_delete.exists()) {
                        audio_delete.delete();
                    }
                }

            }
        });
        dialog_progress.show();
        AudioName = Constant.getFileSavedAudio(Constant.MP3_PATH, path, ext, filename.getText().toString());
        AudioName = AudioName + ext;
        Log.e(TAG, "ApplyCommands:DDDDDDD " + AudioName);
        ffmpeg = FFmpeg.getInstance(Mp3Cutter.this);
        try {
            // A command still running is killed before the new one is executed.
            if (ffmpeg.isFFmpegCommandRunning()) {
                ffmpeg.killRunningProcesses();
                ffmpeg = FFmpeg.getInstance(this);
                Toast.makeText(this, "Already Running..!!", Toast.LENGTH_SHORT).show();
            }
            ffmpeg.execute(splitCommand_1(), new FFmpegExecuteResponseHandler() {
                @Override
                public void onSuccess(String s) {

                    Log.e(TAG, "onSuccess: " + s.toString());
                    Toast.makeText(Mp3Cutter.this, "Sucess", Toast.LENGTH_SHORT).show();
                    dialog_progress.dialogDismiss();
                    Constant.refreshGallery(Constant.getConvertedFile_old(String.valueOf(myDir), AudioName).getPath(), Mp3Cutter.this);
                    SetTypeByPosition(Constant.getConvertedFile_old(String.valueOf(myDir), AudioName).getPath());
                    CheckForType();


                }

                @Override
                public void onProgress(String s) {
                    // FFmpeg progress lines carry "time=HH:MM:SS.xx"; the percentage is based on
                    // the whole input length, not the cut length. Example: time=00:01:30.50 with
                    // song1time 180000 gives 90.5 * 1000 * 100 / 180000 = 50.3, shown as "50 %".
                    Pattern timePattern = Pattern.compile("(?<=time=)[\\d:.]*");
                    String timeText = new Scanner(s).findWithinHorizon(timePattern, 0);
                    if (timeText != null) {
                        String[] arr = timeText.split(":");
                        float percent = 0.0f;
                        if (song1time != 0) {
                            percent = (Integer.parseInt(arr[0]) * 3600 + Integer.parseInt(arr[1]) * 60 + Float.parseFloat(arr[2])) * 1000 * 100 / song1time;
                            String timein = Constant.getFormateTime((long) (Integer.parseInt(arr[0]) * 3600 + Integer.parseInt(arr[1]) * 60 + Float.parseFloat(arr[2])) * 1000);
                            dialog_progress.setTextOfProgress(Math.round(percent) + " % (" + timein + "/" + Constant.getFormateTime(song1time) + ")");

                        }
                    }

                }

                @Override
                public void onFailure(String s) {
                    Toast.makeText(Mp3Cutter.this, "Oops..!! Something Went Wrong", Toast.LENGTH_SHORT).show();
                    dialog_progress.dialogDismiss();
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onFinish() {

                }
            });

        } catch (FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatch after a successful save: ringtone opens the make-default/assign dialog,
     * notification or alarm opens the confirm dialog, and any other type goes straight to
     * Constant.MakeDefaultRintone and a gallery refresh.
     */
    private void CheckForType() {
        if (mTypeSpinner.getSelectedItemPosition() == Constant.FILE_KIND_RINGTONE) {
            CallForAssignDialog();
        } else if (mTypeSpinner.getSelectedItemPosition() == Constant.FILE_KIND_NOTIFICATION || mTypeSpinner.getSelectedItemPosition() == Constant.FILE_KIND_ALARM) {
            CallForNotification();
        } else {
            Constant.MakeDefaultRintone(Mp3Cutter.this, String.valueOf(Constant.getConvertedFile_old(String.valueOf(myDir), AudioName)), AudioName, AudioName, 4, false);
            Constant.refreshGallery(String.valueOf(Constant.getConvertedFile_old(String.valueOf(myDir), AudioName)), Mp3Cutter.this);

        }

    }

    /**
     * Registers the saved file with MediaStore. Output of 512 bytes or less is treated as a failed
     * cut: it is deleted and an error dialog shown. The MIME type follows the extension (.m4a,
     * .wav, otherwise audio/mpeg), the IS_* flags follow the chosen type, and any existing row
     * with the same DATA path is deleted first so a re-save does not leave duplicates. The new
     * row's Uri becomes the activity result.
     */
    private void SetTypeByPosition(String outPath) {

        File f = new File(outPath);
        long fileSize = f.length();
        if (fileSize <= 512L) {
            f.delete();
            new android.app.AlertDialog.Builder(Mp3Cutter.this).setTitle("Error").setMessage(R.string.too_small_error).setPositiveButton("Ok", null).setCancelable(false).show();
            return;
        }
        String mimeType = "audio/mpeg";
        String artist = "" + getResources().getText(R.string.app_name);
        if (outPath.endsWith(".m4a")) {
            mimeType = "audio/mp4a-latm";

        } else if (outPath.endsWith(".wav")) {
            mimeType = "audio/wav";

        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, outPath);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, AudioName);
        values.put(MediaStore.MediaColumns.SIZE, fileSize);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.DURATION, Constant.GetlongTime(this, outPath));
        if (mTypeSpinner.getSelectedItemPosition() == Constant.FILE_KIND_MUSIC) {

            values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
            values.put(MediaStore.Audio.Media.IS_ALARM, false);
            values.put(MediaStore.Audio.Media.IS_MUSIC, true);
        } else if (mTypeSpinner.getSelectedItemPosition() == Constant.FILE_KIND_ALARM) {
            values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
            values.put(MediaStore.Audio.Media.IS_ALARM, true);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        } else if (mTypeSpinner.getSelectedItemPosition() == Constant.FILE_KIND_NOTIFICATION) {
            values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
            values.put(MediaStore.Audio.Media.IS_ALARM, false);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        } else if (mTypeSpinner.getSelectedItemPosition() == Constant.FILE_KIND_RINGTONE) {
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
            values.put(MediaStore.Audio.Media.IS_ALARM, false);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        }
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(outPath);
        getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{outPath});
        Uri newUri = this.getContentResolver().insert(uri, values);
        setResult(RESULT_OK, new Intent().setData(newUri));

    }

    /**
     * Confirm dialog for notification or alarm. From Android 6.0 on, setting a default sound needs
     * the write-settings permission: with it the contacts permission is checked next; without it
     * the system settings screen for this package opens and the user must press yes again after
     * returning. Older versions call setRings directly.
     */
    private void CallForNotification() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Mp3Cutter.this);
        View dialogView = getLayoutInflater().inflate(R.layout.save_after_noti_dialog, null);
        builder.setView(dialogView);
        TextView yes, no, contants;
        yes = dialogView.findViewById(R.id.yes);
        no = dialogView.findViewById(R.id.no);
        contants = dialogView.findViewById(R.id.contants);
        dialog = builder.create();
        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        if (mTypeSpinner.getSelectedItemPosition() == Constant.FILE_KIND_ALARM) {
            contants.setText(getResources().getString(R.string.alarm));

        } else {
            contants.setText(getResources().getString(R.string.notification));
        }

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.System.canWrite(Mp3Cutter.this)) {
                        methodRequiresContactsPermission();
                    } else {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                } else {
                    setRings();
                }


            }
        });
    }

    /**
     * Ringtone dialog that cannot be cancelled by back or an outside touch. The cross closes it
     * and calls Constant.MakeDefaultRintone with the last argument false for the chosen type. Make
     * default sets pos 0 and follows the same permission path as the notification dialog. Assign
     * sets pos 1, needs both contacts permissions (request code 101, after which the user presses
     * again) and then opens contact choice through Constant.
     */
    private void CallForAssignDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Mp3Cutter.this);
        View dialogView = getLayoutInflater().inflate(R.layout.save_after_dialog, null);
        builder.setView(dialogView);
        TextView makeDefault, assign, contants;
        makeDefault = dialogView.findViewById(R.id.make_default);
        assign = dialogView.findViewById(R.id.assign);
        contants = dialogView.findViewById(R.id.contants);
        ImageView cross = dialogView.findViewById(R.id.cross);
        dialog = builder.create();
        dialog.show();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((dialog.isShowing())) {
                    dialog.dismiss();
                }
                if (mTypeSpinner.getSelectedItemPosition() == Constant.FILE_KIND_RINGTONE) {
                    Constant.MakeDefaultRintone(Mp3Cutter.this, String.valueOf(Constant.getConvertedFile_old(String.valueOf(myDir), AudioName)), AudioName, AudioName, 0, false);
            } else if (mTypeSpinner.getSelectedItemPosition() == Constant.FILE_KIND_NOTIFICATION) {
                Constant.MakeDefaultRintone(Mp3Cutter.this, String.valueOf(Constant.getConvertedFile_old(String.valueOf(myDir), AudioName)), AudioName, AudioName, Constant.FILE_KIND_NOTIFICATION, false);
            } else {
                    Constant.MakeDefaultRintone(Mp3Cutter.this, String.valueOf(Constant.getConvertedFile_old(String.valueOf(myDir), AudioName)), AudioName, AudioName, Constant.FILE_KIND_ALARM, false);
                }
            }
        });
        makeDefault.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onClick(View view) {
                pos=0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.System.canWrite(Mp3Cutter.this)) {
                        methodRequiresContactsPermission();
                    } else {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                } else {
                    setRings();
                }

            }
        });
        assign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pos=1;
                if (!checkPermission()) {
                    requestPermission();
                } else {
                    dialog.dismiss();
                    String lookupKey = Constant.getContentUriWithAppendId(Mp3Cutter.this, String.valueOf(Constant.getConvertedFile_old(String.valueOf(myDir), AudioName)));
                    // An empty key from Constant.getContentUriWithAppendId means no contact choice
                    // is possible, so only an error toast is shown.
                    if (!lookupKey.isEmpty()) {
                        Constant.callChooseContactActivity(Mp3Cutter.this, String.valueOf(Constant.getConvertedFile_old(String.valueOf(myDir), AudioName)), lookupKey);

                    } else {
                        Toast.makeText(Mp3Cutter.this, getString(R.string.mpCutterError), Toast.LENGTH_SHORT).show();

                    }
                }
            }
        });
    }
    /**
     * True only when both READ_CONTACTS and WRITE_CONTACTS are granted.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(getApplicationContext(), READ_CONTACTS);
        int result1 = ContextCompat.checkSelfPermission(getApplicationContext(), WRITE_CONTACTS);
        return result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED;

    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(Mp3Cutter.this, new String[]{READ_CONTACTS, WRITE_CONTACTS}, 101);
    }

    /**
     * Fills the name box with the saved-file base name from Constant plus the selected type's
     * label, and records that selection.
     */
    private void setFilenameEditBoxFromName(boolean force) {
        int index = mTypeSpinner.getSelectedItemPosition();
        String typeString = mTypeArray.get(index);
        filename.setText(Constant.getFilePathofSavedAudio(Constant.Mp3_Cutter, path, ".mp3") + typeString);
        mPreviousSelection = mTypeSpinner.getSelectedItemPosition();
    }

    /**
     * Asks FFmpeg to load its binary; every callback is empty, and an unsupported device only ends
     * in the caught exception.
     */
    public void InItFF() {
        ffmpeg = FFmpeg.getInstance(Mp3Cutter.this);
        try {
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onStart() {
                }

                @Override
                public void onFailure() {
                }

                @Override
                public void onSuccess() {
                }

                @Override
                public void onFinish() {
                }
            });
        } catch (FFmpegNotSupportedException e) {
            // FFmpeg is not supported on this device; ignored
        }
    }

    /**
     * EasyPermissions calls this method again through the annotation once the request with code
     * Constant.Contactpermission1 is granted, so setRings runs after the grant without another
     * press.
     */
    @AfterPermissionGranted(Constant.Contactpermission1)
    private void methodRequiresContactsPermission() {

        if (EasyPermissions.hasPermissions(Mp3Cutter.this, perms)) {
            setRings();
        } else {
            EasyPermissions.requestPermissions(Mp3Cutter.this, getString(R.string.contacts_permission), Constant.Contactpermission1, perms);
        }
    }

    /**
     * Applies the saved file by type: ringtone with pos 0 calls Constant.MakeDefaultRintone,
     * ringtone with pos 1 opens SelectContact_Ringtone with mFilename, and notification or alarm
     * call Constant.MakeDefaultRintone with their kind; the open dialog is dismissed in each case.
     */
    private void setRings() {
        if (mTypeSpinner.getSelectedItemPosition() == Constant.FILE_KIND_RINGTONE) {
            if (pos==0) {
               try {
                    Constant.MakeDefaultRintone(Mp3Cutter.this, String.valueOf(Constant.getConvertedFile_old(String.valueOf(myDir), AudioName)), AudioName, AudioName, 0, true);
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                dialog.dismiss();
                Intent intent = new Intent(Mp3Cutter.this, SelectContact_Ringtone.class);
                intent.putExtra(Constant.FILENAME, mFilename);
                startActivity(intent);

            }
        } else if (mTypeSpinner.getSelectedItemPosition() == Constant.FILE_KIND_NOTIFICATION) {
            Constant.MakeDefaultRintone(Mp3Cutter.this, String.valueOf(Constant.getConvertedFile_old(String.valueOf(myDir), AudioName)), AudioName, AudioName, Constant.FILE_KIND_NOTIFICATION, true);
            dialog.dismiss();
        } else {
            Constant.MakeDefaultRintone(Mp3Cutter.this, String.valueOf(Constant.getConvertedFile_old(String.valueOf(myDir), AudioName)), AudioName, AudioName, Constant.FILE_KIND_ALARM, true);
            dialog.dismiss();
        }
    }

    /**
     * Left empty because the annotated method is re-run by EasyPermissions after a grant.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) { }


    /**
     * Either a permanent denial or any denial of the field perms leads to the app settings dialog,
     * where the user can grant the permissions by hand.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        if (EasyPermissions.somePermissionPermanentlyDenied(Mp3Cutter.this, perms)) {
            new AppSettingsDialog.Builder(Mp3Cutter.this).build().show();
        } else if (EasyPermissions.somePermissionDenied(this, this.perms)){
            new AppSettingsDialog.Builder(Mp3Cutter.this).build().show();
        }
    }

    /**
     * Forwards results to EasyPermissions, which calls the granted and denied callbacks and the
     * annotated method.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, Mp3Cutter.this);

    }

 /**
  * Range-mode preview in a bottom sheet: playback starts at once, the button toggles pause and
  * resume, dragging the seekbar shows the time hint and releasing it seeks. Dismissing the sheet
  * releases the player and stops the timer.
  */
 public void CallMediaPlayer() {
        mBottomSheetDialog = new BottomSheetDialog(Mp3Cutter.this);
        View sheetView = getLayoutInflater().inflate(R.layout.dialog_mediaplayer, null);
        mBottomSheetDialog.setContentView(sheetView);
        mBottomSheetDialog.show();
        TextView seekBarHint=sheetView.findViewById(R.id.textView);
       TextView seekBarTitle = sheetView.findViewById(R.id.name);
        total_time = sheetView.findViewById(R.id.total_time);
        fab = sheetView.findViewById(R.id.button);
        mediaseekbar = sheetView.findViewById(R.id.seekbar);

        seekBarTitle.setText(path.substring(path.lastIndexOf("/") + 1));
        mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (mediaPlayer != null) {
                    clearMediaPlayer();
                }
            }
        });
        try {
            playSong();
        } catch (Exception e) {
            e.printStackTrace();
        }
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playSong();
            }
        });

        mediaseekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                seekBarHint.setVisibility(View.VISIBLE);
              seekBarHint.setText(Constant.getFormateTime(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seekBarHint.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mediaPlayer != null)
                    removeSeekbarChange(seekBar.getProgress());
            }
        });
    }

    /**
     * Stops and releases the preview player, closes the sheet and stops the timer. mediaPlayer is
     * set to null before dismissing, so the dismiss listener calling back into this method finds
     * nothing left to release.
     */
    private void clearMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (mBottomSheetDialog != null && mBottomSheetDialog.isShowing()) {
            mBottomSheetDialog.dismiss();
        }
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Bottom-sheet preview views and state: the play button, the progress seekbar, the total time
     * label, the full-duration text used when isChecked is false, and the one-second timer that
     * moves the seekbar.
     */
    ImageView fab;
    SeekBar mediaseekbar;
    TextView total_time;
    String dialogtime;
    Timer timer;

    /**
     * The first call creates the player on path at half volume with completion wired to
     * onCompletion and starts it through mediaStart; later calls toggle pause and resume,
     * cancelling or restarting the timer to match. Any exception is swallowed, leaving the sheet
     * without sound.
     */
    public void playSong() {

        try {
            if (mediaPlayer != null) { // player already created, toggle pause/resume
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    fab.setImageDrawable(ContextCompat.getDrawable(Mp3Cutter.this, R.drawable.play));
                    timer.cancel();
                } else {
                    mediaPlayer.start();
                    startTimer();
                    fab.setImageDrawable(ContextCompat.getDrawable(Mp3Cutter.this, R.drawable.pause));
                }
            } else {
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                }
                fab.setImageDrawable(ContextCompat.getDrawable(Mp3Cutter.this, R.drawable.pause));

                mediaPlayer.setDataSource(path);
                mediaPlayer.prepare();
                mediaPlayer.setVolume(0.5f, 0.5f);
                mediaPlayer.setLooping(false);
                mediaPlayer.setOnCompletionListener(this);
                mediaStart();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Sets the seekbar scale and start point, then starts the timer and playback. With isChecked
     * and min > 0 the bar spans the selection and playback seeks to min: song 60000, min 18000,
     * max 42000 gives a 24000 ms bar starting at 18000. With min 0 and max below the song length
     * it spans 0..max. Unchecked, it spans the whole song.
     */
    private void mediaStart() {
        if (isChecked) {
            if (min != 0) {
                if (max != song1time) {
                    setSeekbarMax(max - min);
                    total_time.setText(Constant.getFormateTime(max - min));
                    if (mediaPlayer != null) {
                        mediaPlayer.seekTo(min);
                    }

                } else {
                    setSeekbarMax((int) (song1time - min));
                    total_time.setText(Constant.getFormateTime(song1time - min));
                    if (mediaPlayer != null) {
                        mediaPlayer.seekTo(min);
                    }

                }

            } else {
                if (max != song1time) {

                    setSeekbarMax(max);
                    total_time.setText(Constant.getFormateTime(max));

                } else {

                    if (min != 0) {
                        if (max == song1time) {
                            setSeekbarMax((int) (song1time - min));
                            total_time.setText(Constant.getFormateTime(song1time - min));
                            if (mediaPlayer != null) {
                                mediaPlayer.seekTo(min);
                            }

                        } else {
                            setSeekbarMax((int) (song1time));
                            total_time.setText(Constant.getFormateTime(song1time));
                        }
                    } else {
                        setSeekbarMax((int) (song1time));
                        total_time.setText(Constant.getFormateTime(song1time));
                    }

                }

            }
        } else {
            setSeekbarMax((int) song1time);
            total_time.setText(dialogtime);
        }
        startTimer();
        mediaPlayer.start();
    }

    /**
     * Each call makes a new Timer that ticks immediately and then every 1000 ms on its own thread.
     */
    void startTimer() {
        this.timer = new Timer();
        this.timer.scheduleAtFixedRate(new TimerTask() {


            @Override
            public void run() {
                Mp3Cutter.this.timerTask();
            }
        }, 0, 1000);
    }

    /**
     * Forwards each tick to the UI thread, where the seekbar and player are touched, and only
     * while the player exists and is playing.
     */
    private void timerTask() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        setupTimer();
                    }
                }

            }
        });
    }

    /**
     * Shows the position relative to the selection start, e.g. min 18000 at position 20500 gives
     * progress 2500. When max is below the song length the preview is closed once the position
     * passes max; with one-second ticks it can overrun max by up to a second.
     */
    private void setupTimer() {
        if (isChecked) {
            if (min != 0) {
                if (max != song1time) {
                    if (mediaPlayer.getCurrentPosition() > max) {
                        clearMediaPlayer();
                        return;
                    } else {
                        mediaseekbar.setProgress(mediaPlayer.getCurrentPosition() - min);

                    }
                } else {
                    mediaseekbar.setProgress(mediaPlayer.getCurrentPosition() - min);

                }

            } else {
                if (max != song1time) {
                    if (mediaPlayer.getCurrentPosition() > max) {
                        clearMediaPlayer();
                        return;
                    } else {
                        mediaseekbar.setProgress(mediaPlayer.getCurrentPosition());

                    }

                } else {

                    if (min != 0) {
                        if (max == song1time) {
                            mediaseekbar.setProgress(mediaPlayer.getCurrentPosition() - min);

                        } else {
                            mediaseekbar.setProgress(mediaPlayer.getCurrentPosition());
                        }
                    } else {
                        mediaseekbar.setProgress(mediaPlayer.getCurrentPosition());

                    }

                }

            }
        } else {

            mediaseekbar.setProgress(mediaPlayer.getCurrentPosition());
        }
    }

    /**
     * Inverse of setupTimer: maps seekbar progress back to a player position by adding min where
     * the bar is relative, e.g. progress 2500 with min 18000 seeks to 20500. Seeks happen only
     * while playing.
     */
    void removeSeekbarChange(int progress) {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            if (isChecked) {
                if (min != 0) {
                    if (max != song1time) {
                        mediaPlayer.seekTo(progress+ min);
                    } else {
                        mediaPlayer.seekTo(progress + min);

                    }

                } else {
                    if (max != song1time) {
                        mediaPlayer.seekTo(progress);
                    } else {

                        if (min != 0) {
                            if (max == song1time) {
                                mediaPlayer.seekTo(progress + min);

                            } else {
                                mediaPlayer.seekTo(progress);
                            }
                        } else {
                            mediaPlayer.seekTo(progress);

                        }

                    }

                }
            } else {

                mediaPlayer.seekTo(progress);
            }
        }
    }

    /**
     * The end of the preview closes the sheet and releases the player.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        clearMediaPlayer();

    }

    /**
     * Bottom-sheet seekbar range in milliseconds, as computed by mediaStart.
     */
    public void setSeekbarMax(int maxDur) {
        mediaseekbar.setMax(maxDur);
    }

}
