/*
 * Lists audio files from the device media store whose path contains the recordings folder, shows
 * them in a RecyclerView through FolderListAdapter, and lets the user play, trim, search and
 * delete them. onActivityCreated runs init, starts a background scan, then builds the adapter; the
 * scan result is appended to audioModelArrayList on the UI thread and the adapter is refreshed.
 * Search text goes through filterByTag, which points the adapter at either a filtered copy or the
 * full list. The static filterFlag records which list is shown, so removeposition can keep both in
 * step. Deletion goes through a confirm dialog that removes rows by adapter position and then
 * reapplies the current filter.
 */
package com.tellezo.ringtonecutter.mixer.fragment;

import android.app.SearchManager;
import android.content.ActivityNotFoundException;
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
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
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

/**
 * The fragment passes itself to the adapter as the FolderList callback, so onClick and
 * onMultiDelete below receive the adapter's events.
 */
public class RecordAudioFragment extends Fragment implements FolderList {

    /**
     * Static handle set in onCreateView, so it always refers to the most recently created
     * instance.
     */
    public static RecordAudioFragment refrence;
    /**
     * Full, unfiltered list. The adapter is built on it, and scan results are appended to it.
     */
    public ArrayList<AudioModel> audioModelArrayList;
    public View view;
    public FolderListAdapter folderListAdapter;
    RecyclerView listingview;
    RelativeLayout no_data;
    ProgressBar progressBar;
    /**
     * Set from Constant.Record_PATH in init and used as a substring pattern for the media store
     * query.
     */
    String FILE_PATH = "";
    AlertDialog dialog;
    /**
     * Changed only by deleteOperation, which counts each successful single-file delete.
     */
    int deletecount;
    boolean isdelete = false;
    int pos;
    /**
     * Rebuilt from scratch on every non-empty filter and handed to the adapter.
     */
    ArrayList<AudioModel> tempArrayList;
    /**
     * Last non-empty query. deleteFile reapplies it after removing rows.
     */
    String filterByText = "";
    /**
     * True while the adapter shows tempArrayList instead of the full list. Being static, it is
     * shared by every instance.
     */
    public static boolean filterFlag;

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
        // init must run first: it creates audioModelArrayList and finds progressBar, which
        // onPreExecute touches synchronously inside execute().
        init();
        new AsyncTaskRunner().execute();
        // The adapter can be built after execute() because onPostExecute is posted to the main
        // thread and cannot run before this method returns.
        setAdapter();
    }

    /**
     * Deletes the file if it still exists, then drops the model from the lists by object equality.
     * Each index is read before removal, so notifyItemRemoved gets the row's old slot.
     */
    public void removeposition(AudioModel audioModel) {
        File file = new File(audioModel.getPath());
        if (file.exists()) {
            file.delete();
            Constant.refreshGallery(audioModel.getPath(), getActivity());
        }

        if (filterFlag){
            // When filtered, the row index comes from the adapter's list, since that is what the
            // RecyclerView shows. The model must also leave the full list so it does not come back
            // when the filter is cleared.
            int index = folderListAdapter.getList().lastIndexOf(audioModel);
            audioModelArrayList.remove(audioModel);
            folderListAdapter.getList().remove(audioModel);
            folderListAdapter.notifyItemRemoved(index);
        }else {
            // Only audioModelArrayList is edited in this branch, so the row index is taken from
            // it.
            int index = audioModelArrayList.lastIndexOf(audioModel);
            audioModelArrayList.remove(audioModel);
            folderListAdapter.notifyItemRemoved(index);
        }

        // Toggles the empty-state view from the adapter's current item count.
        CheckData();
    }

    private void init() {
        audioModelArrayList = new ArrayList<>();
        FILE_PATH = Constant.Record_PATH;
        listingview = view.findViewById(R.id.listingview);
        no_data = view.findViewById(R.id.no_data);
        progressBar = view.findViewById(R.id.progressBar);
    }

    /**
     * Casts the host to CreatedRingtones, so a different host activity would throw
     * ClassCastException.
     */
    @Override
    public void onClick(int position) {
        ((CreatedRingtones) getActivity()).CallMediaPlayer(audioModelArrayList.get(position));
    }

    @Override
    public void onMultiDelete(ArrayList<Integer> positions) {
        if (audioModelArrayList != null) {
            deleteFile(positions);
        }
    }

    /**
     * The dialog is kept in a field so deleteOperation can dismiss it as well.
     */
    private void deleteFile(ArrayList<Integer> positions) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getLayoutInflater().inflate(R.layout.dialog_delete, null);
        LinearLayout ok = view.findViewById(R.id.ok);
        LinearLayout cancel = view.findViewById(R.id.cancel);
        builder.setView(view);
        dialog = builder.create();
        dialog.show();
        // A transparent window background lets the custom layout's own background show.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // remove from the highest position down so earlier indices stay valid
                Collections.sort(positions);
                Collections.reverse(positions);
                // Example: selected positions [1, 4, 2] sort to [1, 2, 4] and reverse to [4, 2,
                // 1]. Removing row 4 first leaves rows 1 and 2 where they were.
                for (int i = 0; i < positions.size(); i++) {
                    // Positions index the adapter's list, so they match the rows shown even while
                    // a filter is active.
                    removeposition(folderListAdapter.getList().get(positions.get(i)));
                }
                // Ends the static selection action mode so its selection UI does not outlive the
                // deleted rows.
                if (FolderListAdapter.actionMode != null) {
                    FolderListAdapter.actionMode.finish();
                }
                // Rebuilds the filtered list from the shortened full list. With empty text, this
                // points the adapter back at the full list.
                filterByTag(filterByText);
                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Removes by position in the full list, and only after the file delete succeeds.
     * notifyDataSetChanged is used because every later position shifts.
     */
    void deleteOperation(int position) {
        File mFilepath = new File(audioModelArrayList.get(position).getPath());
        if (mFilepath.exists()) {
            if (mFilepath.delete()) {
                Constant.refreshGallery(audioModelArrayList.get(position).getPath(), getActivity());
                audioModelArrayList.remove(position);
                if (!isdelete) {
                    isdelete = true;
                }
                deletecount++;

                if (dialog != null) {
                    dialog.dismiss();
                }
                folderListAdapter.notifyDataSetChanged();
            }
        }
    }

    private void shareFile(String filePath) {
        File file = new File(filePath);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("*/*");
        share.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // FileProvider.getUriForFile throws IllegalArgumentException unless this authority and the
        // file's directory are declared in the app's provider configuration.
        Uri uri = FileProvider.getUriForFile(getActivity(), "com.tellezo.ringtonecutter.mixer.provider", file);
        share.putExtra(Intent.EXTRA_STREAM, uri);

        try {
            // The read-permission flag lets the chosen app open the content URI. If no app can
            // handle the intent, the error is only logged.
            startActivity(Intent.createChooser(share, "Share File "));
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Queries external audio whose DATA path matches name_pattern anywhere, newest modified first.
     * Matching rows with an accepted extension become AudioModel objects.
     */
    private ArrayList<AudioModel> scanDeviceForMp3Files(String name_pattern) {
        ArrayList<AudioModel> arrayList = new ArrayList<>();
        try {

            final String[] projection = {MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.SIZE,
                    MediaStore.Audio.Media.ALBUM_ID,
                    MediaStore.Audio.Media.TITLE};

            final Uri folder = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            // SQL LIKE with % on both sides: a pattern P becomes %P%, so it matches any path
            // containing P.
            final String[] selectionArgs = new String[]{"%" + name_pattern + "%"};

            Cursor cursor = getActivity().getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Media._ID,
                            MediaStore.Audio.Media.DATA,
                            MediaStore.Audio.Media.DISPLAY_NAME,
                            MediaStore.Audio.Media.TITLE,
                            MediaStore.Audio.Media.DURATION,
                            MediaStore.Audio.Media.SIZE,
                            MediaStore.Audio.Media.ALBUM_ID,
                    },
                    MediaStore.Audio.Media.DATA + " like?", selectionArgs, MediaStore.Audio.Media.DATE_MODIFIED + " DESC");
            cursor.getCount();
            if (cursor == null) {
                // query failed
            } else if (!cursor.moveToFirst()) {
                // no media on the device
            } else {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String id = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    String name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                    long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                    long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE));
                    long album_id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                    String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                    Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
                    Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, album_id);

                    // The cursor advances before the extension check, so rows that are skipped
                    // still move the loop forward.
                    cursor.moveToNext();
                    // Suffix test is case sensitive, so a path ending in .MP3 is not kept.
                    if (path != null && (path.endsWith(".mp3") || path.endsWith(".aac") || path.endsWith("m4a")
                            || path.endsWith("wma") || path.endsWith("wav") || path.endsWith(".flac"))) {

                        AudioModel audioModel = null;
                        try {
                            audioModel = new AudioModel();
                            audioModel.setTitle_inCreation(title);
                            // If id does not parse as a long, the catch below logs it and the
                            // model is added with only its title set.
                            audioModel.setUri(String.valueOf(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Long.valueOf(id))));
                            audioModel.setPath(path);
                            audioModel.setName(name);
                            audioModel.setTime(duration);
                            audioModel.setSize(size);
                            // Type is the suffix from the last dot, e.g. song.mp3 gives .mp3.
                            audioModel.setType(path.substring(path.lastIndexOf(".")));
                            audioModel.setAlbumurl(albumArtUri.toString());

                        } catch (NumberFormatException ex) {
                            ex.printStackTrace();
                        }
                        arrayList.add(audioModel);
                    }
                }
            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return arrayList;
    }

    /**
     * Non-static inner class, so it uses the fragment's fields directly. doInBackground runs the
     * scan on a worker thread; the pre and post hooks run on the UI thread.
     */
    public class AsyncTaskRunner extends AsyncTask<String, Void, ArrayList<AudioModel>> {

        @Override
        protected ArrayList<AudioModel> doInBackground(String... params) {
            try {
                return scanDeviceForMp3Files(FILE_PATH);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Null tells onPostExecute to add nothing. The progress bar is still hidden.
            return null;
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(ArrayList<AudioModel> result) {
            super.onPostExecute(result);
            if (result != null) {
                // Appends rather than replaces, so a second run would duplicate rows.
                audioModelArrayList.addAll(result);
                folderListAdapter.notifyDataSetChanged();
                CheckData();
            }
            progressBar.setVisibility(View.GONE);
        }
    }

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
        // Item callbacks index folderListAdapter.getList(), so positions match the rows on screen,
        // whether filtered or not.
        folderListAdapter = new FolderListAdapter(getActivity(), audioModelArrayList, this, new RecyclerItemClick() {
            @Override
            public void onClick(int position) {
                ((CreatedRingtones) getActivity()).CallMediaPlayer(folderListAdapter.getList().get(position));

            }

            @Override
            public void onMore(int position) {

            }

            @Override
            public void onMore(AudioModel audioModel) {
                ((CreatedRingtones) getActivity()).CheckFragment = "RecordAudioFragment";
                ((CreatedRingtones) getActivity()).Dailog_More(audioModel);
            }

            @Override
            public void onTrim(int pos) {
                Intent intent = new Intent(getActivity(), Mp3Cutter.class);
                intent.putExtra(Constant.PASS_Again, folderListAdapter.getList().get(pos).getPath());
                // CLEAR_TOP: if Mp3Cutter is already in the task, the activities above it are
                // closed and it receives this intent.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }

            @Override
            public void onSelected(int position) {
            }
        });
        listingview.setAdapter(folderListAdapter);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onCreateOptionsMenu to be called on this fragment.
        setHasOptionsMenu(true);
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.searchmenu, menu);
        final SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setIconified(true);
        // Keeps the search field expanded instead of collapsing to an icon.
        searchView.setIconifiedByDefault(false);
        // Ties the view to the searchable configuration of the host activity's component.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        search(searchView);
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void search(SearchView searchView) {
        // Recolors the inner text field's hint and text to the toolbar text color.
        SearchView.SearchAutoComplete searchAutoComplete = searchView.findViewById(R.id.search_src_text);
        searchAutoComplete.setHintTextColor(getResources().getColor(R.color.text_toolbar));
        searchAutoComplete.setTextColor(getResources().getColor(R.color.text_toolbar));
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Returning false lets SearchView perform its default close behaviour.
                return false;
            }
        });
        if (searchView != null) {
            try {

                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // Filters on every keystroke. Submitting the query does nothing further.
                        filterByTag(newText);
                        return true;
                    }

                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        return true;
                    }


                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * A non-empty text builds a new list of matches from the full list and shows it; empty text
     * restores the full list. Example: "rec" keeps a model named Rec_01.mp3, because both sides
     * are lowercased before the substring test.
     */
    public void filterByTag(String text) {
        if (!text.isEmpty()) {
            filterFlag = true;
            filterByText = text;

            tempArrayList = new ArrayList<>();
            tempArrayList.clear();

            for (AudioModel audioModel : audioModelArrayList) {
                if (filterByAll(audioModel)) {
                    tempArrayList.add(audioModel);
                }
            }

            notifyAdapter(tempArrayList);
        } else {
            filterFlag = false;
            filterByText = "";
            notifyAdapter(audioModelArrayList);
        }
    }

    private boolean filterByAll(AudioModel audioModel) {
        // Case-insensitive substring test on getName only.
        return audioModel.getName().toLowerCase().contains(filterByText.toLowerCase())
                || audioModel.getName().toLowerCase().contains(filterByText.toLowerCase());
    }

    public void notifyAdapter(ArrayList<AudioModel> arrayList) {
        // The adapter is redrawn in full because the list it shows may have been swapped entirely.
        folderListAdapter.setData(arrayList);
        folderListAdapter.notifyDataSetChanged();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (getActivity() instanceof CreatedRingtones) {
            if (!isVisibleToUser)   // If we are becoming invisible, then...
            {
                if (FolderListAdapter.actionMode != null){
                    FolderListAdapter.actionMode.finish();
                }
            }
        }
    }

}
