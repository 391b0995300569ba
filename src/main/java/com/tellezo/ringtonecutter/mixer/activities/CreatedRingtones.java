/*
 * Shows three tabs of created files and acts on one item at a time. Dailog_More stores the chosen
 * AudioModel in a field and routes all ten dialog buttons to onClick. Every later action reads
 * that stored item, including actions finished after a permission grant or a second dialog.
 * Default-tone actions go through Constant.MakeDefaultRintone once the write-settings grant
 * exists. Contact assignment waits on the contacts permissions through EasyPermissions, and
 * deletion is handed to the static refrence of the tab named in CheckFragment.
 */
package com.tellezo.ringtonecutter.mixer.activities;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.tellezo.ringtonecutter.mixer.R;
import com.tellezo.ringtonecutter.mixer.commonutils.Constant;
import com.tellezo.ringtonecutter.mixer.commonutils.PreviewPlayer;
import com.tellezo.ringtonecutter.mixer.fragment.AudioMixerFragment;
import com.tellezo.ringtonecutter.mixer.fragment.Mp3CutterFragment;
import com.tellezo.ringtonecutter.mixer.fragment.RecordAudioFragment;
import com.tellezo.ringtonecutter.mixer.model.AudioModel;

import java.io.File;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * The files the app made, one tab per folder. Each tab opens the "more" dialog through
 * Dailog_More after naming itself in CheckFragment, so a delete reaches that tab's list.
 */
public class CreatedRingtones extends AppCompatActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {
    /**
     * ConformDelete matches only "Mp3CutterFragment" and "AudioMixerFragment"; any other value,
     * including the initial empty string, sends the delete to RecordAudioFragment.
     */
    public String CheckFragment = "";
    /**
     * Both contacts permissions must be held before the contact chooser opens.
     */
    String[] perms = {Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS};
    /**
     * Set just before CheckSetting to pick the tone kind. "ringtone" and "notification" are
     * matched, and anything else means alarm.
     */
    String check_type = "";
    Toolbar toolbar;
    PreviewPlayer previewPlayer;
    /**
     * Stays set after the dialog closes, until the next Dailog_More replaces it.
     */
    AudioModel audioModel;
    /**
     * The more dialog, which onClick dismisses before each action.
     */
    AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabs);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back));
        // The back arrow acts like the system back button.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        previewPlayer = new PreviewPlayer(this);
        final int[] titles = {R.string.mp3_cutter, R.string.audio_mixer, R.string.record_audio};
        ViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Positions follow the titles array, and getCount limits them to 0, 1 and 2.
                return position == 0 ? new Mp3CutterFragment() : position == 1 ? new AudioMixerFragment() : new RecordAudioFragment();
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(titles[position]);
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }

    public void CallMediaPlayer(AudioModel audioModel) {
        // Plays through the single PreviewPlayer created in onCreate.
        previewPlayer.play(audioModel);
    }

    public void Dailog_More(AudioModel audioModel) {
        this.audioModel = audioModel;
        View view = getLayoutInflater().inflate(R.layout.dialog_more, null);
        ((TextView) view.findViewById(R.id.title)).setText(audioModel.getName());
        // One listener serves all the buttons, and onClick tells them apart by id.
        for (int id : new int[]{R.id.info, R.id.listen, R.id.cut, R.id.ringotne, R.id.notification, R.id.alarm, R.id.contact, R.id.type, R.id.delete, R.id.share})
            view.findViewById(id).setOnClickListener(this);
        dialog = new AlertDialog.Builder(this).setView(view).create();
        dialog.show();
        // Clearing the window background after show leaves only the inflated layout visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public void onClick(View v) {
        // The dialog is closed before any action runs; an id not in the switch only closes it.
        dialog.dismiss();
        switch (v.getId()) {
            case R.id.info:
                details();
                break;
            case R.id.listen:
                CallMediaPlayer(audioModel);
                break;
            case R.id.cut:
                // The cutter gets the file path under PASS_Again; CLEAR_TOP closes any activities
                // above an existing Mp3Cutter in this task.
                startActivity(new Intent(this, Mp3Cutter.class).putExtra(Constant.PASS_Again, audioModel.getPath()).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.ringotne:
                check_type = "ringtone";
                CheckSetting();
                break;
            case R.id.notification:
                check_type = "notification";
                CheckSetting();
                break;
            case R.id.alarm:
                check_type = "alarm";
                CheckSetting();
                break;
            case R.id.contact:
                ContactPermission();
                break;
            case R.id.type:
                TypeDailog();
                break;
            case R.id.delete:
                ConformDelete();
                break;
            case R.id.share:
                shareFile();
                break;
        }
    }

    private void details() {
        View view = getLayoutInflater().inflate(R.layout.dialog_details, null);
        ((TextView) view.findViewById(R.id.title)).setText(audioModel.getName());
        ((TextView) view.findViewById(R.id.duration)).setText(Constant.GetTimeNew(audioModel.getTime()));
        ((TextView) view.findViewById(R.id.size)).setText(Constant.getFileSize(audioModel.getSize()));
        ((TextView) view.findViewById(R.id.Path)).setText(audioModel.getPath());
        AlertDialog details = new AlertDialog.Builder(this).setView(view).create();
        view.findViewById(R.id.cross).setOnClickListener(v -> details.dismiss());
        details.show();
        details.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * Setting a default tone needs the write-settings grant; without it the system screen opens
     * and the user picks the action again.
     */
    private void CheckSetting() {
        // Below Android 6.0 no separate grant is needed; from 6.0 on, canWrite must be true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(this)) {
            // ringtone maps to 0, and notification and alarm map to their Constant kinds. The
            // final true is passed here where TypeDailog passes false.
            int type = check_type.equals("ringtone") ? 0 : check_type.equals("notification") ? Constant.FILE_KIND_NOTIFICATION : Constant.FILE_KIND_ALARM;
            Constant.MakeDefaultRintone(this, audioModel.getPath(), audioModel.getName(), audioModel.getTitle_inCreation(), type, true);
        } else {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            // The package: URI opens the write-settings screen for this app only.
            intent.setData(Uri.parse("package:" + getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * EasyPermissions calls this again when request Contactpermission is granted, so the contact
     * chooser opens without another tap.
     */
    @AfterPermissionGranted(Constant.Contactpermission)
    private void ContactPermission() {
        if (EasyPermissions.hasPermissions(this, perms)) {
            Constant.callChooseContactActivity(this, audioModel.getPath(), audioModel.getUri());
        } else {
            // Shows the contacts rationale, then the system request under code Contactpermission.
            EasyPermissions.requestPermissions(this, getString(R.string.contacts_permission), Constant.Contactpermission, perms);
        }
    }

    /**
     * Music only confirms; alarm, notification and ringtone flag the MediaStore row with types 1,
     * 2 and 0, as GalleryFragment does.
     */
    private void TypeDailog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_type, null);
        ((TextView) view.findViewById(R.id.title)).setText(audioModel.getName());
        RadioGroup radio_group = view.findViewById(R.id.radio_group);
        AlertDialog typeDialog = new AlertDialog.Builder(this).setView(view).create();
        view.findViewById(R.id.save).setOnClickListener(v -> {
            typeDialog.dismiss();
            // The id is -1 when nothing is checked, which falls through to type 0, the same as
            // ringtone.
            int checked = radio_group.getCheckedRadioButtonId();
            if (checked == R.id.radio_music) {
                // Music changes nothing and only shows a toast.
                Toast.makeText(this, "Success", Toast.LENGTH_SHORT).show();
            } else {
                int type = checked == R.id.radio_alarm ? Constant.FILE_KIND_ALARM : checked == R.id.radio_notification ? Constant.FILE_KIND_NOTIFICATION : 0;
                Constant.MakeDefaultRintone(this, audioModel.getPath(), audioModel.getName(), audioModel.getTitle_inCreation(), type, false);
            }
        });
        view.findViewById(R.id.cancel).setOnClickListener(v -> typeDialog.dismiss());
        typeDialog.show();
        typeDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    private void ConformDelete() {
        View view = getLayoutInflater().inflate(R.layout.dialog_delete, null);
        AlertDialog deleteDialog = new AlertDialog.Builder(this).setView(view).create();
        view.findViewById(R.id.ok).setOnClickListener(v -> {
            deleteDialog.dismiss();
            // Deletion goes through the tab's static refrence, chosen by the name in
            // CheckFragment.
            if (CheckFragment.equals("Mp3CutterFragment")) {
                Mp3CutterFragment.refrence.removeposition(audioModel);
            } else if (CheckFragment.equals("AudioMixerFragment")) {
                AudioMixerFragment.refrence.removeposition(audioModel);
            } else {
                RecordAudioFragment.refrence.removeposition(audioModel);
            }
        });
        // Cancel closes the dialog without deleting.
        view.findViewById(R.id.cancel).setOnClickListener(v -> deleteDialog.dismiss());
        deleteDialog.show();
        deleteDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    private void shareFile() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("*/*");
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // getUriForFile needs a provider declared with this authority whose paths cover the file,
        // and throws IllegalArgumentException otherwise. The read grant lets the receiving app
        // open the content URI.
        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this,
                "com.tellezo.ringtonecutter.mixer.provider", new File(audioModel.getPath())));
        try {
            // With no app to receive the share, the exception is logged and nothing is shown.
            startActivity(Intent.createChooser(share, "Share File "));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * A granted contacts request is handled by the annotated ContactPermission instead.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Only a permanent denial opens the app-settings dialog; other denials do nothing.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets EasyPermissions call the callbacks above and rerun the
        // @AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
