/*
 * Lists the device's audio files whose media-store path contains a configured folder, and lets the
 * user play, trim, search and multi-delete them. When the activity is created, the views are
 * bound, a background task queries MediaStore, and the adapter is attached. The task's results are
 * later appended to the master list and the adapter is refreshed. The adapter shows either the
 * master list or a filtered copy. filterFlag and filterByText record which one is shown, so click
 * and delete positions are always resolved against the adapter's current list. Deleting removes
 * the file, refreshes the gallery, updates both lists and re-runs the current filter.
 */
package com.tellezo.ringtonecutter.mixer.fragment;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.tellezo.ringtonecutter.mixer.R;
import com.tellezo.ringtonecutter.mixer.activities.CreatedRingtones;
import com.tellezo.ringtonecutter.mixer.activities.Mp3Cutter;
import com.tellezo.ringtonecutter.mixer.adapters.FolderListAdapter;
import com.tellezo.ringtonecutter.mixer.commonutils.Constant;
import com.tellezo.ringtonecutter.mixer.interfaces.FolderList;
import com.tellezo.ringtonecutter.mixer.interfaces.RecyclerItemClick;
import com.tellezo.ringtonecutter.mixer.model.AudioModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class Mp3CutterFragment extends Fragment implements FolderList {
    RecyclerView listingview;
    RelativeLayout no_data;
    ProgressBar progressBar;
    /**
     * Folder fragment used as the LIKE pattern in the media query; filled from Constant.MP3_PATH
     * in init.
     */
    String FILE_PATH = "";
    /**
     * Master list of every scanned file; filtering never shrinks it, only deletions do.
     */
    public ArrayList<AudioModel> audioModelArrayList;
    public FolderListAdapter folderListAdapter;
    public View view;
    boolean isdelete = false;
    int pos, deletecount;
    /**
     * Static handle to the most recently created view of this fragment, assigned in onCreateView.
     */
    public static Mp3CutterFragment refrence;
    AlertDialog dialog;
    /**
     * Static, so it is shared by all instances; true while a non-empty search text is applied.
     */
    public static boolean filterFlag = false;
    /**
     * Filtered copy rebuilt on each non-empty search; this is what the adapter shows while
     * filterFlag is true.
     */
    ArrayList<AudioModel> tempArrayList;
    String filterByText = "";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_folder_wise_file, container, false);
        refrence = this;
        return view;

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init must run first: onPreExecute shows progressBar, and doInBackground reads FILE_PATH.
        // setAdapter runs before onPostExecute because onPostExecute is queued to this same main
        // thread, so the adapter exists when results arrive.
        init();
        new AsyncTaskRunner().execute();
        setAdapter();

    }

    private void init() {

        audioModelArrayList = new ArrayList<>();
        FILE_PATH = Constant.MP3_PATH;
        listingview = view.findViewById(R.id.listingview);
        no_data = view.findViewById(R.id.no_data);
        progressBar = view.findViewById(R.id.progressBar);

    }


    @Override
    public void onClick(int pos) {


        ((CreatedRingtones) getActivity()).CallMediaPlayer(folderListAdapter.getList().get(pos));
    }


    @Override
    public void onMultiDelete(final ArrayList<Integer> positon) {
        if (audioModelArrayList != null) {
            deleteFile(positon);
        }

    }

    /**
     * Deletes one item's file if present and removes the model from the lists. The adapter is told
     * which row vanished, and the empty view is updated.
     */
    public void removeposition(AudioModel model) {
        int i;
        File file = new File(model.getPath());
        if (file.exists()) {
            file.delete();
            Constant.refreshGallery(model.getPath(), getActivity());
        }
        // While filtering, the row index must come from the displayed list, and the model must be
        // removed from both the master and filtered lists. Otherwise the master list is the
        // displayed one, so a single removal is enough.
        if(filterFlag) {
            i = folderListAdapter.getList().lastIndexOf(model);
            audioModelArrayList.remove(model);
            folderListAdapter.getList().remove(model);
            folderListAdapter.notifyItemRemoved(i);
        } else {
            i = audioModelArrayList.lastIndexOf(model);
            audioModelArrayList.remove(model);
            folderListAdapter.notifyItemRemoved(i);
        }
        Log.d("ISDELETE", "ISDELETE "+i);
        CheckData();
    }

    /**
     * Shows a custom confirm dialog; nothing is deleted until OK is tapped. Cancel only dismisses
     * the dialog.
     */
    private void deleteFile(final ArrayList<Integer> positon) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_delete, null);
        LinearLayout lin_ok = dialogView.findViewById(R.id.ok);
        LinearLayout lin_cancel = dialogView.findViewById(R.id.cancel);
        dialogBuilder.setView(dialogView);
        dialog = dialogBuilder.create();
        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        lin_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Remove from the highest position down so the remaining positions stay valid
                Collections.sort(positon);
                // Example: selected positions [1, 4, 2] become [4, 2, 1], so removing row 4 does
                // not shift rows 2 and 1.
                Collections.reverse(positon);

                for (int i = 0; i < positon.size(); i++) {
                    removeposition(folderListAdapter.getList().get(positon.get(i)));
                }
                if (FolderListAdapter.actionMode != null) {
                    FolderListAdapter.actionMode.finish();
                }
                // Re-applies the current search so the adapter again shows a list rebuilt from the
                // updated master list. With empty text, the full list is shown.
                filterByTag(filterByText);
                dialog.dismiss();

            }
        });
        lin_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Works on a master-list index rather than an adapter position. The entry is removed only when
     * the file exists and File.delete succeeds; then the delete flag and counter are updated, any
     * open dialog is closed, and the whole list is redrawn.
     */
    void deleteOperation(int position) {

        File file = new File(audioModelArrayList.get(position).getPath());
        if (file.exists()) {
            if (file.delete()) {
                Constant.refreshGallery(audioModelArrayList.get(position).getPath(), getActivity());
                audioModelArrayList.remove(position);
                if (!isdelete) {
                    isdelete = true;
                }
                deletecount = deletecount + 1;
                if (dialog != null) {
                    dialog.dismiss();
                }
                folderListAdapter.notifyDataSetChanged();



            }
        }
    }

    /**
     * Queries MediaStore for audio rows whose DATA path contains root (LIKE "%root%"), newest
     * modified first, and keeps rows whose path ends in one of the listed audio suffixes. Any
     * exception is logged, and the rows gathered so far are returned.
     */
    private ArrayList<AudioModel> scanDeviceForMp3Files(String root) {
        ArrayList<AudioModel> audioList = new ArrayList<>();

        try {


            String[] projection = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.TITLE};
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

            String[] selectionArgs={"%"+root+"%"};
            ContentResolver resolver = getActivity().getContentResolver();
            Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.ALBUM_ID},
                    MediaStore.Audio.Media.DATA + " like?",
                    selectionArgs,
                    MediaStore.Audio.Media.DATE_MODIFIED + " DESC");

            cursor.getCount();

            if (cursor == null) {

                return audioList;
            }

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                String columnId = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                String name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                long time = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE));
                long albumid = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                // Album art is addressed by appending the album id to the media album-art URI, for
                // example album 12 gives .../albumart/12.
                Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
                Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, albumid);
                // The cursor advances before the suffix test, so rows that are skipped still move
                // the loop forward.
                cursor.moveToNext();

                if (path != null && (path.endsWith(".mp3") || path.endsWith(".aac") || path.endsWith("m4a") || path.endsWith("wma") || path.endsWith("wav") || path.endsWith(".flac"))) {

                    AudioModel model  = null;
                    try {
                        model = new AudioModel();
                        model.setTitle_inCreation(title);

                        // The playable content URI is built from the row's _ID on the external
                        // audio table.
                        model.setUri(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Long.valueOf(columnId)) + "");
                        model.setPath(path);
                        model.setName(name);
                        model.setTime(time);
                        model.setSize(size);
                        // The type keeps the dot, for example "/music/a.flac" gives ".flac".
                        model.setType(path.substring(path.lastIndexOf(".")));
                        model.setAlbumurl(albumArtUri.toString());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }


                    audioList.add(model);

                }


            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }


        return audioList;
    }

    /**
     * Counts the adapter's items rather than the master list, so a search with no matches also
     * shows the no-data view.
     */
    private void CheckData() {

        if (folderListAdapter.getItemCount() == 0) {
            no_data.setVisibility(View.VISIBLE);
        } else {
            no_data.setVisibility(View.GONE);
        }
    }

    private void setAdapter() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        listingview.setLayoutManager(layoutManager);
        folderListAdapter = new FolderListAdapter(getActivity(), audioModelArrayList,this, new RecyclerItemClick() {
            @Override
            public void onClick(int pos) {
                ((CreatedRingtones) getActivity()).CallMediaPlayer(folderListAdapter.getList().get(pos));
            }

            @Override
            public void onTrim(int pos) {
                Intent i = new Intent(getActivity(), Mp3Cutter.class);
                i.putExtra(Constant.PASS_Again, folderListAdapter.getList().get(pos).getPath());
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }

            @Override
            public void onSelected(int pos) {



            }

            @Override
            public void onMore(int pos) {

            }

            @Override
            public void onMore(AudioModel audioModel) {
                ((CreatedRingtones) getActivity()).CheckFragment = "Mp3CutterFragment";
                ((CreatedRingtones) getActivity()).Dailog_More(audioModel);

            }
        });

        listingview.setAdapter(folderListAdapter);
    }

    /**
     * Runs the media scan off the main thread; the pre and post steps run on the main thread and
     * toggle the progress bar.
     */
    public class AsyncTaskRunner extends AsyncTask<String, Void, ArrayList<AudioModel>> {

        @Override
        protected ArrayList<AudioModel> doInBackground(String... string) {


            ArrayList<AudioModel> list = null;
            try {

                list = scanDeviceForMp3Files(FILE_PATH);


            } catch (Exception e) {
                e.printStackTrace();
            }
            // Null is returned when the scan throws, and onPostExecute then leaves the list
            // unchanged.
            return list;
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(ArrayList<AudioModel> result) {
            super.onPostExecute(result);

            if (result != null) {
                // Results are appended to the master list that setAdapter passed to the adapter,
                // then the adapter is told to redraw.
                audioModelArrayList.addAll(result);

                folderListAdapter.notifyDataSetChanged();
                CheckData();

            }


            // Hidden whether or not results arrived, so a failed scan does not leave the spinner
            // showing.
            progressBar.setVisibility(View.GONE);

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without this, the fragment's onCreateOptionsMenu is not called and no search box
        // appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.searchmenu, menu);

        SearchManager searchManager =
                (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();

        // The search field is kept expanded instead of collapsing to an icon, and it is bound to
        // the activity's searchable configuration.
        searchView.setIconified(true);
        searchView.setIconifiedByDefault(false);

        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));

        search(searchView);
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void search(SearchView searchView) {
        SearchView.SearchAutoComplete autoComplete = searchView.findViewById(R.id.search_src_text);
        autoComplete.setHintTextColor(getResources().getColor(R.color.text_toolbar));

        autoComplete.setTextColor(getResources().getColor(R.color.text_toolbar));
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Returning false lets SearchView perform its default close handling.
                return false;
            }
        });
        if (searchView != null) {
            try {
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // Returning true marks the submit as handled, so the keyboard action does
                        // nothing further; filtering happens on each text change instead.
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String textTyped) {
                        // The list is filtered live on every keystroke; clearing the text restores
                        // the full list.
                        filterByTag(textTyped);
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
     * Non-empty text builds a new match list from the master list and shows it. Empty text resets
     * the flag and shows the master list, so later deletes take the unfiltered branch.
     */
    public void filterByTag(String filterText) {
        Log.i("gggggggg", "filterByTag: ");
        if(!filterText.isEmpty()) {
            filterFlag = true;
            filterByText = filterText;
            tempArrayList = new ArrayList<AudioModel>();
            tempArrayList.clear();
            for (AudioModel songModel : audioModelArrayList) {
                if (filterByAll(songModel)) {
                    tempArrayList.add(songModel);
                }
            }
            notifyAdapter(tempArrayList);

        } else {
            filterFlag = false;
            filterByText = "";
            notifyAdapter(audioModelArrayList);
        }
    }

    /**
     * Case-insensitive substring match on the display name: the text "RING" matches
     * "MyRingtone.mp3".
     */
    private boolean filterByAll(AudioModel songModel) {
        return (songModel.getName().toLowerCase().contains(filterByText.toLowerCase())
                || songModel.getName().toLowerCase().contains(filterByText.toLowerCase()));


    }

    /**
     * Replaces the adapter's backing list and redraws everything; row positions afterwards refer
     * to ary.
     */
    public void notifyAdapter(ArrayList<AudioModel> ary) {
        folderListAdapter.setData(ary);
        folderListAdapter.notifyDataSetChanged();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When this page is hidden inside CreatedRingtones, any open selection action mode is
        // finished so a multi-select does not carry over.
        if(getActivity() instanceof CreatedRingtones){
            if(!isVisibleToUser){
                if (FolderListAdapter.actionMode != null) {
                    FolderListAdapter.actionMode.finish();
                }
            }
        }

    }
}
