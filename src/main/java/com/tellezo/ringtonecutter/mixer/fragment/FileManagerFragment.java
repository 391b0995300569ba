/*
 * A storage browser screen that lists audio files for the hosting SelectAudio activity. It opens
 * on a root list holding the primary external storage path and, if one is found, a secondary
 * storage path. populateRecyclerViewValues then lists one directory at a time, keeping
 * subdirectories and .mp3, .m4a and .aac files. A search box narrows the current listing by name,
 * tagging each match with its index in the full list. Row clicks, trims and selections are passed
 * to the hosting activity, and directoryModelArrayList is the list those callbacks index into.
 */
package com.tellezo.ringtonecutter.mixer.fragment;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import android.widget.TextView;

import com.tellezo.ringtonecutter.mixer.R;
import com.tellezo.ringtonecutter.mixer.activities.Mp3Cutter;
import com.tellezo.ringtonecutter.mixer.activities.SelectAudio;
import com.tellezo.ringtonecutter.mixer.adapters.FileAdapter;
import com.tellezo.ringtonecutter.mixer.commonutils.Constant;
import com.tellezo.ringtonecutter.mixer.interfaces.RecyclerItemClick;
import com.tellezo.ringtonecutter.mixer.model.AudioModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileManagerFragment extends Fragment implements MediaPlayer.OnCompletionListener {
    private static final String TAG = FileManagerFragment.class.getSimpleName();
    /**
     * Path of the primary external storage, read once when the class loads; it becomes the first
     * row of the root listing.
     */
    public static String FILEPATH = Environment.getExternalStorageDirectory().getPath();
    /**
     * Static, so it is shared by every instance; it is true while the adapter shows a filtered
     * list whose rows carry an actual position into the full listing.
     */
    public static boolean filterFlag = false;
    public MediaPlayer mp;
    public static ArrayList<String> absolutepath;
    String filterByText = "";
    RecyclerView lview1;
    ProgressBar progressbar;
    FileAdapter fileAdapter;
    LinearLayout backlayout;
    View view;
    AudioModel directoryModel;
    /**
     * The current unfiltered listing, replaced by a new list on each navigation; the row callbacks
     * below index into it.
     */
    ArrayList<AudioModel> directoryModelArrayList;
    ImageView back;
    List<AudioModel> tempArrayList;
    public TextView path;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.filemanager_fragment, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so view is already inflated and the findViewById calls in
        // inIt can find their widgets.
        inIt();
        mp = new MediaPlayer();

    }

    /**
     * Here we initialized our views
     */
    private void inIt() {
        progressbar = view.findViewById(R.id.progressbar);

        backlayout = view.findViewById(R.id.backlayout);
        lview1 = view.findViewById(R.id.lview1);
        back = view.findViewById(R.id.back);
        path = view.findViewById(R.id.path);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        lview1.setLayoutManager(mLayoutManager);
        lview1.setItemAnimator(new DefaultItemAnimator());

        fileAdapter = new FileAdapter(getActivity(), FileManagerFragment.this, new RecyclerItemClick() {
            @Override
            public void onMore(int position) {

            }

            @Override
            public void onClick(int position) {
                // Works out the track length with Constant.GetlongTime and stores it on the model
                // before handing the model to the activity's player.
                directoryModelArrayList.get(position).setTime(Constant.GetlongTime(getActivity(),
                        directoryModelArrayList.get(position).getPath()));
                ((SelectAudio) getActivity()).CallMediaPlayer(directoryModelArrayList.get(position));
            }

            @Override
            public void onMore(AudioModel sound) {

            }

            @Override
            public void onTrim(int position) {
                // Acts only when the activity's getValue ends with Constant.Mp3_Cutter; otherwise
                // a trim request does nothing.
                if (((SelectAudio) getActivity()).getValue.endsWith(Constant.Mp3_Cutter)) {
                    Intent intent = new Intent(getActivity(), Mp3Cutter.class);

                    intent.putExtra(Constant.PASS_Again, directoryModelArrayList.get(position).getPath());
                    // Clears any activities above an existing Mp3Cutter, and the current activity
                    // is finished, so the cutter replaces this screen.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    getActivity().finish();
                }
            }

            @Override
            public void onSelected(int position) {

                // The activity keeps the selection, and this toggles the model into or out of it;
                // notifyDataSetChanged then redraws the rows so they show the new state.
                if (directoryModelArrayList.get(position).isSelected()) {
                    ((SelectAudio) getActivity()).removeSelected(directoryModelArrayList.get(position));

                } else {
                    ((SelectAudio) getActivity()).putSelectAudio(directoryModelArrayList.get(position));

                }
                fileAdapter.notifyDataSetChanged();
            }
        });
        // Must follow the adapter's creation, because setAdapter hands the list to fileAdapter.
        populateRecyclerViewValuesFirstTime();

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setupBackView();
            }
        });
    }

    void setupBackView() {
        // When goBack returns true, the whole task is sent to the background instead of the
        // activity being finished.
        if (fileAdapter.goBack())
            getActivity().moveTaskToBack(true);
    }

    @SuppressLint("StaticFieldLeak")
    public void populateRecyclerViewValuesFirstTime() {

        directoryModelArrayList = new ArrayList<>();

        directoryModel = new AudioModel(FILEPATH, FILEPATH, 0L);
        directoryModelArrayList.add(directoryModel);

        String sdcard = getExternalStoragePath();
        if (sdcard != null) {
            directoryModel = new AudioModel(sdcard, sdcard, 0L);
            directoryModelArrayList.add(directoryModel);
        }

        // There is nothing above the root level, so the back bar is hidden.
        backlayout.setVisibility(View.GONE);

        setAdapter();
    }

    private void setAdapter() {

        if (directoryModelArrayList != null) {

            // Each listing replaces the adapter content and re-attaches the adapter, then hides
            // the progress bar.
            fileAdapter.setListContent(directoryModelArrayList);
            // A new listing is unfiltered, so its rows are no longer mapped through getActualpos.
            filterFlag = false;
            lview1.setAdapter(fileAdapter);
            progressbar.setVisibility(View.GONE);

        }
    }

    public void populateRecyclerViewValues(final String fileName) {

        // The Runnable holds both the directory scan and the view updates, so the scan also runs
        // on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The string "root" hides the back bar. Any other value is treated as a directory
                // path and shows it.
                if (fileName.equals("root")) {
                    backlayout.setVisibility(View.GONE);

                } else {
                    backlayout.setVisibility(View.VISIBLE);
                }
                directoryModelArrayList = new ArrayList<>();

                File direcotryObj = new File(fileName);
                // listFiles returns null for a path that is not a readable directory; the listing
                // is then empty.
                File[] fileObjList = direcotryObj.listFiles();
                if (fileObjList != null) {
                    for (int i = 0; i < fileObjList.length; i++) {

                        // Entries keep the order that listFiles returns, with no sorting. A
                        // directory becomes a row with name and modification time, but no size.
                        if (fileObjList[i].isDirectory()) {
                            directoryModel = new AudioModel(fileObjList[i].getPath(), fileObjList[i].getName(), fileObjList[i].lastModified());
                            directoryModelArrayList.add(directoryModel);

                        }

                        if (fileObjList[i].isFile()) {

                            // The extension check is case-sensitive, so a file named "a.MP3" is
                            // left out.
                            if (fileObjList[i].getName().endsWith(".mp3") || fileObjList[i].getName().endsWith(".m4a")
                                    || fileObjList[i].getName().endsWith(".aac")) {

                                directoryModel = new AudioModel(fileObjList[i].getPath(), fileObjList[i].getName(), fileObjList[i].lastModified(), Constant.getFileFolderSize(fileObjList[i]), true);
                                directoryModelArrayList.add(directoryModel);

                            }
                        }
                    }
                }

                setAdapter();

            }
        });
    }

    /**
     * Takes the first segment of the primary path as a root, for example "/storage/emulated/0"
     * gives "/storage". It then returns the first other entry under that root whose path contains
     * "sdcard", or, on Lollipop and later, that the platform reports as removable. It returns null
     * if none matches.
     */
    public static String getExternalStoragePath() {

        String sdcard = null;
        File primary = Environment.getExternalStorageDirectory();
        String existingPrimaryPath = primary.getAbsolutePath();
        String firstPart = "/";

        // take the top-level directory of the primary storage path
        for (String part : existingPrimaryPath.split("/")) {
            if (part.trim().length() > 0) {
                firstPart = firstPart.concat(part);
                break;
            }
        }

        File rootFolder = new File(firstPart);
        File[] rootFiles = rootFolder.listFiles();
        // If the root cannot be listed, sdcard stays null and no secondary entry is added.
        if (rootFolder.exists() && rootFiles != null) {
            for (File file : rootFiles) {
                String path = file.getAbsolutePath();
                if (!path.equals(existingPrimaryPath)) {
                    if (path.toLowerCase().contains("sdcard")) {
                        sdcard = path;
                        break;
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        try {
                            // isExternalStorageRemovable throws IllegalArgumentException for a
                            // path that is not a storage volume; that entry is skipped and the
                            // loop goes on.
                            if (Environment.isExternalStorageRemovable(file)) {
                                sdcard = path;
                                break;
                            }
                        } catch (RuntimeException e) {
                        }
                    }
                }
            }
        }
        return sdcard;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Replaces the finished player with a fresh one, so mp always refers to a player that has
        // not been released.
        mediaPlayer.release();
        mp = new MediaPlayer();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases whichever player mp holds at the end of the fragment's life.
        if (mp != null) {
            mp.release();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.searchmenu, menu);
        SearchManager searchManager = (SearchManager) getActivity()
                .getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        // With iconified-by-default turned off, the search field stays expanded in the toolbar.
        searchView.setIconified(true);
        searchView.setIconifiedByDefault(false);

        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity()
                .getComponentName()));

        search(searchView);
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void search(SearchView searchView) {
        SearchView.SearchAutoComplete searchText = searchView.findViewById(R.id.search_src_text);
        searchText.setHintTextColor(getResources().getColor(R.color.text_toolbar));
        searchText.setTextColor(getResources().getColor(R.color.text_toolbar));
        searchView
                .setOnCloseListener(new SearchView.OnCloseListener() {

                    @Override
                    public boolean onClose() {
                        return false;
                    }
                });
        if (searchView != null) {
            try {
                searchView
                        .setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                            @Override
                            public boolean onQueryTextSubmit(String query) {

                                return true;
                            }

                            @Override
                            public boolean onQueryTextChange(String query) {

                                // The list is filtered again on every keystroke, not only on
                                // submit.
                                filterByTag(query);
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

    public void filterByTag(String query) {
        Log.i("gggggggg", "filterByTag: ");

        // An empty query restores the full listing and clears the filter state.
        if (!query.isEmpty()) {
            filterFlag = true;
            filterByText = query;

            tempArrayList = new ArrayList<>();
            tempArrayList.clear();
            // Matches are always drawn from the full listing, never from the previous result, so
            // both narrowing and widening a query work. For the list [a.mp3, Music, b.mp3] and the
            // query "mp3", the result is a.mp3 with actual position 0 and b.mp3 with actual
            // position 2.
            for (int i = 0; i < directoryModelArrayList.size(); i++) {

                AudioModel model = directoryModelArrayList.get(i);
                if (filterByAll(model)) {
                    model.setActualpos(i);
                    tempArrayList.add(model);
                }
            }
            notifyAdapter(tempArrayList);
        } else {
            filterFlag = false;
            filterByText = "";
            notifyAdapter(directoryModelArrayList);
        }
    }

    private boolean filterByAll(AudioModel model) {

        // A case-insensitive substring match against the model's name.
        return model.getName().toLowerCase()
                .contains(filterByText.toLowerCase()) || model.getName().toLowerCase().contains(filterByText.toLowerCase());

    }

    public void notifyAdapter(List<AudioModel> list) {
        // Swaps the rows shown without re-attaching the adapter and without changing filterFlag.
        fileAdapter.setData(list);
        fileAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the progress bar, rebuilds the root listing in doInBackground, and hides the bar again
     * in onPostExecute.
     */
    private class AsyncOtherVideoRunner extends AsyncTask<String, String, String> {


        @Override
        protected void onPreExecute() {
            progressbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... args) {

            try {

                populateRecyclerViewValuesFirstTime();

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;

        }

        @Override
        protected void onPostExecute(String unused) {
            progressbar.setVisibility(View.GONE);
        }
    }
}
