/*
 * Static helpers and shared values for the app's audio tools: fixed storage folders under external
 * storage, request codes and intent keys, the home-screen feature list, and size and time
 * formatting. For saving, getFilePathofSavedAudio or getFileSavedAudio pick a free name,
 * getConvertedFile prepares the target file, refreshGallery asks the media scanner to index it,
 * and MakeDefaultRintone tags its MediaStore row as ringtone, notification, alarm or music.
 * MakeDefaultRintone, getTitleForFileManager and getContentUriWithAppendId all find a row by
 * matching the MediaStore DATA column to the file path, so they find nothing until the file has
 * been indexed. MakeFirstTimeDirectory creates the folders that the path constants point at.
 */
package com.tellezo.ringtonecutter.mixer.commonutils;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.tellezo.ringtonecutter.mixer.R;
import com.tellezo.ringtonecutter.mixer.activities.SelectContact_Ringtone;
import com.tellezo.ringtonecutter.mixer.model.ModelFunction;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import lombok.SneakyThrows;

public class Constant {


    /**
     * Scratch handle reassigned by MakeFirstTimeDirectory; after that call it refers to the
     * Record_PATH folder.
     */
    public static File makeFile;
    /**
     * Must match the folder segment inside MP3_PATH, Mixer_PATH and Record_PATH, because
     * MakeFirstTimeDirectory creates this parent before those subfolders.
     */
    private static final String FOLDER_NAME = "Ringtone Maker";
    public static final int STORAGE_PERMISIION = 129;
    public static final int Contactpermission = 334;
    public static final int Contactpermission1 = 3;
    public static final int Contactpermission3 = 33;
    public static final int Contactpermission33 = 23;
    public static final int RecordPermission = 951;
    public static final int StoragePermission = 955;

    /**
     * Type codes read by MakeDefaultRintone: 0 takes its ringtone branch, 1 alarm, 2 notification,
     * and any other value such as 3 saves the file as music.
     */
    public static final int FILE_KIND_MUSIC = 0;
    public static final int FILE_KIND_ALARM = 1;
    public static final int FILE_KIND_NOTIFICATION = 2;
    public static final int FILE_KIND_RINGTONE = 3;
    /**
     * Shares the value 2 with FILE_KIND_NOTIFICATION, so passing it to MakeDefaultRintone takes
     * the notification branch.
     */
    public static final int FILE_KIND_Save = 2;
    public static final int REQUEST_ID_READ_CONTACTS_PERMISSION = 47;
    public static final int Sync_Contacts = 41;
    /**
     * Shared scratch entry; each getData call overwrites it and leaves it pointing at the last
     * entry built, the settings tile.
     */
    public static ModelFunction model;
    public static String FORMAT_DATE = " dd/MM/yyyy HH:mm";
    /**
     * Built once when the class loads, so it keeps the leading space of FORMAT_DATE and later
     * changes to FORMAT_DATE don't reach it.
     */
    public static final DateFormat df1 = new SimpleDateFormat(FORMAT_DATE);
    public static String PASS= "pass_values";
    public static String PASS_Again= "pass_values_again";
    public static String Mp3_Cutter = "mp3_cutter";
    public static String Audio_Mixer = "Audio_Mixer";
    public static String PASSMODEL= "PASS_MODEL_VALUES";

    /**
     * Resolved once when the class loads; all three paths sit under the FOLDER_NAME folder and are
     * created by MakeFirstTimeDirectory.
     */
    public static String MP3_PATH = Environment.getExternalStorageDirectory()+"/Ringtone Maker/Mp3 Cutter Audio";
    public static String Mixer_PATH = Environment.getExternalStorageDirectory()+"/Ringtone Maker/Audio Mixer";
    public static String Record_PATH = Environment.getExternalStorageDirectory()+"/Ringtone Maker/Record Audio";

    /**
     * Both storage permissions, so they can be requested in a single call.
     */
    public static String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Intent extra key; callChooseContactActivity sends the audio name under it.
     */
    public static String FILENAME= "FILE_NAME";
    public static String FILEURI= "FILEURI";
    public static int AUDIO_MIX_FRAGMENT=1;
    public static int DELETE_CALL=11;



    /**
     * Builds the six feature tiles in a fixed order, so index 0 is the cutter and index 5 is
     * settings; each entry gets a localized title, a color resource and an image file name.
     * Resources are read from the given context, so a null context throws.
     */
    public static ArrayList<ModelFunction> getData(Context context) {

        final ArrayList<ModelFunction> data = new ArrayList<ModelFunction>();
        //Mp3 Cutter
        model = new ModelFunction();
        model.setTitle(context.getResources().getString(R.string.mp3_cutter));
        model.setColor(context.getResources().getColor(R.color.mp3_cutter));
        model.setDrawable("mp3_cutter.png");
        data.add(model);

        //Audio Mixer
        model = new ModelFunction();
        model.setTitle(context.getResources().getString(R.string.audio_mixer));
        model.setColor(context.getResources().getColor(R.color.audio_mixer));
        model.setDrawable("audio_mixer.png");
        data.add(model);

        //Record Audio
        model = new ModelFunction();
        model.setTitle(context.getResources().getString(R.string.record_audio));
        model.setColor(context.getResources().getColor(R.color.record_audio));
        model.setDrawable("record_audio.png");
        data.add(model);

        model = new ModelFunction();
        model.setTitle(context.getResources().getString(R.string.contacts));
        model.setColor(context.getResources().getColor(R.color.contacts));
        model.setDrawable("contacts.png");
        data.add(model);

        model = new ModelFunction();
        model.setTitle(context.getResources().getString(R.string.created_ringrone));
        model.setColor(context.getResources().getColor(R.color.created_ringtones));
        model.setDrawable("created_ringtones.png");
        data.add(model);

        model = new ModelFunction();
        model.setTitle(context.getResources().getString(R.string.settings));
        model.setColor(context.getResources().getColor(R.color.settings));
        model.setDrawable("settings.png");
        data.add(model);

        return data;

    }


    /**
     * Prefix for URLs that load files from the app's assets folder.
     */
    public static String ASSEST_PATH = "file:///android_asset/";

    /**
     * Picks the unit from the number of whole 1024 steps in size, found with logarithms, then
     * scales and formats with at most one decimal. Example: 1536 gives log base 1024 of about
     * 1.06, so group 1, and 1536/1024 = 1.5 gives "1.5KB"; 500 gives group 0 and "500B".
     */
    public static String getFileSize(long size) {
        // Zero and negative sizes return a bare "0" with no unit, which also keeps log10 away from
        // non-positive input.
        if (size <= 0) return "0";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        // Holds for sizes below 1024^5 bytes, where the group index stays inside the units array.
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        DecimalFormat formt = new DecimalFormat("#,##0.#");
        return formt.format(size / Math.pow(1024, digitGroups)) + units[digitGroups];
    }

    /**
     * Formats as mm:ss with minutes not wrapped at an hour; seconds are the remainder after whole
     * minutes. Example: 125000 ms gives 2 minutes and 125 - 120 = 5 seconds, "02:05"; 3900000 ms
     * gives "65:00".
     */
    public static String GetTimeNew(long milliseconds) {
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(milliseconds),
                TimeUnit.MILLISECONDS.toSeconds(milliseconds)
                        - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds))
        );
    }

    /**
     * Measures duration by preparing a MediaPlayer for the path and formats it as mm:ss the same
     * way as GetTimeNew. When MediaPlayer.create cannot open the source it returns null, and the
     * result is "00:00".
     */
    public static String GetTime(Context context, String path) {

        MediaPlayer mp = MediaPlayer.create(context, Uri.parse(path));
        int duration = 0;
        if (mp!=null)
        {
            duration = mp.getDuration();
        }
        if (mp!=null)
        {
            // Released right after reading the duration so the player's native resources are not
            // held.
            mp.release();
        }

        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(duration),
                TimeUnit.MILLISECONDS.toSeconds(duration)
                        - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))
        );
    }

    /**
     * Reads the duration in milliseconds from file metadata; the path is wrapped as a file URI, so
     * it must be a local file path. SneakyThrows lets checked exceptions pass without a throws
     * clause, and if the duration key is absent, parsing null throws NumberFormatException to the
     * caller.
     */
    @SneakyThrows
    public static long GetlongTime(Context context, String path){
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, Uri.fromFile(new File( path )));
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return Long.parseLong( duration );
        } finally {
            // Runs on both the return and the exception path, so the retriever is freed either
            // way.
            retriever.release();
        }

    }

    /**
     * Like GetlongTime but takes a plain path or URL string and returns 0 instead of throwing when
     * the source is rejected. NumberFormatException is a subclass of IllegalArgumentException, so
     * a missing duration key also yields 0. MakeDefaultRintone stores this value as the row's
     * DURATION.
     */
    @SneakyThrows
    public static long getSongDuration(String i_url){
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(i_url);
            String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return Long.parseLong(duration);

        } catch(IllegalArgumentException e) {
            e.printStackTrace();
            return 0; //assume it's a corrupt file or whatever

        } finally {
            mmr.release();
        }
    }

    /**
     * Sums byte lengths recursively: a directory adds each child's size, a plain file adds its own
     * length, and a path that does not exist returns 0. Example: a folder holding a 100-byte file
     * and a subfolder with a 50-byte file gives 150.
     */
    public static long getFileFolderSize(File dir) {
        long size = 0;
        if (dir.isDirectory()) {
            for (File file : dir.listFiles()) {
                if (file != null && file.isDirectory()) {
                    size += getFileFolderSize(file);
                } else if (file != null && file.isFile()) {
                    size += file.length();
                }
            }
        } else if (dir.isFile()) {
            size += dir.length();
        }
        return size;
    }

    /**
     * Looks up the MediaStore title of the audio row whose DATA column equals the path. If several
     * rows match, the last one read wins; no match or any exception returns the empty string.
     */
    public static String getTitleForFileManager(String path, Context context) {
        Cursor cursor=null;
        String title ="";
        try {
            File fileForCheckUri = new File(path);
            final String scannedPath = fileForCheckUri.getPath();
            final String selection = MediaStore.Audio.Media.DATA + " = ?";
            final String[] selectionArgs = { scannedPath };
            cursor = context.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[] { MediaStore.Audio.Media.TITLE, },
                    selection,
                    selectionArgs,
                    "");
            while (cursor.moveToNext()) {
                title = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Closed outside the try so the cursor is released even when reading threw.
        if(cursor!=null){
            cursor.close();
            cursor=null;
        }
        return title;
    }

    /**
     * Renders the timestamp with the given format; with df1 the text keeps its leading space.
     */
    public static String getFormattedDate(long time,DateFormat df) {
        Date date = new Date(time);
        return df.format(date);
    }

    /**
     * Parses "mm:ss" into seconds as minutes*60 + seconds, so "02:05" gives 125.0. Fields beyond
     * the second are ignored, fewer than two fields throw ArrayIndexOutOfBoundsException, and
     * non-digits throw NumberFormatException.
     */
    public static Double convertHMmSsToSeconds(String timer) {
        String arrTimer[] = timer.split(":");
        return (double) ((Integer.parseInt(arrTimer[0]) * 60) + Integer.parseInt(arrTimer[1]));
    }


    /**
     * Returns the target File in folderPath, creating any missing folders with mkdirs. An existing
     * file of that name is deleted so the caller writes into a fresh file; the returned file
     * itself is not created here.
     */
    public static File getConvertedFile(String folderPath, String fileName) {
        File folder = new File(folderPath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // builds the file inside the folder
        File mp3File = new File(folder.getPath() + File.separator + fileName);
        // remove any file that already exists at that location
        if (mp3File.exists()) {
            mp3File.delete();
        }
        return mp3File;
    }

    /**
     * Asks the media scanner to index the file so that later MediaStore lookups by path, such as
     * the one in MakeDefaultRintone, can find its row. Errors while sending are logged and
     * swallowed.
     */
    public static void refreshGallery(String audioPath, Context context) {
        File mediaFile = new File(audioPath);
        try {
            Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            i.setData(Uri.fromFile(mediaFile));
            context.sendBroadcast(i);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    public static String getContentUriWithAppendId(Activity context, String filePath) {
        String contentUri = "";
        try {
            // content:// uri based on absolute file path
            Cursor c = context.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                    MediaStore.MediaColumns.DATA + "=?",
                    new String[]{filePath}, null);
            if (c != null && c.moveToFirst()) {
                String id = c.getString(0);
                // append the id to the uri, so the uri will look like "content://media/external/audio/media/<id>"
                contentUri = String.valueOf(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Long.valueOf(id)));
            }
            if (c != null) c.close();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return contentUri;
    }

    /**
     * Tags the file in MediaStore first with type 0 (ringtone flags, not made the system default),
     * which sets the activity's result and shows a toast. It then opens the contact picker,
     * passing only audioName as the FILENAME extra.
     */
    public static void callChooseContactActivity(Activity activity , String audioPath, String audioName) {

        Intent mIntent = new Intent(activity, SelectContact_Ringtone.class);

        File fileForCheckUri = new File(audioPath);
        // If no MediaStore row matches this path yet, the call writes nothing and the picker still
        // opens.
        MakeDefaultRintone(activity, fileForCheckUri.getPath(), fileForCheckUri.getName(), fileForCheckUri.getName(), 0, false);

        mIntent.putExtra(FILENAME, audioName);

        activity.startActivity(mIntent);
    }

    /**
     * Same as getConvertedFile but leaves any existing file at the target in place.
     */
    public static File getConvertedFile_old(String folderPath,  String fileName) {
        File folder = new File(folderPath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // builds the file inside the folder
        File mp3File = new File(folder.getPath() + File.separator + fileName);
        return mp3File;
    }

    /**
     * Formats as mm:ss with minutes taken modulo 60, so whole hours are dropped: 3900000 ms gives
     * "05:00", where GetTimeNew gives "65:00".
     */
    public static  String getFormateTime(long milliseconds){
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(milliseconds) % 60,
                TimeUnit.MILLISECONDS.toSeconds(milliseconds) % 60);
    }


    /**
     * Maps the URL's extension to a MIME type through the platform table; the result is null when
     * no type is known for it.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }


    /**
     * Returns a base name, without extension, that does not clash with an existing file in
     * destinationPath once extension is added. Example: for source "song.mp3" and extension
     * ".m4a", with song.m4a and song1.m4a present, the loop tries song1.m4a, then song2.m4a, and
     * returns "song2".
     */
    public static String getFilePathofSavedAudio(String destinationPath, String sourcePath, String extension){

        File sourceFile = new File(sourcePath);
        String audioName = "";
        String baseName;
        try {
            // A name with no dot makes lastIndexOf return -1 and substring throw, so the catch
            // falls back to the whole file name as the base.
            audioName = sourceFile.getName().substring(0, sourceFile.getName().lastIndexOf(".")) + extension;
            baseName = sourceFile.getName().substring(0, sourceFile.getName().lastIndexOf("."));
        } catch (Exception e) {
            baseName = sourceFile.getName();
            audioName = baseName + extension;

            e.printStackTrace();
        }
        Log.d("PATH",audioName );
        File saveFile = new File(destinationPath, audioName);
        int i = 0;
        // Reset to the bare base so the returned value never carries the extension.
        audioName = baseName;
        while (saveFile.exists()) {
            i++;
            audioName = baseName + i;
            saveFile = new File(destinationPath, audioName + extension);
        }
        return audioName;
    }


    /**
     * Like getFilePathofSavedAudio but starts from the caller's audioName: it appends 1, 2 and so
     * on until audioName+N+extension is free, then returns the name without extension. sourcePath
     * plays no part in the result.
     */
    public static String getFileSavedAudio(String destinationPath, String sourcePath, String extension, String audioName){

        new File(sourcePath);
        Log.d("PATH",audioName+""+extension );
        File saveFile = new File(destinationPath, audioName+extension);
        String uniqueName = audioName;
        int i = 0;
        while (saveFile.exists()) {

            i++;
            uniqueName = audioName + i;
            saveFile = new File(destinationPath, uniqueName + extension);
        }
        return uniqueName;
    }


    /**
     * Timestamp-based name for a new recording; its uniqueness depends on the clock's millisecond.
     */
    public static String getName() {
        return "AUD_" + System.currentTimeMillis() + ".m4a";
    }

    /**
     * Creates the app folder and then its three subfolders. mkdir makes only the last path
     * segment, so the parent has to exist first and the order of these blocks matters.
     */
    public static void MakeFirstTimeDirectory() {
        makeFile = new File(Environment.getExternalStorageDirectory() +"/"+FOLDER_NAME);
        if (!makeFile.exists())
            makeFile.mkdir();

        makeFile = new File(MP3_PATH);
        if (!makeFile.exists())
            makeFile.mkdir();

        makeFile = new File(Mixer_PATH);
        if (!makeFile.exists())
            makeFile.mkdir();

        makeFile = new File(Record_PATH);
        if (!makeFile.exists())
            makeFile.mkdir();
    }

    /**
     * Returns the raw duration metadata string in milliseconds, which is null if the key is
     * absent; failures from setDataSource reach the caller through SneakyThrows.
     */
    @SneakyThrows
    public static String CheckFileTime(String  path)
    {
        String source = String.valueOf(Uri.parse(path));
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(source);
        String milisec = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        retriever.release();

        return milisec;

    }

    /**
     * Tags the MediaStore row whose DATA equals path with title, display name, size, MIME type,
     * artist and duration, then sets its ringtone, notification, alarm and music flags by type: 0
     * ringtone, 2 notification, 1 alarm, anything else music. With setdefault true the row also
     * becomes the system default of that kind. Otherwise, and always for music, context must be an
     * Activity, because its result is set to the row's URI. If no row matches the path, nothing is
     * written and no toast appears.
     */
    public static void MakeDefaultRintone(Context context, String path, String file_name, String title, int type, boolean setdefault) {
        String mimetype = "audio/mpeg";
        File file;
        Cursor cursor;

        // MIME type is chosen by file suffix alone: ".m4a" and ".wav" get their own types, and
        // everything else is sent as MPEG audio.
        if (path.endsWith(".m4a")){
            mimetype = "audio/mp4a-latm";
        }
        else  if (path.endsWith(".wav")){
            mimetype = "audio/wav";
        }
        else {
            mimetype = "audio/mpeg";
        }

        // extract title from name
        if (title.contains(".mp3")) {
            // replace removes every occurrence of the extension, not only a trailing one, and only
            // the first extension found, checked in mp3, m4a, wav order, is handled.
            title = title.replace(".mp3", "");
        } else if (title.contains(".m4a")) {
            title = title.replace(".m4a", "");
        } else if (title.contains(".wav")) {
            title = title.replace(".wav", "");
        }


        file = new File(path);

        // set file path, title, size & mimetype of audio file in ContentValues
        ContentValues content = new ContentValues();
        content.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        content.put(MediaStore.MediaColumns.TITLE, title);
        content.put(MediaStore.MediaColumns.DISPLAY_NAME, file_name);
        content.put(MediaStore.MediaColumns.SIZE, file.length());
        content.put(MediaStore.Audio.Media.MIME_TYPE, mimetype);
        content.put(MediaStore.Audio.Media.ARTIST, "" + context.getString(R.string.app_name));
        // getSongDuration returns 0 when the file can't be read, so DURATION is still written.
        content.put(MediaStore.Audio.Media.DURATION, Constant.getSongDuration(path));


        cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,null,
                MediaStore.MediaColumns.DATA + "=?",
                new String[]{path},null);

        // Requires an existing row, so the file must already have been indexed by the media
        // scanner, for example after refreshGallery.
        if(cursor != null && cursor.moveToFirst() && cursor.getCount() > 0)
        {

            // The row's first column is taken as its numeric id to build the item URI.
            String audio_id = cursor.getString(0);

            if(type == Constant.FILE_KIND_MUSIC)
            {
                //set as ringtone
                content.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                content.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                content.put(MediaStore.Audio.Media.IS_ALARM, false);
                content.put(MediaStore.Audio.Media.IS_MUSIC, false);

                MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());


                Uri newSaveUri = ContentUris.withAppendedId(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        Long.valueOf(audio_id));

                // Updates through the item URI and also matches DATA to path, so only that one row
                // is touched.
                context.getContentResolver().update(
                        newSaveUri,
                        content,
                        MediaStore.MediaColumns.DATA + "=?",
                        new String[] { path });

                if (newSaveUri != null) {

                    // When true, the system default ringtone setting is pointed at this row's URI;
                    // otherwise the cast to Activity below requires an Activity context.
                    if(setdefault == true)
                    {
                        RingtoneManager.setActualDefaultRingtoneUri(
                                context,
                                RingtoneManager.TYPE_RINGTONE,
                                newSaveUri);

                        Toast.makeText(context, "Successfully set as Default Ringtone" , Toast.LENGTH_SHORT).show();

                    }
                    else
                    {
                        ((Activity) context).setResult(
                                Activity.RESULT_OK,
                                new Intent().setData(newSaveUri));

                        Toast.makeText(context, "Success" , Toast.LENGTH_SHORT).show();

                    }

                } else {
                    Toast.makeText(context, "Something Went Wrong..!!" , Toast.LENGTH_SHORT).show();

                }

            }

            else if(type == Constant.FILE_KIND_NOTIFICATION)
            {
                //set as notification tone
                content.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                content.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                content.put(MediaStore.Audio.Media.IS_ALARM, false);
                content.put(MediaStore.Audio.Media.IS_MUSIC, false);

                Uri newSaveUri = ContentUris.withAppendedId(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        Long.valueOf(audio_id));

                context.getContentResolver().update(
                        newSaveUri,
                        content,
                        MediaStore.MediaColumns.DATA + "=?",
                        new String[] { path });

                if (newSaveUri != null) {

                    if(setdefault == true)
                    {
                        RingtoneManager.setActualDefaultRingtoneUri(
                                context,
                                RingtoneManager.TYPE_NOTIFICATION,
                                newSaveUri);

                        Toast.makeText(context, "Successfully set as Notification Ringtone" , Toast.LENGTH_SHORT).show();

                    }
                    else
                    {
                        ((Activity) context).setResult(
                                Activity.RESULT_OK,
                                new Intent().setData(newSaveUri));

                        Toast.makeText(context, "Success" , Toast.LENGTH_SHORT).show();

                    }

                } else {
                    Toast.makeText(context, "Something Went Wrong..!!" , Toast.LENGTH_SHORT).show();

                }

            }

            else if(type == Constant.FILE_KIND_ALARM)
            {
                //set as alarm tone
                content.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                content.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                content.put(MediaStore.Audio.Media.IS_ALARM, true);
                content.put(MediaStore.Audio.Media.IS_MUSIC, false);

                Uri newSaveUri = ContentUris.withAppendedId(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        Long.valueOf(audio_id));

                context.getContentResolver().update(
                        newSaveUri,
                        content,
                        MediaStore.MediaColumns.DATA + "=?",
                        new String[] { path });

                if (newSaveUri != null) {

                    if(setdefault == true)
                    {
                        RingtoneManager.setActualDefaultRingtoneUri(
                                context,
                                RingtoneManager.TYPE_ALARM,
                                newSaveUri);

                        Toast.makeText(context, "Successfully set as Alarm Ringtone" , Toast.LENGTH_SHORT).show();

                    }
                    else
                    {
                        ((Activity) context).setResult(
                                Activity.RESULT_OK,
                                new Intent().setData(newSaveUri));

                        Toast.makeText(context, "Success" , Toast.LENGTH_SHORT).show();

                    }

                } else {
                    Toast.makeText(context, "Something Went Wrong..!!" , Toast.LENGTH_SHORT).show();

                }

            }
            else
            {
                //save as music
                content.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                content.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                content.put(MediaStore.Audio.Media.IS_ALARM, false);
                content.put(MediaStore.Audio.Media.IS_MUSIC, true);

                Uri newSaveUri = ContentUris.withAppendedId(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        Long.valueOf(audio_id));

                context.getContentResolver().update(
                        newSaveUri,
                        content,
                        MediaStore.MediaColumns.DATA + "=?",
                        new String[] { path });

                if (newSaveUri != null) {

                    ((Activity) context).setResult(
                            Activity.RESULT_OK,
                            new Intent().setData(newSaveUri));

                    Toast.makeText(context, "Successfully Saved" , Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(context, "Something Went Wrong..!!" , Toast.LENGTH_SHORT).show();

                }

            }

        }

        // Reached after every branch, including when no row matched.
        if (cursor != null) cursor.close();
    }


    public static String PRIVACY_POLICY_URL = "http://policy-host.example/terms/app/index.html";
    public static String TERMS_OF_SERVICE_URL = "http://policy-host.example/terms/app/termsofservice.html";
    public static String DISCLOSURE_DIALOG_DESC = "We would like to inform you regarding the 'Consent to Collection and Use Of Data'" +
            "\n\nTo Set ringtone for your contacts, allow access to Contact permission." +
            "\n\nTo save generate Music in your local phone, allow access to storage permission."
            +"\n\nWe store your data on your local device only, we don\u2019t store them on our server.";



}
