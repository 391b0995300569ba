/*
 * Lists every device contact with its current ringtone and lets the user pick a new ringtone for
 * any of them. Once the contacts permission is held, onCreate starts AsyncCaller, which reads the
 * contacts provider off the UI thread into mainAudioList. When loading finishes, the list is shown
 * through galleryAdapter and any search text already typed is applied. The search box swaps the
 * adapter between the full list and a filtered copy. Tapping a row opens the system ringtone
 * picker, and onActivityResult writes the chosen URI to that contact and updates the matching
 * in-memory entries.
 */
package com.tellezo.ringtonecutter.mixer.activities;

import android.Manifest;
import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.tellezo.ringtonecutter.mixer.R;
import com.tellezo.ringtonecutter.mixer.adapters.ContactsAdapter;
import com.tellezo.ringtonecutter.mixer.commonutils.Constant;
import com.tellezo.ringtonecutter.mixer.interfaces.RecyclerItemClick;
import com.tellezo.ringtonecutter.mixer.model.AudioModel;
import com.tellezo.ringtonecutter.mixer.model.ContactsJava;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class AllContactsWithRingtones extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    ProgressBar progressBar;
    RecyclerView recyclerView;
    String mFilename;
    /**
     * Static, so it is shared by every instance; onActivityResult reads it to tell whether the
     * adapter's position indexes the filtered copy or the full list.
     */
    public static boolean filterFlag = false;
    private static final String TAG = "AllContactsWithRingtone";
    private static final int REQUEST_CODE_CHOOSE_CONTACT = 13;
    /**
     * Full contact list, filled by the background task and read on the UI thread; both sides lock
     * on it while touching it.
     */
    private List<ContactsJava> mainAudioList;
    ContactsAdapter galleryAdapter;
    /**
     * Adapter position of the row last tapped, saved before the picker opens so onActivityResult
     * can find the same contact when the result arrives.
     */
    int position = 0;
    String[] perms = {Manifest.permission.WRITE_CONTACTS,Manifest.permission.READ_CONTACTS};
    Toolbar toolbar;
    /**
     * Last non-empty search text; it is kept so filterByAll can read it and so onPostExecute can
     * re-apply it.
     */
    String filterByText = "";
    /**
     * Filtered copy that holds the same entry objects as mainAudioList; it is rebuilt on each
     * non-empty search.
     */
    List<ContactsJava> tempArrayList;
    ContactsJava contactsJava;

    AsyncCaller asyncCaller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_contacts_with_ringtones);

        setToolBar();
        InIt();
        // The task is started before setAdapter runs, but onPostExecute is delivered on the main
        // thread only after onCreate returns, so galleryAdapter already exists when it is used
        // there.
        methodRequiresContactsPermission();
        setAdapter();

    }

    private void InIt() {
        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        recyclerView = findViewById(R.id.recycler_view);
        mainAudioList = new ArrayList<>();
    }

    private void setToolBar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("Contacts");
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * EasyPermissions calls this method again under this request code once every permission in
     * perms is granted, so loading starts without a second tap.
     */
    @AfterPermissionGranted(Constant.Contactpermission3)
    private void methodRequiresContactsPermission() {
        if (EasyPermissions.hasPermissions(this, perms)) {
            asyncCaller = new AsyncCaller();
            asyncCaller.execute();
        } else {
            EasyPermissions.requestPermissions(this,
                    getString(R.string.contacts_permission), Constant.Contactpermission3, perms);
        }
    }

    /**
     * Runs getContactList off the UI thread; clearing the list in onPreExecute keeps a second run
     * from duplicating entries.
     */
    private class AsyncCaller extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //this method will be running on UI thread
            progressBar.setVisibility(View.VISIBLE);

            if(mainAudioList!=null)
                mainAudioList.clear();
        }

        @Override
        protected Void doInBackground(Void... voids) {



            getContactList();

            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            progressBar.setVisibility(View.GONE);
            recyclerView.setAdapter(galleryAdapter);
            // A search typed while loading filtered a part of the list, so it is applied again.
            filterByTag(filterByText);
            galleryAdapter.notifyDataSetChanged();

        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Opens the app settings dialog when a permission was permanently refused or either
        // contacts permission is still missing, since the method above cannot load anything
        // without both.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)
                || EasyPermissions.somePermissionDenied(this, this.perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Hands the raw result to EasyPermissions, which dispatches onPermissionsGranted/Denied
        // and the annotated method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    private void getContactList() {


        // Each row yields id, display name and custom ringtone; the other requested columns are
        // not read below. Rows come sorted by display name ascending.
        Cursor c = this.getContentResolver().query(
                ContactsContract.Contacts.CONTENT_URI, new String[] {
                        ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.CUSTOM_RINGTONE,
                        ContactsContract.Data.DISPLAY_NAME ,
                        ContactsContract.Contacts.LAST_TIME_CONTACTED,
                        ContactsContract.Contacts.STARRED,
                        ContactsContract.Contacts.TIMES_CONTACTED},
                "", null,
                ContactsContract.Contacts.DISPLAY_NAME +" ASC");

        // A null cursor counts as zero rows, so nothing is added and the close below is skipped.
        int count = c != null ?c.getCount() : 0;


        if (count > 0) {

            while (c != null && c.moveToNext()) {
                String id = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
                String fullName = c
                        .getString(c
                                .getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
                String title = "";
                String ringtone_uri = c
                        .getString(c.getColumnIndexOrThrow(ContactsContract.Contacts.CUSTOM_RINGTONE));


                // With a custom ringtone, its title is looked up from the URI. Without one, the
                // system default ringtone URI is stored and titled "Default", so the picker later
                // always gets a URI to preselect. If the lookup throws, the title stays empty and
                // the contact is still added.
                try {
                    if (ringtone_uri != null && !ringtone_uri.isEmpty()) {
                        title = RingtoneManager.getRingtone(this, Uri.parse(ringtone_uri)).getTitle(this);
                    } else {
                        ringtone_uri = String.valueOf(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
                        title = "Default";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                contactsJava=new ContactsJava();
                contactsJava.setid(id);
                // The display name is stored in the name field, which filtering and Sort
                // compare on.
                contactsJava.setName(fullName);
                contactsJava.setRingtoneUrl(ringtone_uri);
                contactsJava.setRingtoneTitle(title);

                // Locks the list so a search filtering it on the UI thread never iterates while an
                // entry is appended.
                synchronized (mainAudioList) {
                    mainAudioList.add(contactsJava);
                }
            }
        }
        if(c!=null)
            c.close();
    }

    /**
     * Orders entries by name with String.compareTo, which is case-sensitive, so "Zoe" sorts before
     * "adam".
     */
    private void Sort(List<ContactsJava> mainList){
        Collections.sort(mainList, new Comparator<ContactsJava>() {
            @Override
            public int compare(ContactsJava s1, ContactsJava s2) {
                return s1.getName().compareTo(s2.getName());
            }
        });
    }

    private void setAdapter(){
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        galleryAdapter = new ContactsAdapter(this, mainAudioList, new RecyclerItemClick() {
            @Override
            public void onSelected(int position) {

                }

            @Override
            public void onTrim(int position) {
            }
            // Opens the picker preselected on the tapped row's stored URI, with the default entry
            // shown and silent hidden; the choice comes back under Constant.Sync_Contacts.
            @Override
            public void onClick(int position) {
                AllContactsWithRingtones.this.position = position;

                try {
                    Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(galleryAdapter.getdatalist().get(position).getRingtoneUrl()));
                    startActivityForResult(intent, Constant.Sync_Contacts);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onMore(int position) {

            }



            @Override
            public void onMore(AudioModel file) {

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results for any other request are ignored.
        if (requestCode != Constant.Sync_Contacts) {
            return;
        }
        try {
            if(resultCode == RESULT_OK)
            {
                // Writes the picked URI into the contact row's CUSTOM_RINGTONE column, keyed by
                // the id of the row the user tapped.
                Uri url = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), url);

                String contactId = galleryAdapter.getdatalist().get(position).getid();
                Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId);
                ContentValues cv = new ContentValues();
                cv.put(ContactsContract.Contacts.CUSTOM_RINGTONE, url.toString());
                getContentResolver().update(uri, cv, null, null);

                refreshContacts();

                // While filtering, position indexes the filtered copy. The entry is updated there,
                // then found again in the full list with lastIndexOf. Example: full list [Ann,
                // Bob, Cy] filtered by "b" shows [Bob]; position 0 maps to index 1 in the full
                // list.
                if(filterFlag)
                {
                        galleryAdapter.getdatalist().get(position).setRingtoneTitle(ringtone.getTitle(this));
                        galleryAdapter.getdatalist().get(position).setRingtoneUrl(String.valueOf(url));

                    mainAudioList.get(mainAudioList.lastIndexOf(galleryAdapter.getdatalist().get(position))).setRingtoneTitle(ringtone.getTitle(this));
                    mainAudioList.get(mainAudioList.lastIndexOf(galleryAdapter.getdatalist().get(position))).setRingtoneUrl(String.valueOf(url));

                    }
                else
                    {
                        // With no filter, position is taken directly as an index into the full
                        // list.
                        mainAudioList.get(position).setRingtoneTitle(ringtone.getTitle(this));
                        mainAudioList.get(position).setRingtoneUrl(String.valueOf(url));
                    }
                galleryAdapter.notifyDataSetChanged();
            }
            else
            {
                // A cancelled or failed pick only logs; the contact and both lists stay as they
                // were.
                Log.e(TAG, "onActivityResult CAN: "+data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refreshContacts()
    {
        // Sends the caller-info cache update broadcast after the contact row has been written.
        sendBroadcast(new Intent("com.android.phone.UPDATE_CALLER_INFO_CACHE"));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            // Cancels loading on exit; a cancelled AsyncTask skips onPostExecute, so the adapter
            // is not touched after the screen closes.
            if(asyncCaller!=null)
                asyncCaller.cancel(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_search, menu);
        SearchManager searchManager = (SearchManager) this.getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setIconified(true);
        searchView.setIconifiedByDefault(false);
        // Links the search view to this activity's searchable configuration; the text listener is
        // attached in search.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        search(searchView);
        super.onCreateOptionsMenu(menu);
        return true;
    }
//Main Search
    private void search(SearchView searchView) {
        // Colors the hint and input text to match the toolbar.
        SearchView.SearchAutoComplete theTextArea = searchView.findViewById(R.id.search_src_text);
        theTextArea.setHintTextColor(getResources().getColor(R.color.text_toolbar));
        theTextArea.setTextColor(getResources().getColor(R.color.text_toolbar));
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {

                return false;
            }
        });
        if (null != searchView) {
            try {
                // Every keystroke refilters through filterByTag, so results update live. Submit is
                // consumed without extra action.
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                    @Override
                    public boolean onQueryTextSubmit(String query) {

                        return true;
                    }

                    public boolean onQueryTextChange(String newText) {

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
     * Non-empty text builds a fresh list of the matching entries in load order and shows it. Empty
     * text clears the flag and shows the full list again. Example: "jo" keeps "John" and
     * "Marjorie" but drops "Ann".
     */
    public void filterByTag(String newText) {
        if (!newText.isEmpty()) {
            filterFlag = true;
            filterByText = newText;
            tempArrayList = new ArrayList<ContactsJava>();
            tempArrayList.clear();
            // The loader may still be appending, so the scan holds the same lock as
            // getContactList.
            synchronized (mainAudioList) {
                for (int i = 0; i < mainAudioList.size(); i++) {
                    if (filterByAll(mainAudioList.get(i))) {
                        tempArrayList.add(mainAudioList.get(i));
                    }
                }
            }
            notifyAdapter(tempArrayList);
        } else {
            filterFlag = false;
            filterByText = "";
            notifyAdapter(mainAudioList);
        }

    }

    /**
     * Case-insensitive substring test of the contact's name against filterByText.
     */
    private boolean filterByAll(ContactsJava data) {
        return (data.getName().toLowerCase().contains(filterByText.toLowerCase()))
                || (data.getName().toLowerCase().contains(filterByText.toLowerCase()));
    }

    /**
     * Replaces the adapter's backing list and redraws every row.
     */
    public void notifyAdapter(List<ContactsJava> audioList) {
        galleryAdapter.setData(audioList);
        galleryAdapter.notifyDataSetChanged();
    }
}
