/*
 * Lists the audio files from the media store whose path contains "Audio Mixer", newest first, in a
 * RecyclerView with live search, playback, trimming and confirmed multi-delete. onActivityCreated
 * calls init, starts AsyncTaskRunner to query in the background, and builds the adapter over
 * audioModelArrayList. onPostExecute then appends the results to that same list and refreshes it.
 * filterByTag switches the adapter's data between the full list and a filtered copy and sets the
 * static filterFlag, which removeposition reads to decide which lists to edit. Deletions remove
 * the file, refresh the gallery entry and update the empty-state view.
 */
package com.tellezo.ringtonecutter.mixer.fragment;

import android.app.SearchManager;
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

public class AudioMixerFragment extends Fragment implements FolderList {

    /**
     * Static handle to the most recently created view of this fragment, assigned in onCreateView
     * so other classes can reach it.
     */
    public static AudioMixerFragment refrence;
    public View view;
    public FolderListAdapter folderListAdapter;
    /**
     * Full, unfiltered list of scanned files. The adapter is built over it, and background results
     * are appended to it.
     */
    public ArrayList<AudioModel> audioModelArrayList;
    /**
     * Static, so it is shared by every instance. It is true while a non-empty search text is
     * applied, and removeposition uses it to pick which lists to edit.
     */
    public static boolean filterFlag=false;
    RecyclerView listingview;
    String FILE_PATH = "";
    /**
     * Set once deleteOperation succeeds, and deletecount counts those deletions.
     */
    boolean isdelete = false;
    int deletecount, pos;
    /**
     * Current search text, reapplied after a multi-delete so the filtered view stays consistent.
     */
    public String filterByText = "";
    /**
     * Filtered copy rebuilt by filterByTag on each non-empty query.
     */
    ArrayList<AudioModel> tempArrayList;
    /**
     * Delete-confirmation dialog, shared between deleteFile and deleteOperation so either can
     * dismiss it.
     */
    AlertDialog dialog;
    RelativeLayout no_data;
    ProgressBar progressBar;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_folder_wise_file, container, false);
        // Set here because this is where the fragment's view exists.
        refrence = this;
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init must run before execute, because onPreExecute runs synchronously inside execute and
        // already uses progressBar. setAdapter runs before onPostExecute can be delivered, since
        // that callback is posted to this same main thread, so folderListAdapter exists by the
        // time results arrive.
        init();
        new AsyncTaskRunner().execute();
        setAdapter();
    }

    public class AsyncTaskRunner extends AsyncTask<String, Void, ArrayList<AudioModel>> {
        @Override
        protected ArrayList<AudioModel> doInBackground(String... strings) {

            try {
                // Runs off the main thread. Any exception yields null, which onPostExecute treats
                // as no results.
                return scanDeviceForMp3Files(FILE_PATH);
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
            if (audioModels!=null){
                // Appends to the list the adapter already holds rather than replacing it, so
                // notifyDataSetChanged is enough to show the new rows.
                audioModelArrayList.addAll(audioModels);
                folderListAdapter.notifyDataSetChanged();
                CheckData();
            }
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Deletes the file behind one model and removes that model from the lists. The caller must
     * pass an element taken from the adapter's current list.
     */
    public void removeposition(AudioModel audioModel) {
        File file = new File(audioModel.getPath());
        if (file.exists()) {
            file.delete();
            Constant.refreshGallery(audioModel.getPath(), getActivity());
        }
        int index = 0;

        // While filtering, the adapter shows tempArrayList, so the model is removed from both
        // lists. The notified position comes from the adapter's list, not from the full list.
        if (filterFlag){
            int newIndexs = folderListAdapter.getList().lastIndexOf(audioModel);
            audioModelArrayList.remove(audioModel);
            folderListAdapter.getList().remove(audioModel);
            folderListAdapter.notifyItemRemoved(newIndexs);
            index = newIndexs;
        }else {
            // Without a filter the adapter was last given audioModelArrayList, so only that list
            // is edited and the position is taken from it.
            int newIndexs = audioModelArrayList.lastIndexOf(audioModel);
            audioModelArrayList.remove(audioModel);
            folderListAdapter.notifyItemRemoved(newIndexs);
            index = newIndexs;
        }
        Log.d("ISDELETE", "ISDELETE " + index);
        CheckData();

    }

    private void init() {
        audioModelArrayList = new ArrayList<>();
        FILE_PATH = Constant.Mixer_PATH;
        listingview = view.findViewById(R.id.listingview);
        no_data = view.findViewById(R.id.no_data);
        progressBar = view.findViewById(R.id.progressBar);
    }

    @Override
    public void onClick(int position) {
        ((CreatedRingtones) getActivity()).CallMediaPlayer(folderListAdapter.getList().get(position));
    }

    @Override
    public void onMultiDelete(ArrayList<Integer> positon) {
        if (audioModelArrayList != null) {
            deleteFile(positon);
        }
    }


    /**
     * Builds a custom dialog with its own OK and cancel views. Nothing is deleted until OK is
     * tapped.
     */
    private void deleteFile(final ArrayList<Integer> positon) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getLayoutInflater().inflate(R.layout.dialog_delete, null);
        final LinearLayout ok = view.findViewById(R.id.ok);
        LinearLayout cancel = view.findViewById(R.id.cancel);
        builder.setView(view);
        dialog = builder.create();
        dialog.show();
        // Clears the window background so only the custom layout's own shape is visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Remove from the highest position down so earlier removals don't shift later indexes
                Collections.sort(positon);
                Collections.reverse(positon);
                for (int i = 0; i < positon.size(); i++) {
                    // Positions index the adapter's current list, which may be the filtered one.
                    // Each model is resolved before it is removed.
                    removeposition(folderListAdapter.getList().get(positon.get(i)));
                }
                if (FolderListAdapter.actionMode != null) {
                    FolderListAdapter.actionMode.finish();
                }
                // Rebuilds the adapter list from the now-shortened full list. With an empty
                // filterByText this restores the full list and clears filterFlag.
                filterByTag(filterByText);
                dialog.dismiss();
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
     * Index-based delete on the full list. The list entry is removed and the counter raised only
     * when the file exists and File.delete reports success.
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
                deletecount++;
                if (dialog != null) {
                    dialog.dismiss();
                }
                folderListAdapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Queries the external audio table for rows whose DATA column matches the SQL LIKE pattern
     * "%Audio Mixer%", ordered by DATE_MODIFIED descending. It returns an empty list when the
     * query fails before iteration starts.
     */
    private ArrayList<AudioModel> scanDeviceForMp3Files(String path) {
        Cursor cursor = null;
        ArrayList<AudioModel> songList = new ArrayList<>();
        try {
            String[] projection = new String[]{
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.SIZE,
                    MediaStore.Audio.Media.ALBUM_ID,
                    MediaStore.Audio.Media.TITLE,
            };
            Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            String[] selectionArgs = {"%Audio Mixer%"};
            cursor = getActivity().getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[] {
                            MediaStore.Audio.Media._ID,
                            MediaStore.Audio.Media.DATA,
                            MediaStore.Audio.Media.TITLE,
                            MediaStore.Audio.Media.DISPLAY_NAME,
                            MediaStore.Audio.Media.DURATION,
                            MediaStore.Audio.Media.SIZE,
                            MediaStore.Audio.Media.ALBUM_ID
                    },
                    MediaStore.Audio.Media.DATA + " like?",
                    selectionArgs,
                    MediaStore.Audio.Media.DATE_MODIFIED + " DESC"
            );
            cursor.getCount();
            if (cursor == null) {
                return songList;
            } else {
                // Positions the cursor on the first row. With zero rows it is already after the
                // last, so the loop below does not run.
                cursor.moveToFirst();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return songList;
        }
        try {
            while (!cursor.isAfterLast()) {

                String idData = cursor.getString(cursor.getColumnIndex(
                        MediaStore.Audio.Media._ID));

                String _path = cursor.getString(cursor.getColumnIndex(
                        MediaStore.Audio.Media.DATA));

                String songName = cursor.getString(cursor.getColumnIndex(
                        MediaStore.Audio.Media.DISPLAY_NAME));

                long duration = cursor.getLong(cursor.getColumnIndex(
                        MediaStore.Audio.Media.DURATION));

                long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE));
                long albumID = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                String title = cursor.getString(cursor.getColumnIndex
                        (MediaStore.Audio.Media.TITLE));

                // Album art is addressed by appending the album id to the albumart content URI.
                // For example, album 12 becomes .../albumart/12.
                Uri sArtworkUri = Uri
                        .parse("content://media/external/audio/albumart");
                Uri _albumArtUri = ContentUris.withAppendedId(sArtworkUri, albumID);

                // The cursor advances before the extension check, so rows that are skipped still
                // move the loop forward.
                cursor.moveToNext();
                // Suffix test on the raw path. Only some patterns include the dot: "song.wav" and
                // "songwav" both match "wav".
                if (_path != null && (_path.endsWith(".mp3") || _path.endsWith(".aac") || _path.endsWith("m4a") || _path.endsWith("wma") ||
                        _path.endsWith("wav") || _path.endsWith(".flac"))) {
                    AudioModel audioModel = null;
                    try {
                        audioModel = new AudioModel();
                        audioModel.setTitle_inCreation(title);
                        audioModel.setPath(_path);
                        // The row's content URI is built from the numeric _ID. A non-numeric id
                        // raises NumberFormatException, which the catch below takes, and the model
                        // is still added with the fields set before that point.
                        audioModel.setUri(String.valueOf(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Long.valueOf(idData))));
                        audioModel.setName(songName);
                        audioModel.setTime(duration);
                        audioModel.setSize(size);
                        // Type is the text from the last dot on, so "/x/Audio Mixer/mix1.mp3"
                        // gives ".mp3".
                        audioModel.setType(_path.substring(_path.lastIndexOf(".")));
                        audioModel.setAlbumurl(_albumArtUri.toString());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    songList.add(audioModel);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        cursor.close();

        return songList;
    }

    /**
     * Shows the empty-state layout when the adapter, filtered or not, has zero items, and hides it
     * otherwise.
     */
    private void CheckData() {
        if (folderListAdapter.getItemCount()==0){
            no_data.setVisibility(View.VISIBLE);
        }else {
            no_data.setVisibility(View.GONE);
        }
    }

    private void setAdapter() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        listingview.setLayoutManager(linearLayoutManager);
        // The fragment is passed as the FolderList callback, which receives onClick and
        // onMultiDelete. The anonymous RecyclerItemClick handles more, play and trim actions.
        // Every handler assumes the host activity is CreatedRingtones.
        folderListAdapter= new FolderListAdapter(getActivity(), audioModelArrayList, this, new RecyclerItemClick() {
            @Override
            public void onMore(int index) {

            }

            @Override
            public void onMore(AudioModel element) {
                ((CreatedRingtones) getActivity()).CheckFragment = "AudioMixerFragment";
                ((CreatedRingtones) getActivity()).Dailog_More(element);
            }

            @Override
            public void onClick(int index) {
                ((CreatedRingtones) getActivity()).CallMediaPlayer(folderListAdapter.getList().get(index));
            }

            @Override
            public void onSelected(int selected) {

            }

            @Override
            public void onTrim(int selected) {
                // Opens the cutter on the selected file's path. CLEAR_TOP brings back an existing
                // cutter instance and clears the activities above it instead of stacking another
                // copy.
                Intent i = new Intent(getActivity(), Mp3Cutter.class);
                i.putExtra(Constant.PASS_Again, folderListAdapter.getList().get(selected).getPath());
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });
        listingview.setAdapter(folderListAdapter);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu would not be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.searchmenu, menu);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        MenuItem item = menu.findItem(R.id.menu_search);
        SearchView searchView = (SearchView) item.getActionView();
        searchView.setIconified(true);
        // Keeps the search field expanded rather than collapsed to an icon.
        searchView.setIconifiedByDefault(false);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        search(searchView);
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void search(SearchView searchView) {
        SearchView.SearchAutoComplete searchText = searchView.findViewById(R.id.search_src_text);
        searchText.setHintTextColor(getResources().getColor(R.color.text_toolbar));
        searchText.setTextColor(getResources().getColor(R.color.text_toolbar));
        // Returning false lets the SearchView perform its default close behavior.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                return false;
            }
        });
        if (searchView != null) {
            try {
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextChange(String newText) {
                        filterByTag(newText);
                        return true;
                    }

                    @Override
                    public boolean onQueryTextSubmit(String s) {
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
     * Case-insensitive substring match on the display name. For example, "MyMix.mp3" with query
     * "mix" gives "mymix.mp3" containing "mix", so it matches.
     */
    private boolean filterByAll(AudioModel model) {
        if (model.getName().toLowerCase().contains(filterByText.toLowerCase()) || model.getName().toLowerCase().contains(filterByText.toLowerCase()))
            return true;
        else
            return false;
    }

    /**
     * Hands the given list to the adapter and redraws all rows. It is used both for the filtered
     * copy and for the full list.
     */
    public void notifyAdapter(ArrayList<AudioModel> list) {
        folderListAdapter.setData(list);
        folderListAdapter.notifyDataSetChanged();
    }

    /**
     * When this page is no longer visible to the user, any open selection action mode is finished,
     * so a stale multi-selection does not carry over.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getActivity() instanceof CreatedRingtones) {
            if (!isVisibleToUser) {
                if (FolderListAdapter.actionMode != null) {
                    FolderListAdapter.actionMode.finish();
                }
            }
        }
    }


    /**
     * A non-empty text builds a new filtered list from the full list and shows it. An empty text
     * clears the filter state and shows the full list again.
     */
    public void filterByTag(String text) {
        Log.i("gggggggg", "filterByTag: ");
        if (!text.isEmpty()) {
            filterFlag=true;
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
            filterFlag=false;
            filterByText = "";
            notifyAdapter(audioModelArrayList);
        }
    }
}
