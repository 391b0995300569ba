/*
 * Opens each job from a two-column tile grid and records from the microphone in its own dialog.
 * The recorder field holds the recording state: null before the first tap, and non-null while a
 * MediaRecorder runs. stopRecording is reached only through the dialog's dismissal. It releases
 * the recorder and removes the once-a-second timer tick that the handler posts. The recording
 * permission is asked for only when its tile is tapped.
 */
package com.tellezo.ringtonecutter.mixer.activities;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tellezo.ringtonecutter.mixer.R;
import com.tellezo.ringtonecutter.mixer.adapters.FunctionAdapter;
import com.tellezo.ringtonecutter.mixer.commonutils.Constant;
import com.tellezo.ringtonecutter.mixer.interfaces.RecyclerItemClick;
import com.tellezo.ringtonecutter.mixer.model.AudioModel;

import java.io.File;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Launcher: six tiles from Constant.getData, each opening its job. Storage is asked for after the
 * disclosure, and the app folders are made once it is granted.
 */
public class MainActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
    Toolbar toolbar;
    RecyclerView recyclerView;
    /**
     * Non-null only between a successful startRecording and stopRecording; a tap on the record
     * button branches on it.
     */
    MediaRecorder recorder;
    /**
     * Each recording gets a fresh path from Constant.getName, and stopRecording passes it to
     * refreshGallery.
     */
    String recordPath;
    /**
     * The start time in wall-clock ms; the timer shows the time since then.
     */
    long recordStart;
    /**
     * Created with the activity on the main thread, so the tick runs where the time text can be
     * set.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // Only onClick is used here; the other item callbacks are empty.
        recyclerView.setAdapter(new FunctionAdapter(this, Constant.getData(this), new RecyclerItemClick() {
            @Override
            public void onClick(int pos) {
                OpenFunction(pos);
            }

            @Override
            public void onMore(int pos) {
            }

            @Override
            public void onMore(AudioModel audioModel) {
            }

            @Override
            public void onSelected(int pos) {
            }

            @Override
            public void onTrim(int pos) {
            }
        }));
        // If the grant is already held, the folders are made at once and no disclosure shows.
        if (EasyPermissions.hasPermissions(this, Constant.perms)) {
            Constant.MakeFirstTimeDirectory();
        } else {
            // The dialog can't be cancelled, so OK, which starts the request, is the only way out.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.disclosure)
                    .setMessage(Constant.DISCLOSURE_DIALOG_DESC)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> methodRequiresStoragePermission())
                    .show();
        }
    }

    /**
     * The tile order is the order of Constant.getData.
     */
    private void OpenFunction(int pos) {
        // Positions outside 0 to 5 do nothing.
        switch (pos) {
            case 0:
                // Cutter and mixer both open SelectAudio and differ only in the PASS extra.
                startActivity(new Intent(this, SelectAudio.class).putExtra(Constant.PASS, Constant.Mp3_Cutter));
                break;
            case 1:
                startActivity(new Intent(this, SelectAudio.class).putExtra(Constant.PASS, Constant.Audio_Mixer));
                break;
            case 2:
                methodRequiresRecordPermission();
                break;
            case 3:
                startActivity(new Intent(this, AllContactsWithRingtones.class));
                break;
            case 4:
                startActivity(new Intent(this, CreatedRingtones.class));
                break;
            case 5:
                SettingsDailog();
                break;
        }
    }

    /**
     * EasyPermissions reruns this when request StoragePermission is granted, and the folders are
     * made then.
     */
    @AfterPermissionGranted(Constant.StoragePermission)
    private void methodRequiresStoragePermission() {
        if (EasyPermissions.hasPermissions(this, Constant.perms)) {
            Constant.MakeFirstTimeDirectory();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.storage_permission), Constant.StoragePermission, Constant.perms);
        }
    }

    /**
     * Rerun on a granted RecordPermission request, so the dialog opens without another tap.
     */
    @AfterPermissionGranted(Constant.RecordPermission)
    private void methodRequiresRecordPermission() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.RECORD_AUDIO)) {
            RecordDailog();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.record_permission), Constant.RecordPermission, Manifest.permission.RECORD_AUDIO);
        }
    }

    /**
     * Start records from the microphone into Record_PATH; Stop saves the file, announces it to the
     * media scanner and closes the dialog. Closing the dialog otherwise also stops and saves.
     */
    private void RecordDailog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_record, null);
        TextView time = view.findViewById(R.id.time);
        TextView record = view.findViewById(R.id.record);
        AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
        // The second tap and any other dismissal all end in stopRecording, which returns early
        // when nothing was started.
        dialog.setOnDismissListener(d -> stopRecording());
        Runnable tick = new Runnable() {
            @Override
            public void run() {
                // Shows the elapsed time and reposts itself every 1000 ms until stopRecording
                // removes it.
                time.setText(Constant.GetTimeNew(System.currentTimeMillis() - recordStart));
                handler.postDelayed(this, 1000);
            }
        };
        record.setOnClickListener(v -> {
            if (recorder == null) {
                // The label and the timer change only when recording really started; after a
                // failure, the next tap tries again.
                if (startRecording()) {
                    record.setText(R.string.record_stop);
                    handler.post(tick);
                }
            } else {
                // Stopping and saving happen in the dismiss listener, not here.
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    private boolean startRecording() {
        // Makes the folder if it is missing; an existing folder is left as is.
        new File(Constant.Record_PATH).mkdirs();
        recordPath = Constant.Record_PATH + File.separator + Constant.getName();
        recorder = new MediaRecorder();
        // MediaRecorder needs this order: source, output format, encoder, output file, prepare,
        // then start.
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(recordPath);
            recorder.prepare();
            recorder.start();
            recordStart = System.currentTimeMillis();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
            Toast.makeText(this, "Oops..!! Something Went Wrong", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    private void stopRecording() {
        // A null token removes every callback on this handler, so the timer stops even when no
        // recording ran.
        handler.removeCallbacksAndMessages(null);
        if (recorder == null)
            return;
        recorder.stop();
        recorder.release();
        recorder = null;
        Constant.refreshGallery(recordPath, this);
        Toast.makeText(this, "Successfully Saved", Toast.LENGTH_SHORT).show();
    }

    private void SettingsDailog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_settings, null);
        AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
        // Each link opens in whatever app handles a view intent; if there is none, the exception
        // is only logged.
        view.findViewById(R.id.privacy_policy).setOnClickListener(v -> OpenUrl(Constant.PRIVACY_POLICY_URL));
        view.findViewById(R.id.terms_of_service).setOnClickListener(v -> OpenUrl(Constant.TERMS_OF_SERVICE_URL));
        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    private void OpenUrl(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Only a permanent denial opens the app-settings dialog.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets EasyPermissions rerun the @AfterPermissionGranted methods.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
