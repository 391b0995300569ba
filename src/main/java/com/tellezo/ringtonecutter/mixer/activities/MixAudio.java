/*
 * Lets the user set a volume for each of two audio files received in the launching intent, preview
 * them playing together, and save an ffmpeg mix of them as an MP3. onCreate binds views and
 * listeners, then reads the list and probes each file's length. The shortest/longest choice in
 * fileFormate, the two volumes and the two durations are shared state read by the ffmpeg command,
 * the progress text, the preview seek bar and the timer. Saving runs the name dialog, then
 * SavingAudio, then the MixAudio() command, whose handler reports progress against finalduration
 * and returns to MainActivity on success. Preview runs CallMediaPlayer then playSong, with a
 * one-second Timer moving the sheet's seek bar until completion listeners or dismissal release the
 * players.
 */
package com.tellezo.ringtonecutter.mixer.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.tellezo.ringtonecutter.mixer.R;
import com.tellezo.ringtonecutter.mixer.commonutils.Constant;
import com.tellezo.ringtonecutter.mixer.commonutils.Dialog_Progress;
import com.tellezo.ringtonecutter.mixer.interfaces.CancelTask;
import com.tellezo.ringtonecutter.mixer.model.AudioModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import lombok.SneakyThrows;

public class MixAudio extends AppCompatActivity
{
    private static final String TAG = "MixAudio";
    Toolbar toolbar;
    TextView title,duration,percentage;
    TextView title2,duration2,percentage2;
    /**
     * Created in inIt; within this class they are only stopped in onBackPressed and released in
     * onDestroy, separate from the preview players below.
     */
    public MediaPlayer song1mp;
    public MediaPlayer song2mp;

    SeekBar seekbar,seekbar2;
    RadioButton shortest,longest;
    RadioGroup format;
    /**
     * Either "shortest" or "longest", set by the radio group; passed verbatim as the amix duration
     * value and used to decide which track's length drives the progress total, the preview seek
     * bar and the timer.
     */
    String fileFormate="shortest";
    ArrayList<AudioModel> audiolist;
    ImageView play;
    public String AudioName="";
    FFmpeg fFmpeg;
    Dialog_Progress dialog_progress;
    File myDir;
    /**
     * Preview volumes in the 0..1 range for the two preview players; updated only when the user
     * lets go of a seek bar thumb (progress / 100, so 75 gives 0.75), not on each progress change.
     */
    float song1volume=.5f,song2volume=.5f;
    /**
     * Track lengths in milliseconds read from file metadata in getIntentValue.
     */
    long song1duration,song2duration;
    /**
     * Expected output length in milliseconds chosen in SavingAudio; it is the denominator of the
     * progress percentage, which is skipped while it is 0.
     */
    long finalduration=0;
    long song1time;

    BottomSheetDialog mBottomSheetDialog;
    TextView total_time;
    ImageView fab;
    SeekBar seekBar;
    /**
     * Preview players created lazily in playSong; null means not yet created or already released,
     * and playSong picks its branch from which of the two are null.
     */
    MediaPlayer mediaPlayer,mediaPlayer_second;
    /**
     * Repeating task that drives the preview seek bar; cancelled on pause and in clearMediaPlayer,
     * and replaced by a new Timer on each start.
     */
    Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mix_audio);
        setToolbar();
        // inIt must run before getIntentValue because the latter writes titles, durations and seek
        // bar positions into the views that inIt looks up.
        inIt();
        getIntentValue();
        // mkdir creates only the last level of the path, so the parent folder of
        // Constant.Mixer_PATH has to exist for this to succeed.
        myDir=new File(Constant.Mixer_PATH);
        if(!myDir.exists())
        {
            myDir.mkdir();
        }
    }

    private void getIntentValue()
    {
        if(getIntent()!=null)
        {
            if (getIntent().getParcelableArrayListExtra(Constant.PASSMODEL)!=null)
            {
                // The list is indexed at 0 and 1 throughout the class, so it must hold at least
                // two entries; a shorter list throws IndexOutOfBoundsException here. Entries past
                // the second are never read.
                audiolist=getIntent().getParcelableArrayListExtra(Constant.PASSMODEL);
                Log.d("SIZE",""+audiolist.size());
                title.setText(audiolist.get(0).getName());
                title2.setText(audiolist.get(1).getName());
                duration.setText(Constant.GetTimeNew(audiolist.get(0).getTime()));
                duration2.setText(Constant.GetTimeNew(audiolist.get(1).getTime()));
                // Setting both bars to 100 fires onProgressChanged, which updates the percentage
                // labels, but the preview volumes keep their field values until a bar is dragged
                // and released.
                seekbar.setProgress(100);
                seekbar2.setProgress(100);

                // Durations come from the file metadata rather than AudioModel.getTime, which is
                // used only for the displayed text.
                song1duration = getSongDuration(audiolist.get(0).getPath());
                song2duration = getSongDuration(audiolist.get(1).getPath());
            }
        }

    }

    private void inIt() {

        title=findViewById(R.id.title);
        duration=findViewById(R.id.duration);
        percentage=findViewById(R.id.percentage);

        title2=findViewById(R.id.title2);
        duration2=findViewById(R.id.duration2);
        percentage2=findViewById(R.id.percentage2);

        play=findViewById(R.id.play);
        song1mp =new MediaPlayer();
        song2mp =new MediaPlayer();

        seekbar=findViewById(R.id.seekbar);
        seekbar2=findViewById(R.id.seekbar2);
        shortest=findViewById(R.id.shortest);
        longest=findViewById(R.id.longest);
        format=findViewById(R.id.format);

        // Keeps fileFormate in step with the radio buttons; any other id leaves it unchanged.
        format.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId)
                {
                    case R.id.shortest:
                        fileFormate="shortest";
                        break;
                    case R.id.longest:
                        fileFormate="longest";
                        break;
                }
            }
        });

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the label follows the thumb live; the volume itself is taken in
                // onStopTrackingTouch.
                percentage.setText(String.valueOf(progress));

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Float division scales 0..100 to 0..1 for MediaPlayer.setVolume; it reaches only
                // preview players created after this, since playSong sets their volume once at
                // creation.
                song1volume=(float)  seekBar.getProgress()/100;

            }
        });

        seekbar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                percentage2.setText(String.valueOf(progress));

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                song2volume=(float)  seekBar.getProgress()/100;

            }
        });

        // Opens the preview sheet; any exception thrown while building it is printed and
        // swallowed.
        play.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try {

                    CallMediaPlayer();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    private void setToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("Mix Audio");
        // Home-as-up is off and a custom navigation icon with its own listener routes the tap to
        // onBackPressed, so the toolbar arrow behaves like the system back key, including its
        // player stop.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.save,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Returns true for every item, so any other menu item is consumed with no action.
        if (item.getItemId()==R.id.save)
        {
            // The ffmpeg command reads only entries 0 and 1, so two entries are the minimum to
            // proceed.
            if(audiolist.size()>=2)
            {
                CustumNameDailog();
            }
            else {
                Toast.makeText(this, "Please Select Minimum Two Audio Files.", Toast.LENGTH_SHORT).show();
            }

        }
        return true;
    }

    private void CustumNameDailog()
    {
        // Inflating against the content view with attachToRoot false lets the dialog layout
        // resolve its layout params without being added to the activity.
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View view = LayoutInflater.from(this).inflate(R.layout.save_dialog, viewGroup, false);

        TextView cancel = view.findViewById(R.id.cancel);
        TextView save = view.findViewById(R.id.save);
        TextView textView=view.findViewById(R.id.text_type);
        EditText title = view.findViewById(R.id.filename);
        Spinner type=view.findViewById(R.id.ringtone_type);

        // The shared save layout also has a ringtone-type spinner and its label; both are hidden
        // here, leaving only the file name field.
        type.setVisibility(View.GONE);
        textView.setVisibility(View.GONE);


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        // A transparent window background lets the layout's own background show instead of the
        // default dialog frame.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
        // Pre-fills a suggested name built by Constant.getFilePathofSavedAudio from the output
        // folder and the first track's path; the user may edit it.
        title.setText(Constant.getFilePathofSavedAudio(Constant.Mixer_PATH,audiolist.get(0).getPath(),".mp3"));


        save.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Any non-empty text is accepted; the extension is appended later in SavingAudio.
                if (title.getText().toString().length() > 0)
                {
                    AudioName=title.getText().toString();
                    alertDialog.dismiss();
                    SavingAudio();
                }else {
                    Toast.makeText(MixAudio.this, "Please Enter Valid File Name.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    private void SavingAudio() {

        // The name from the dialog gets ".mp3" here, before any output path is built from it.
        AudioName+=".mp3";

        // Starts loading the ffmpeg binary; its callbacks are empty, so this call neither waits
        // for nor reports the load result.
        InItFF();

        // The progress dialog's cancel callback kills any running ffmpeg process and deletes the
        // output file found via Constant.getConvertedFile_old, if it exists.
        dialog_progress=new Dialog_Progress(MixAudio.this, new CancelTask() {
            @Override
            public void cancelTask(boolean value)
            {
                if (value)
                {
                    if (fFmpeg.isFFmpegCommandRunning())
                    {
                        fFmpeg.killRunningProcesses();
                    }
                    File toDelete=new File(Constant.getConvertedFile_old(String.valueOf(myDir),AudioName).getPath());
                    if (toDelete.exists())
                    {
                        toDelete.delete();
                    }
                }
            }
        });
        dialog_progress.show();
        // Picks the expected output length to match amix's duration mode: longest takes the larger
        // duration, shortest the smaller, and a tie takes song1duration. Example: 120000 and 90000
        // ms give 120000 for longest and 90000 for shortest.
        if(fileFormate.equals("longest"))
        {
            if (song1duration>song2duration)
            {
                finalduration=song1duration;
            }
            else if (song2duration>song1duration)
            {
                finalduration=song2duration;
            }
            else
            {
                finalduration=song1duration;
            }
        }
        else {
            if (song1duration>song2duration)
            {
                finalduration=song2duration;
            }
            else if (song2duration>song1duration)
            {
                finalduration=song1duration;
            }
            else
            {
                finalduration=song1duration;
            }
        }


        fFmpeg = FFmpeg.getInstance(this);
        try
        {
            // A command still running from earlier is killed before the new one starts, and the
            // user is told via a toast.
            if (fFmpeg.isFFmpegCommandRunning())
            {
                fFmpeg.killRunningProcesses();
                fFmpeg = FFmpeg.getInstance(this);
                Toast.makeText(this, "Already Running..!!", Toast.LENGTH_SHORT).show();
            }

            // The argument array is built at this moment, so it uses the current seek bar
            // positions, fileFormate and AudioName.
            fFmpeg.execute(MixAudio(), new FFmpegExecuteResponseHandler()
            {
                @Override
                public void onFailure(String s)
                {
                    dialog_progress.dialogDismiss();
                    Log.e(TAG, "onFailure: " + s.toString());
                    Toast.makeText(MixAudio.this, "Oops..!! Something Went Wrong", Toast.LENGTH_SHORT).show();

                }
                @Override
                public void onSuccess(String s)
                {

                    Log.e(TAG, "onSuccess: "+Constant.getConvertedFile_old(String.valueOf(myDir),AudioName));
                    // Registers the new file with the media store before leaving;
                    // FLAG_ACTIVITY_CLEAR_TOP brings back an existing MainActivity in the task and
                    // closes the activities above it.
                    Constant.refreshGallery(String.valueOf(Constant.getConvertedFile_old(String.valueOf(myDir),AudioName)),
                            MixAudio.this);
                    dialog_progress.dialogDismiss();
                    startActivity(new Intent(MixAudio.this,MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    finish();

                }
                @Override
                public void onProgress(String message)
                {
                    // ffmpeg prints progress lines containing "time=HH:MM:SS.ss"; the lookbehind
                    // captures only the timestamp, and lines without one yield null and are
                    // ignored.
                    Pattern pattern = Pattern.compile("(?<=time=)[\\d:.]*");
                    String value = new Scanner(message).findWithinHorizon(pattern, 0);

                    if (value!=null)
                    {
                        String[] split = value.split(":");
                        if(finalduration!=0)
                        {
                            // Converts the timestamp to milliseconds and divides by finalduration
                            // to get a percentage. Example: time=00:01:30.50 is 90.5 s or 90500
                            // ms; with finalduration 181000 this gives 50.
                            float finalvalue=((Integer.parseInt(split[0])*3600+Integer.parseInt(split[1])*60+Float.parseFloat(split[2])) * 1000 * 100 / finalduration);
                            // The long cast applies before multiplying by 1000, so fractional
                            // seconds are dropped: 90.5 s becomes 90000 ms for the elapsed-time
                            // text.
                            String simpleDate = Constant.getFormateTime((long) (Integer.parseInt(split[0]) * 3600 + Integer.parseInt(split[1]) * 60 + Float.parseFloat(split[2])) * 1000);
                            dialog_progress.setTextOfProgress(Math.round(finalvalue)+" % ("+simpleDate+"/"+Constant.getFormateTime(finalduration)+")");

                        }

                    }
                }
                @Override
                public void onStart()
                {

                }
                @Override
                public void onFinish()
                {


                }
            });

        } catch (FFmpegCommandAlreadyRunningException e)
        {
            e.printStackTrace();
        }

    }

    public void InItFF()
    {
        // Uses this activity as context; SavingAudio fetches the instance again before executing
        // the command.
        fFmpeg = FFmpeg.getInstance(this);
        try {
            fFmpeg.loadBinary(new LoadBinaryResponseHandler()
            {
                @Override
                public void onStart() {
                }
                @Override
                public void onFailure()
                {
                }
                @Override
                public void onSuccess() {
                }
                @Override
                public void onFinish() {
                }
            });
        } catch (FFmpegNotSupportedException e)
        {
        }
    }

    /**
     * Builds the ffmpeg argument list: both files as inputs, the first stream of each scaled by
     * its own volume filter, the two labelled streams fed into amix with duration set to
     * fileFormate, video dropped with -vn, global metadata stripped with -map_metadata -1, and the
     * output path last.
     */
    public  String[] MixAudio()
    {
        String cmd[]={"-i",audiolist.get(0).getPath(),
                "-i",audiolist.get(1).getPath(),
                "-filter_complex","[0:0]volume="+seekbar.getProgress()*.01f*2+
                "[a];[1:0]volume="+seekbar2.getProgress()*.01f*2+"[b];[a][b]amix=inputs=2:duration=" + fileFormate,
                "-vn", "-map_metadata", "-1",
                String.valueOf(Constant.getConvertedFile(String.valueOf(myDir),AudioName)),


        };

        return cmd;
    }

    @SneakyThrows
    public long getSongDuration(String path)
    {
        MediaMetadataRetriever mMetadata = new MediaMetadataRetriever();
        try {
            mMetadata.setDataSource(path);
            return Long.parseLong(mMetadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } finally {
            mMetadata.release();
        }
    }

    @Override
    public void onBackPressed()
    {
        // Both players are stopped when either is playing, then normal back handling finishes the
        // activity.
        if (song1mp.isPlaying() || song2mp.isPlaying())
        {
            song2mp.stop();
            song1mp.stop();
        }
        super.onBackPressed();
    }

    public void CallMediaPlayer()
    {

        // Each call builds a new sheet and overwrites the sheet, label and seek bar fields that
        // playSong, timerTask and the completion listeners use.
        mBottomSheetDialog = new BottomSheetDialog(this);
        View sheetView = this.getLayoutInflater().inflate(R.layout.dialog_mediaplayer, null);
        mBottomSheetDialog.setContentView(sheetView);
        mBottomSheetDialog.show();
        TextView textView=sheetView.findViewById(R.id.textView);
        TextView songname=sheetView.findViewById(R.id.name);
        total_time=sheetView.findViewById(R.id.total_time);
        fab=sheetView.findViewById(R.id.button);
        seekBar=sheetView.findViewById(R.id.seekbar);
        songname.setText(audiolist.get(0).getName()+"&"+audiolist.get(1).getName());
        // Dismissing the sheet, by the user or by a completion listener, releases any preview
        // players and cancels the timer.
        mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

                if(mediaPlayer!=null || mediaPlayer_second!=null || timer!=null)
                {
                    clearMediaPlayer();
                }

            }
        });
        try {

            // On the first call both players are null, so playSong creates, prepares and starts
            // them.
            playSong();

        } catch (Exception e) {
            e.printStackTrace();
        }

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Later taps toggle pause and resume on whichever players still exist.
                playSong();

            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Progress is in milliseconds and is rounded up to whole seconds for the m:ss
                // label. Example: 9200 gives 10 and "0:10"; 65000 gives 65 and "1:05".
                int seconds= (int) Math.ceil(progress/1000f);
                if (seconds < 10) {

                    textView.setText("0:0" + seconds);

                } else if (seconds >= 10 && seconds < 60) {
                    textView.setText("0:" + seconds);

                } else if (seconds >= 60) {
                    int remainder = seconds % 60;
                    if (remainder < 10) {

                        textView.setText(String.valueOf(seconds / 60)+":0" +remainder);

                    } else {

                        textView.setText(String.valueOf(seconds / 60)+":" + remainder);
                    }
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

                textView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // In longest mode only the longer track is seeked, and only while it plays (the
                // first player when song1 is strictly longer, otherwise the second); in shortest
                // mode both are seeked together, only when both exist and both are playing.
                if (fileFormate.equals("longest"))
                {
                    if (song1duration>song2duration)
                    {
                        if(mediaPlayer!=null)
                        {
                            if (mediaPlayer.isPlaying())
                                mediaPlayer.seekTo(seekBar.getProgress());
                        }


                    }
                    else
                    {

                        if(mediaPlayer_second!=null)
                        {
                            if (mediaPlayer_second.isPlaying())

                                mediaPlayer_second.seekTo(seekBar.getProgress());
                        }

                    }

                }
                else
                {
                    if(mediaPlayer!=null && mediaPlayer_second!=null)
                    {
                        if(mediaPlayer.isPlaying() && mediaPlayer_second.isPlaying())
                        {
                            mediaPlayer.seekTo(seekBar.getProgress());
                            mediaPlayer_second.seekTo(seekBar.getProgress());

                        }
                    }
                }

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the preview players and the timer, then the two players created in inIt.
        clearMediaPlayer();
        song1mp.release();
        song2mp.release();
    }

    /**
     * Can be called more than once: each player is nulled after release, so a later call skips it;
     * the timer is cancelled but the field keeps its reference.
     */
    private void clearMediaPlayer() {

        if (mediaPlayer!=null)
        {
            mediaPlayer.release();
            mediaPlayer=null;
        }
        if (timer!=null)
            timer.cancel();
        if (mediaPlayer_second!=null)
        {
            mediaPlayer_second.release();
            mediaPlayer_second=null;
        }

    }

    public void playSong()
    {

        // Four states by nullness: both present toggle together; a single survivor, left after the
        // other finished in longest mode, toggles alone; none present means a fresh start that
        // creates both players.
        if (mediaPlayer!= null && mediaPlayer_second!=null)
        {
            if (mediaPlayer.isPlaying() && mediaPlayer_second.isPlaying())
            {

                mediaPlayer.pause();
                mediaPlayer_second.pause();

                timer.cancel();
                fab.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.play));
            } else {
                mediaPlayer.start();
                mediaPlayer_second.start();
                fab.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.pause));
                // Resuming schedules a new Timer because a cancelled Timer cannot be scheduled
                // again.
                startTimer();
            }
        } else if (mediaPlayer!=null && mediaPlayer_second==null)
        {
            if (mediaPlayer.isPlaying())
            {

                mediaPlayer.pause();
                timer.cancel();
                fab.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.play));
            } else {

                mediaPlayer.start();
                fab.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.pause));
                startTimer();
            }
        }
        else if (mediaPlayer_second!=null && mediaPlayer==null)
        {
            if (mediaPlayer_second.isPlaying())
            {
                mediaPlayer_second.pause();
                timer.cancel();
                fab.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.play));
            } else {

                mediaPlayer_second.start();
                fab.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.pause));
                startTimer();
            }
        }
        else
            {

            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer_second=new MediaPlayer();

                mediaPlayer.setDataSource(audiolist.get(0).getPath());
                mediaPlayer.prepare();
                // Preview volume is fixed here from song1volume and song2volume; seek bar changes
                // made while playing reach only players created later.
                mediaPlayer.setVolume(song1volume, song1volume);
                mediaPlayer.setLooping(false);

                mediaPlayer_second.setDataSource(audiolist.get(1).getPath());
                mediaPlayer_second.prepare();
                mediaPlayer_second.setVolume(song2volume, song2volume);
                mediaPlayer_second.setLooping(false);

                // The seek bar range and total-time label follow the track that sets the mix
                // length, matching finalduration in SavingAudio: the longer in longest mode, the
                // shorter in shortest mode, song 1 on a tie. The range is the metadata duration in
                // ms, while the label uses AudioModel.getTime.
                if (fileFormate.equals("longest"))
                {
                    if (song1duration>song2duration)
                    {

                        seekBar.setMax((int)song1duration);
                        total_time.setText(Constant.GetTimeNew(audiolist.get(0).getTime()));
                    }
                    else if (song1duration<song2duration)
                    {

                        total_time.setText(Constant.GetTimeNew(audiolist.get(1).getTime()));
                        seekBar.setMax((int)song2duration);

                    }
                    else
                        {

                            total_time.setText(Constant.GetTimeNew(audiolist.get(0).getTime()));
                            seekBar.setMax((int) song1duration);

                    }
                }
                else {
                    if (song1duration>song2duration)
                    {

                        total_time.setText(Constant.GetTimeNew(audiolist.get(1).getTime()));
                        seekBar.setMax((int)song2duration);

                    }
                    else if (song1duration<song2duration)
                    {

                        total_time.setText(Constant.GetTimeNew(audiolist.get(0).getTime()));
                        seekBar.setMax((int)song1duration);
                    }
                    else
                        {

                            total_time.setText(Constant.GetTimeNew(audiolist.get(0).getTime()));
                            seekBar.setMax((int) song1duration);

                    }

                }
                fab.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.pause));
                mediaPlayer.start();
                mediaPlayer_second.start();
                startTimer();

                // When the first track ends: shortest mode with song1 shorter releases both
                // players and dismisses the sheet; longest mode with song1 shorter releases only
                // this player so the second plays on; longest mode with song1 longer releases both
                // and dismisses. Equal durations match no branch here.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {


                        if (fileFormate.equals("shortest"))
                        {
                            if (song1duration<song2duration)
                            {
                                if(mediaPlayer!=null)
                                {
                                    player.stop();
                                    player.release();
                                    mediaPlayer=null;
                                }
                                if(mediaPlayer_second!=null)
                                {

                                    mediaPlayer_second.stop();
                                    mediaPlayer_second.release();
                                    mediaPlayer_second=null;
                                }
                                mBottomSheetDialog.dismiss();


                            }

                        }else {

                            if (song1duration<song2duration)
                            {

                                if(mediaPlayer!=null)
                                {
                                    player.stop();
                                    player.release();
                                    mediaPlayer=null;
                                }
                            }
                            else if (song1duration>song2duration)
                            {

                                if(mediaPlayer!=null)
                                {
                                    player.stop();
                                    player.release();
                                    mediaPlayer=null;
                                }
                                if(mediaPlayer_second!=null)
                                {

                                    mediaPlayer_second.stop();
                                    mediaPlayer_second.release();
                                    mediaPlayer_second=null;
                                }
                                mBottomSheetDialog.dismiss();

                            }
                        }

                    }
                });

            } catch (IOException e) {
                e.printStackTrace();
            }

            // The parameter named mediaPlayer shadows the field, so unqualified mediaPlayer in
            // this listener is the second player and MixAudio.this.mediaPlayer is the first.
            mediaPlayer_second.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {

                    // Mirrors the first listener with roles swapped: shortest mode with song1
                    // longer releases both and dismisses; longest mode with song1 longer releases
                    // only the second player; longest mode with song2 longer releases both and
                    // dismisses. Equal durations match no branch.
                    if (fileFormate.equals("shortest"))
                    {
                        if (song1duration>song2duration)
                        {

                            if (mediaPlayer!=null && mediaPlayer.isPlaying())
                            {
                                mediaPlayer.stop();
                                mediaPlayer.release();
                                mediaPlayer_second=null;
                            }
                            if(MixAudio.this.mediaPlayer!=null)
                            {
                                MixAudio.this.mediaPlayer.stop();
                                MixAudio.this.mediaPlayer.release();
                                MixAudio.this.mediaPlayer=null;
                            }
                            mBottomSheetDialog.dismiss();

                        }

                    }else {

                        if (song1duration>song2duration)
                        {

                            if(mediaPlayer!=null)
                            {
                                mediaPlayer.stop();
                                mediaPlayer.release();
                                mediaPlayer_second=null;
                            }
                        }
                        else if (song2duration>song1duration)
                        {

                            if(mediaPlayer!=null)
                            {
                                mediaPlayer.stop();
                                mediaPlayer.release();
                                mediaPlayer_second=null;
                            }
                            if(MixAudio.this.mediaPlayer!=null)
                            {
                                MixAudio.this.mediaPlayer.stop();
                                MixAudio.this.mediaPlayer.release();
                                MixAudio.this.mediaPlayer=null;
                            }
                            mBottomSheetDialog.dismiss();

                        }
                    }
                }
            });

        }


    }

    void startTimer()
    {

        // A fresh Timer per start; the task runs at once and then every 1000 ms on the Timer's own
        // background thread.
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask()
        {
            public void run()
            {
                timerTask();
            }
        }, 0, 1000);
    }

    private void timerTask()
    {
        // Views may be touched only on the UI thread, so each tick posts its work there.
        MixAudio.this.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try {
                    Log.d("Thread","timerTask");
                    // Tracks the same player the seek bar range was set from: in longest mode the
                    // first player when song1 is strictly longer, else the second; in shortest
                    // mode the second when song1 is strictly longer, else the first. The bar moves
                    // only while that player exists and is playing.
                    if (fileFormate.equals("longest"))
                    {
                        if (song1duration>song2duration)
                        {
                            if(mediaPlayer!=null)
                            {
                                if (mediaPlayer.isPlaying())
                                    seekBar.setProgress(mediaPlayer.getCurrentPosition());
                            }


                        }
                        else
                        {

                            if(mediaPlayer_second!=null)
                            {
                                if (mediaPlayer_second.isPlaying())

                                seekBar.setProgress(mediaPlayer_second.getCurrentPosition());
                            }

                        }

                    }
                    else
                    {
                        if (song1duration>song2duration)
                        {

                            if(mediaPlayer_second!=null)
                            {
                                if (mediaPlayer_second.isPlaying())
                                    seekBar.setProgress(mediaPlayer_second.getCurrentPosition());
                            }

                        }
                        else
                        {
                            if(mediaPlayer!=null)
                            {
                                if (mediaPlayer.isPlaying())
                                    seekBar.setProgress(mediaPlayer.getCurrentPosition());
                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
