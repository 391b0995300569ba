/*
 * Lists the device's audio files from the MediaStore in a RecyclerView and offers actions on each
 * file. onActivityCreated binds the adapter to tempAudioList and starts AsyncTaskRunner, which
 * scans the MediaStore on a background thread and appends the results on the main thread. Row taps
 * go to the host SelectAudio activity (play, select, trim). The "more" tap opens an options dialog
 * whose clicks reach onClick, which sets ringtones, assigns to contacts, opens the type, details
 * or delete dialogs, or starts the cutter. Dailog_More sets audioModel and position, and every
 * action reads them; the dialog field is reused by each dialog in turn. The search menu filters
 * rows by name into tempArrayList and swaps that list into the adapter.
 */
package com.tellezo.ringtonecutter.mixer.fragment;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.tellezo.ringtonecutter.mixer.R;
import com.tellezo.ringtonecutter.mixer.activities.Mp3Cutter;
import com.tellezo.ringtonecutter.mixer.activities.SelectAudio;
import com.tellezo.ringtonecutter.mixer.adapters.GalleryAdapter;
import com.tellezo.ringtonecutter.mixer.commonutils.Constant;
import com.tellezo.ringtonecutter.mixer.interfaces.RecyclerItemClick;
import com.tellezo.ringtonecutter.mixer.model.AudioModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class GalleryFragment extends Fragment implements View.OnClickListener, EasyPermissions.PermissionCallbacks {


    /**
     * Shown while AsyncTaskRunner scans and hidden when it finishes, whether or not the scan
     * worked.
     */
    public ProgressBar progressBar;
    /**
     * Matches for the current non-empty search, rebuilt on every query change.
     */
    List<AudioModel> tempArrayList;
    /**
     * Static, so it is shared by every instance; true while a non-empty query filters the list,
     * and reset to false by setAdapter.
     */
    public static boolean filterFlag;
    public View view;
    /**
     * Both contacts permissions are checked together before the contact chooser opens, and are
     * requested under Constant.Contactpermission.
     */
    String[] perms = {android.Manifest.permission.WRITE_CONTACTS, android.Manifest.permission.READ_CONTACTS};
    /**
     * The last non-empty query, or "" when not filtering; filterByAll matches names against it.
     */
    String filterByText = "";
    RecyclerView recyclerView;
    GalleryAdapter galleryAdapter;
    ImageView info;
    /**
     * Option rows of the "more" dialog, looked up again each time Dailog_More inflates a fresh
     * layout.
     */
    LinearLayout listen, cut, ringtone, notification, alarm, contact, type, delete, share;
    /**
     * Set by onClick to "ringtone", "notification" or "alarm" before CheckSetting; PutRings sends
     * any other value, including the initial "", to the alarm branch.
     */
    String check_type = "";
    /**
     * position is the row index from the last onMore, used by the delete option; selectedId is the
     * type-dialog choice (1 music, 2 alarm, 3 notification, 4 ringtone) and stays 0 until a choice
     * is made.
     */
    int position = 0, selectedId = 0;
    /**
     * Full, unfiltered scan results; the adapter starts on this list, and search results are drawn
     * from it.
     */
    private List<AudioModel> tempAudioList;
    /**
     * Created in onActivityCreated and released in onDestroy.
     */
    public  MediaPlayer mp;
    /**
     * The file the open options dialog acts on; every action method reads it rather than taking a
     * parameter.
     */
    AudioModel audioModel;
    /**
     * The latest dialog from Dailog_More, TypeDailog or ConformDelete; each call overwrites it,
     * while details keeps its own local dialog.
     */
    AlertDialog dialog;
    TextView title;
    Handler mHandler;
    private static final String TAG = "GalleryFragment";


    public GalleryFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Kept in a field so onActivityCreated can find child views after inflation.
        view = inflater.inflate(R.layout.gallery_fragment, container, false);


        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // These lookups must run before the task starts, because onPreExecute shows progressBar at
        // once.
        progressBar = view.findViewById(R.id.progressBar);
        recyclerView = view.findViewById(R.id.recycler_view);

        // execute runs onPreExecute right away on this thread. onPostExecute is posted to the main
        // thread and cannot run until this method returns, so tempAudioList, created in setAdapter
        // below, exists by the time results are appended.
        new AsyncTaskRunner().execute();

        mp = new MediaPlayer();

        setAdapter();

    }

    /**
     * Builds the adapter over tempAudioList; each callback's pos is used as an index into that
     * full list.
     */
    private void setAdapter() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // filled later by AsyncTaskRunner, unfiltered, so a search left from an earlier visit
        // must not map these rows
        tempAudioList = new ArrayList<>();
        filterFlag = false;
        galleryAdapter = new GalleryAdapter(getActivity(), tempAudioList, new RecyclerItemClick() {
            @Override
            public void onClick(int pos) {
                ((SelectAudio) getActivity()).CallMediaPlayer(tempAudioList.get(pos));
            }

            @Override
            public void onMore(AudioModel model) {

            }

            @Override
            public void onMore(int pos) {
                // Remembered so the delete option removes the same row the menu was opened for.
                position = pos;
                Dailog_More(tempAudioList.get(pos));
            }

            @Override
            public void onSelected(int pos) {
                // Toggles the file in the host's selection: it is removed if already selected and
                // added otherwise, then every row is redrawn.
                if (tempAudioList.get(pos).isSelected()) {
                    ((SelectAudio) getActivity()).removeSelected(tempAudioList.get(pos));
                } else {
                    ((SelectAudio) getActivity()).putSelectAudio(tempAudioList.get(pos));
                }
                galleryAdapter.notifyDataSetChanged();
            }

            @Override
            public void onTrim(int pos) {
                // Trimming works only when the host's getValue ends with Constant.Mp3_Cutter;
                // otherwise the tap does nothing.
                if (((SelectAudio) getActivity()).getValue.endsWith(Constant.Mp3_Cutter)) {
                    Intent intent = new Intent(getActivity(), Mp3Cutter.class);
                    intent.putExtra(Constant.PASS_Again, tempAudioList.get(pos).getPath());
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    // The host is finished after Mp3Cutter starts, so Back does not return to this
                    // picker.
                    getActivity().finish();
                }
            }
        });
        recyclerView.setAdapter(galleryAdapter);
    }


    /**
     * An inner class, so it can reach the fragment's progressBar, list and adapter directly.
     */
    public class AsyncTaskRunner extends AsyncTask<String, Void, ArrayList<AudioModel>> {

        @Override
        protected ArrayList<AudioModel> doInBackground(String... strings) {
            // Any exception from the scan makes the result null; onPostExecute then leaves the
            // list unchanged but still hides the progress bar.
            try {
                return scanDeviceForMp3Files();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(ArrayList<AudioModel> audioModels) {
            super.onPostExecute(audioModels);
            if (audioModels != null) {
                tempAudioList.addAll(audioModels);
                galleryAdapter.notifyDataSetChanged();
                // The toast shows only when, after appending, the list is still empty, for example
                // when the scan found no matching files.
                if (tempAudioList.size() == 0) {
                    Toast.makeText(getActivity(), "No Audio File Available..!!", Toast.LENGTH_SHORT).show();
                }
            }
            progressBar.setVisibility(View.GONE);
        }
    }


    /**
     * Queries every external audio row in the MediaStore, with no selection or sort order, and
     * keeps rows whose path ends in one of the listed extensions and whose duration is nonzero.
     * For example, a row with path "/music/song.mp3" and duration 180000 becomes a model with type
     * ".mp3".
     */
    private ArrayList<AudioModel> scanDeviceForMp3Files() {
        ArrayList<AudioModel> TempaudioList = new ArrayList<>();
        Cursor cursor = null;

        String[] projection = new String[5];
        projection[0] = MediaStore.Audio.Media.DATA;
        projection[1] = MediaStore.Audio.Media.DISPLAY_NAME;
        projection[2] = MediaStore.Audio.Media.DURATION;
        projection[3] = MediaStore.Audio.Media.SIZE;
        projection[4] = MediaStore.Audio.Media.ALBUM_ID;

        try {

            final String[] proj1 = {MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.DISPLAY_NAME,
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.SIZE,
                    MediaStore.Audio.Media.ALBUM_ID};

            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            // Null selection arguments return every audio row in external storage.
            cursor = getActivity().getContentResolver().query(uri, proj1, null, null, null);

            if (cursor != null) {
                // On an empty cursor, isAfterLast reports true, so the loop body never runs and an
                // empty list is returned.
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    String id = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    String _title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                    String name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                    long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                    final long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE));

                    final long albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                    final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
                    Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, albumId);

                    // The cursor advances before the filters run, so rows that are skipped still
                    // move the loop forward.
                    cursor.moveToNext();

                    // ".mp3", ".aac" and ".flac" are matched with their dot, while "m4a", "wma"
                    // and "wav" match any path ending in those letters.
                    if (path != null && (path.endsWith(".mp3") || path.endsWith(".aac") ||
                            path.endsWith("m4a") || path.endsWith("wma") || path.endsWith("wav") || path.endsWith(".flac"))) {
                        // Entries with a zero duration are dropped.
                        if (duration != 0) {

                            AudioModel model;
                            try {
                                model = new AudioModel();

                                model.setPath(path);
                                model.setTitle_inCreation(_title);
                                // Builds the file's content URI from its _ID; parsing the id with
                                // Long.valueOf is what may throw NumberFormatException.
                                model.setUri(String.valueOf(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Long.valueOf(id))));
                                model.setName(name);
                                model.setTime(duration);
                                model.setSize(size);
                                // The type keeps the dot: "/a/b/track.flac" gives ".flac".
                                model.setType(path.substring(path.lastIndexOf(".")));
                                model.setAlbumurl(albumArtUri.toString());

                            } catch (NumberFormatException e) {
                                model = null;
                                e.printStackTrace();
                            }
                            TempaudioList.add(model);
                        }
                    }
                }
            }

        } catch (Exception e) {
            Log.e("TAG", e.toString());
        } finally {
            // The cursor is closed on every path, including after an exception.
            if (cursor != null) {
                cursor.close();
            }
        }
        return TempaudioList;
    }


    /**
     * Stores the chosen model for onClick, inflates the options layout and hides the delete and
     * share rows, so only the other options can be tapped from this dialog.
     */
    private void Dailog_More(AudioModel audioModel) {
        this.audioModel = audioModel;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getLayoutInflater().inflate(R.layout.dialog_more, null);
        builder.setView(view);

        info = view.findViewById(R.id.info);
        title = view.findViewById(R.id.title);
        listen = view.findViewById(R.id.listen);
        cut = view.findViewById(R.id.cut);
        ringtone = view.findViewById(R.id.ringotne);
        notification = view.findViewById(R.id.notification);
        alarm = view.findViewById(R.id.alarm);
        contact = view.findViewById(R.id.contact);
        type = view.findViewById(R.id.type);
        delete = view.findViewById(R.id.delete);
        share = view.findViewById(R.id.share);
        delete.setVisibility(View.GONE);
        share.setVisibility(View.GONE);


        dialog = builder.create();
        dialog.show();
        // The window exists only after show, so the transparent background is set afterwards; this
        // lets the layout's own shape show through.
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        // Every option row routes to this fragment's onClick.
        info.setOnClickListener(this);
        listen.setOnClickListener(this);
        cut.setOnClickListener(this);
        ringtone.setOnClickListener(this);
        notification.setOnClickListener(this);
        alarm.setOnClickListener(this);
        contact.setOnClickListener(this);
        type.setOnClickListener(this);
        delete.setOnClickListener(this);
        share.setOnClickListener(this);
        title.setText(this.audioModel.getName());
    }


    @Override
    public void onClick(View v) {
        // Each option first dismisses the options dialog, then acts on audioModel.
        switch (v.getId()) {
            case R.id.info:
                // details opens its own locally held dialog, so the dismiss that follows closes
                // only the options dialog.
                details();
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                break;
            case R.id.listen:
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                ((SelectAudio) getActivity()).CallMediaPlayer(audioModel);

                break;


            case R.id.cut:
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                // Unlike onTrim, this path does not check the host's getValue and does not finish
                // the host.
                Intent intent = new Intent(getActivity(), Mp3Cutter.class);
                intent.putExtra(Constant.PASS_Again, audioModel.getPath());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;

            case R.id.ringotne:
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // check_type must be set before CheckSetting, because PutRings reads it to choose
                // the kind of sound. If write-settings access is missing, the user is sent to
                // settings and nothing is set on this tap.
                check_type = "ringtone";
                CheckSetting();
                break;

            case R.id.notification:
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                check_type = "notification";
                CheckSetting();
                break;

            case R.id.alarm:
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                check_type = "alarm";
                CheckSetting();
                break;


            case R.id.contact:
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Opens the contact chooser now, or asks for contacts permission first.
                ContactPermission();
                break;

            case R.id.type:
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                TypeDailog();
                break;

            case R.id.delete:
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Uses the row index saved by the last onMore.
                ConformDelete(position);
                break;

            case R.id.share:
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                shareFile(audioModel.getPath());
                break;
        }
    }

    /**
     * Lets the user pick a sound type with radio buttons and applies it on save. selectedId keeps
     * its value from earlier dialogs, so saving with no new choice reuses the last one.
     */
    @SuppressLint("ResourceType")
    private void TypeDailog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getLayoutInflater().inflate(R.layout.dialog_type, null);
        TextView save = view.findViewById(R.id.save);
        TextView cancel = view.findViewById(R.id.cancel);
        TextView title = view.findViewById(R.id.title);
        final RadioGroup radio_group = view.findViewById(R.id.radio_group);
        final RadioButton radio_music = view.findViewById(R.id.radio_music);
        final RadioButton radio_alarm = view.findViewById(R.id.radio_alarm);
        final RadioButton radio_notification = view.findViewById(R.id.radio_notification);
        final RadioButton radio_ringtone = view.findViewById(R.id.radio_ringtone);
        title.setText(audioModel.getName());
        builder.setView(view);
        dialog = builder.create();
        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);

        // Maps the checked button to selectedId.
        radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton checkedRadioButton = radio_group.findViewById(checkedId);
                // checkedId is -1 when the group is cleared, and the lookup then returns null, so
                // selectedId is left unchanged.
                if (checkedRadioButton != null && checkedId > -1) {
                    if (checkedId == radio_music.getId()) {
                        selectedId = 1;
                    }
                    if (checkedId == radio_alarm.getId()) {
                        selectedId = 2;
                    }
                    if (checkedId == radio_notification.getId()) {
                        selectedId = 3;
                    }
                    if (checkedId == radio_ringtone.getId()) {
                        selectedId = 4;
                    }
                }
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Choice 1 only shows a toast; 2 and 3 pass the alarm and notification kinds; any
                // other value, 4 for ringtone or 0 with no choice, passes kind 0, the same kind
                // PutRings uses for a ringtone.
                if (selectedId == 1) {
                    Toast.makeText(getActivity(), "Success", Toast.LENGTH_SHORT).show();
                } else if (selectedId == 2) {
                    Constant.MakeDefaultRintone(getActivity(), audioModel.getPath(), audioModel.getName(), audioModel.getTitle_inCreation(), Constant.FILE_KIND_ALARM, false);
                } else if (selectedId == 3) {
                    Constant.MakeDefaultRintone(getActivity(), audioModel.getPath(), audioModel.getName(), audioModel.getTitle_inCreation(), Constant.FILE_KIND_NOTIFICATION, false);
                } else {
                    Constant.MakeDefaultRintone(getActivity(), audioModel.getPath(), audioModel.getName(), audioModel.getTitle_inCreation(), 0, false);
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * On API 23 and above, changing system sounds needs the write-settings grant tested by
     * Settings.System.canWrite. Without it, the app's grant screen opens and the method returns
     * without setting anything. Older versions go straight to PutRings.
     */
    private void CheckSetting() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(getActivity())) {
                methodRequiresContactsPermission();
            } else {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                // The "package:" URI opens this app's own entry on the write-settings screen.
                intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } else {
            PutRings();
        }
    }

    /**
     * Asks before deleting; pos is captured as final, so the OK handler removes the row chosen
     * when the dialog opened.
     */
    private void ConformDelete(final int pos) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getLayoutInflater().inflate(R.layout.dialog_delete, null);
        LinearLayout ok = view.findViewById(R.id.ok);
        LinearLayout cancel = view.findViewById(R.id.cancel);
        builder.setView(view);
        dialog = builder.create();
        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                deleteOperation(pos);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Sends the file to another app through a content URI from FileProvider. The authority must
     * match a provider declared by the app, and getUriForFile throws if the file lies outside that
     * provider's configured paths.
     */
    private void shareFile(String filePath) {


        File file = new File(filePath);


        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("*/*");
        share.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        // Gives the receiving app read access to the content URI.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getActivity(),
                "com.tellezo.ringtonecutter.mixer.provider", file));

        try {
            // When no app can take the share, the exception is only logged.
            startActivity(Intent.createChooser(share, "Share File "));
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Deletes the file at audioModel's path, asks Constant.refreshGallery to update the media
     * index, removes row pos from tempAudioList and redraws. Nothing changes when the file is
     * missing or the delete fails.
     */
    void deleteOperation(int pos) {

        File file = new File(audioModel.getPath());

        if (file.exists()) {

            if (file.delete()) {
                Constant.refreshGallery(audioModel.getPath(), getActivity());
                tempAudioList.remove(pos);
                if (dialog != null) {
                    dialog.dismiss();
                }
                galleryAdapter.notifyDataSetChanged();

            }
        }

    }

    /**
     * Shows the name, formatted size, duration and path of audioModel. The dialog is held locally,
     * so the shared dialog field is not replaced, and the cross image closes it.
     */
    private void details() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getLayoutInflater().inflate(R.layout.dialog_details, null);
        builder.setView(view);
        TextView title = view.findViewById(R.id.title);
        TextView duration = view.findViewById(R.id.duration);
        TextView size = view.findViewById(R.id.size);
        TextView path = view.findViewById(R.id.Path);
        ImageView image = view.findViewById(R.id.cross);
        title.setText(audioModel.getName());
        size.setText(Constant.getFileSize(audioModel.getSize()));
        duration.setText(Constant.GetTimeNew(audioModel.getTime()));
        path.setText(audioModel.getPath());
        final AlertDialog dialog = builder.create();

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
    }


    private int findColumnIndex(@NonNull Cursor cursor) {
        for (String column : Arrays.asList(MediaStore.Audio.Media.INTERNAL_CONTENT_URI.toString(),
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString())) {
            int index = cursor.getColumnIndex(column);
            if (index >= 0)
                return index;
            index = cursor.getColumnIndex("\"" + column + "\"");
            if (index >= 0)
                return index;
        }

        return -1;
    }

    public Uri getUriForRintone(AudioModel audioModel) {
        return Uri.parse(audioModel.getPath() + "/");
    }


    /**
     * The annotation makes EasyPermissions call this method again once the permissions for request
     * code Constant.Contactpermission are granted. With both contacts permissions held, the
     * contact chooser opens for the file's path and content URI.
     */
    @AfterPermissionGranted(Constant.Contactpermission)
    private void ContactPermission() {

        // Have permission, do the thing!
        if (EasyPermissions.hasPermissions(getActivity(), perms)) {
            Constant.callChooseContactActivity(getActivity(), audioModel.getPath(), audioModel.getUri());
        } else {
            // Ask for the contacts permissions
            EasyPermissions.requestPermissions(this, getString(R.string.contacts_permission),
                    Constant.Contactpermission, perms);
        }

    }


    private void methodRequiresContactsPermission() {

        // Sets the chosen sound directly; no permission is checked here.
        PutRings();
    }


    /**
     * Chooses the sound kind from check_type: "ringtone" passes kind 0, "notification" the
     * notification kind, and any other value the alarm kind, each with the final flag true.
     */
    private void PutRings() {
        if (check_type.equals("ringtone")) {
            Constant.MakeDefaultRintone(getActivity(), audioModel.getPath(), audioModel.getName(), audioModel.getTitle_inCreation(), 0, true);
        } else if (check_type.equals("notification")) {
            Constant.MakeDefaultRintone(getActivity(), audioModel.getPath(), audioModel.getName(), audioModel.getTitle_inCreation(), Constant.FILE_KIND_NOTIFICATION, true);
        } else {
            Constant.MakeDefaultRintone(getActivity(), audioModel.getPath(), audioModel.getName(), audioModel.getTitle_inCreation(), Constant.FILE_KIND_ALARM, true);
        }
    }


    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {


    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Whether the denial is permanent or not, the user is shown the app settings dialog.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        } else if (EasyPermissions.somePermissionDenied(this, this.perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result lets EasyPermissions call the callbacks above and re-run the
        // AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    //..................................Searchable........................................//


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the search menu does not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the player's native resources when the fragment is destroyed.
        if (mp != null) {
            mp.release();
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // The menu is inflated through the activity's inflater, and the searchable configuration
        // is looked up by the activity's component name.
        getActivity().getMenuInflater().inflate(R.menu.searchmenu, menu);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchMenuItem = menu.findItem(R.id.menu_search);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setIconified(true);
        // With iconifiedByDefault false, the search field stays expanded instead of collapsing to
        // an icon.
        searchView.setIconifiedByDefault(false);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));

        search(searchView);

        super.onCreateOptionsMenu(menu, inflater);

    }


    private void search(SearchView searchView) {
        // Colours the search text and hint to match the toolbar.
        SearchView.SearchAutoComplete _searchText = searchView.findViewById(R.id.search_src_text);
        _searchText.setHintTextColor(getResources().getColor(R.color.text_toolbar));
        _searchText.setTextColor(getResources().getColor(R.color.text_toolbar));
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {

                return false;
            }
        });

        if (null != searchView) {
            try {
                searchView
                        .setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                            @Override
                            public boolean onQueryTextSubmit(String query) {

                                return true;
                            }

                            @Override
                            public boolean onQueryTextChange(String newText) {
                                // Filtering runs on each keystroke; submit adds nothing, but
                                // returns true so the event is consumed.
                                filterByTag(newText);
                                return true;

                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    /**
     * A non-empty query builds a new list of matches and records each match's index in the full
     * list; an empty query restores the full list. For example, with names [Alpha, beta, Gamma],
     * the query "ET" matches only "beta", whose actualpos becomes 1.
     */
    public void filterByTag(String query) {

        if (!query.isEmpty()) {
            filterFlag = true;
            filterByText = query;
            tempArrayList = new ArrayList<>();
            tempArrayList.clear();
            for (int i = 0; i < tempAudioList.size(); i++) {

                final AudioModel search = tempAudioList.get(i);
                if (filterByAll(search)) {
                    // actualpos is set on the shared model object, so a filtered row can be traced
                    // back to its index in tempAudioList.
                    search.setActualpos(i);
                    tempArrayList.add(search);

                }

            }


            notifyAdapter(tempArrayList);

        } else {
            filterFlag = false;
            filterByText = "";
            notifyAdapter(tempAudioList);

        }


    }

    /**
     * Case-insensitive substring match of the query against the model's name.
     */
    private boolean filterByAll(AudioModel model) {
        return model.getName().toLowerCase()
                .contains(filterByText.toLowerCase()) || model.getName().toLowerCase()
                .contains(filterByText.toLowerCase());

    }

    /**
     * Swaps the list the adapter shows and redraws all rows; the adapter then holds a reference to
     * whichever list is passed in.
     */
    public void notifyAdapter(List<AudioModel> tempArrayList) {
        galleryAdapter.setData(tempArrayList);
        galleryAdapter.notifyDataSetChanged();
    }

}
