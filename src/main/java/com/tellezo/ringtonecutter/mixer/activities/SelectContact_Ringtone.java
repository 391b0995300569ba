/*
 * Lists every device contact with the ringtone it currently uses and, when one is tapped, writes
 * the ringtone URI from the starting intent to that contact and closes. onCreate builds the
 * toolbar and views, then checks the contacts permissions. Once they are held, an AsyncTask clears
 * AudioList, fills it from the contacts provider off the main thread, and attaches the adapter
 * when done. The adapter and the search filter share AudioList. The filter swaps the adapter
 * between AudioList and a filtered copy, so taps are mapped back to AudioList before anything is
 * written.
 */
package com.tellezo.ringtonecutter.mixer.activities;

import android.Manifest;
import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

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

/**
 * Implements PermissionCallbacks so EasyPermissions can report the grant and denial results that
 * onRequestPermissionsResult forwards to it.
 */
public class SelectContact_Ringtone extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    private static final int REQUEST_CODE_CHOOSE_CONTACT = 13;
    String mFilename;
    ContactsJava contactsJava;
    List<ContactsJava> tempArrayList;
    Uri mRingtoneUri;

    /**
     * Static, so every instance of this screen shares it; it is true while a non-empty query is
     * applied and goes back to false when filterByTag gets empty text.
     */
    public static boolean filterFlag = false;
    RecyclerView recyclerView;
    Toolbar toolbar;
    AsyncCaller asyncCaller;
    ProgressBar progressBar;
    private static final String TAG = "AllContactsWithRingtone";

    /**
     * hasPermissions needs every entry here: READ_CONTACTS for the query and WRITE_CONTACTS for
     * storing a contact's ringtone.
     */
    String[] perms = { Manifest.permission.WRITE_CONTACTS ,Manifest.permission.READ_CONTACTS};

    /**
     * Full contacts list. The background load and the filter both lock on it, and the adapter
     * starts with this same reference, so it must exist before setAdapter and before the load
     * starts.
     */
    private List<ContactsJava> AudioList;
    ContactsAdapter galleryAdapter;
    int position=0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_contacts_with_ringtones);
        // The starting intent must carry Constant.FILENAME, since Uri.parse throws on null; this
        // URI is the value later written to the tapped contact.
        mRingtoneUri=Uri.parse(getIntent().getStringExtra(Constant.FILENAME));

        setToolBar();
        // InIt must run before the permission check, because execute calls onPreExecute at once on
        // this thread and that uses progressBar and AudioList.
        InIt();
        methodRequiresContactsPermission();
        // setAdapter can follow the load start because onPostExecute, which uses galleryAdapter,
        // is posted to the main thread and so runs only after onCreate returns.
        setAdapter();
    }

    private void InIt() {
        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        recyclerView = findViewById(R.id.recycler_view);

        AudioList = new ArrayList<>();
    }

    private void setToolBar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("Contacts");
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // The action bar's own up arrow is turned off and a custom navigation icon is used
        // instead, so its taps go through onBackPressed.
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }



    /**
     * EasyPermissions calls this method again once every permission for request code
     * Contactpermission3 is granted, which starts the load that the first call could not.
     */
    @AfterPermissionGranted(Constant.Contactpermission3)
    private void methodRequiresContactsPermission() {

        if (EasyPermissions.hasPermissions(this, perms)) {
            asyncCaller = new AsyncCaller();
            asyncCaller.execute();
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, getString(R.string.contacts_permission), Constant.Contactpermission3, perms);
        }
    }


    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {

        // The perms parameter hides the field, so the field is reached through the outer class.
        // The settings dialog shows if any permission is permanently denied or if either of this
        // screen's two permissions is still missing.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms) || EasyPermissions.somePermissionDenied(this, SelectContact_Ringtone.this.perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Pass results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Left empty because the annotated methodRequiresContactsPermission already handles a full
     * grant.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    /**
     * Runs on the AsyncTask's background thread and appends one ContactsJava per contact row to
     * AudioList, in the display-name order the query asks for.
     */
    private void getContactList() {
        Cursor cur = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Data._ID,
                        ContactsContract.Contacts.CUSTOM_RINGTONE,
                        ContactsContract.Contacts.DISPLAY_NAME,
                        ContactsContract.Contacts.LAST_TIME_CONTACTED,
                        ContactsContract.Contacts.STARRED,
                        ContactsContract.Contacts.TIMES_CONTACTED},
                "",
                null,
                "DISPLAY_NAME ASC");
        // A null cursor counts as zero rows, so nothing is added and nothing needs closing.
        int count = cur != null ? cur.getCount() : 0;
        if (count > 0) {
            while (cur.moveToNext()) {
                // Get the field values
                String contactId = cur.getString(cur.getColumnIndex(ContactsContract.Data._ID));
                String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                String ringtoneUri = cur.getString(cur.getColumnIndexOrThrow(ContactsContract.Contacts.CUSTOM_RINGTONE));
                String ringTitle = "";
                try {
                    // A contact with no custom ringtone is stored with the system default ringtone
                    // URI and the title Default, not with an empty entry.
                    if (ringtoneUri == null || ringtoneUri.isEmpty()) {
                        ringtoneUri = String.valueOf(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
                        ringTitle = "Default";
                    } else {
                        // If loading the title throws, the catch below leaves ringTitle as an
                        // empty string, but the contact is still added with its stored URI.
                        ringTitle = RingtoneManager.getRingtone(this, Uri.parse(ringtoneUri)).getTitle(SelectContact_Ringtone.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                contactsJava = new ContactsJava();
                contactsJava.setid(contactId);
                contactsJava.setName(name);
                contactsJava.setRingtoneUrl(ringtoneUri);
                contactsJava.setRingtoneTitle(ringTitle);
                // Locked because filterByTag can scan AudioList on the main thread while this
                // thread is still adding to it.
                synchronized (AudioList) {
                    AudioList.add(contactsJava);
                }
            }
        }
        if (cur != null) {
            cur.close();
        }
    }

    private void Sort(List<ContactsJava> AudioList) {
        Collections.sort(AudioList, new Comparator<ContactsJava>() {

            @Override
            public int compare(ContactsJava lhs, ContactsJava rhs) {
                return lhs.getName().compareTo(rhs.getName());
            }
        });

    }
    /**
     * Creates the adapter over AudioList itself; onPostExecute attaches it to the RecyclerView
     * later.
     */
    private void setAdapter() {
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        galleryAdapter = new ContactsAdapter(this, AudioList, new RecyclerItemClick() {
            @Override
            public void onClick(int pos) {
                try
                {
                    // pos indexes whichever list the adapter shows, full or filtered, and
                    // lastIndexOf finds that contact in AudioList. Example: the query jo shows
                    // [John, Major], and tapping pos 1 takes Major's index in the full list, say
                    // 12.
                    position = AudioList.lastIndexOf(galleryAdapter.getdatalist().get(pos));
                    String id= AudioList.get(position).getid();
                    // Builds the single contact's row URI from its _ID, so the update changes only
                    // that contact.
                    Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, id);
                    ContentValues values = new ContentValues();
                    values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, String.valueOf(mRingtoneUri));
                    values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, String.valueOf(mRingtoneUri));
                    getContentResolver().update(uri, values, null, null);
                    // Sent after the update so any receiver of this action can refresh cached
                    // caller info for the changed contact.
                    sendBroadcast(new Intent("com.android.phone.UPDATE_CALLER_INFO_CACHE"));

                    Toast.makeText(SelectContact_Ringtone.this, "Ringtone Set Successfully", Toast.LENGTH_SHORT).show();
                    // The screen finishes only on success; a failed update is logged by the catch
                    // and the screen stays open without a toast.
                    SelectContact_Ringtone.this.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMore(AudioModel directoryModel) {

            }

            @Override
            public void onMore(int pos) {

            }

            @Override
            public void onTrim(int pos) {

            }
            @Override
            public void onSelected(int pos) {

            }


        });
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setIconified(true);
        // Keeps the search field expanded instead of collapsing it to an icon; the searchable info
        // is looked up for this activity's component.
        searchView.setIconifiedByDefault(false);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        search(searchView);
        super.onCreateOptionsMenu(menu);
        return true;
    }
    private void search(SearchView searchView) {
        SearchView.SearchAutoComplete searchAutoComplete = searchView.findViewById(R.id.search_src_text);
        // Hint and typed text both use the toolbar text color.
        int subtitleColor = getResources().getColor(R.color.text_toolbar);
        searchAutoComplete.setHintTextColor(subtitleColor);
        searchAutoComplete.setTextColor(subtitleColor);

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Returning false lets SearchView run its default close handling.
                return false;
            }
        });

        if (null != searchView) {
            try {
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {

                        // Submit adds nothing, because filtering already runs on every text
                        // change.
                        return true;
                    }
                    @Override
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
    String filterByText = "";
    /**
     * Empty text restores the full AudioList. Any other text builds a new list of matches and
     * shows it, leaving AudioList unchanged. filterByText keeps the last query so onPostExecute
     * can apply it again.
     */
    public void filterByTag(String s) {

        if (!s.isEmpty()) {
            filterFlag = true;
            filterByText = s;
            tempArrayList = new ArrayList<>();
            tempArrayList.clear();
            // Locked so the scan cannot overlap the background load's appends.
            synchronized (AudioList) {
                for (int i = 0; i < AudioList.size(); i++) {
                    if (filterByAll(AudioList.get(i))) {
                        tempArrayList.add(AudioList.get(i));
                    }
                }
            }
            notifyAdapter(tempArrayList);
        } else {
            filterFlag = false;
            filterByText = "";
            notifyAdapter(AudioList);
        }

    }
    /**
     * Case-insensitive substring match on the name: jo matches both John and Major. filterByText
     * must already be set, which filterByTag does before the scan.
     */
    private boolean filterByAll(ContactsJava model) {
        if (model.getName().toLowerCase().contains(filterByText.toLowerCase())
                || model.getName().toLowerCase().contains(filterByText.toLowerCase())) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * The parameter hides the field. The adapter's reference is replaced by whichever list is
     * passed, and every row is redrawn.
     */
    public void notifyAdapter(List<ContactsJava> AudioList) {
        galleryAdapter.setData(AudioList);
        galleryAdapter.notifyDataSetChanged();

    }
    /**
     * Loads contacts off the main thread; onPreExecute runs on the main thread before
     * doInBackground, and onPostExecute runs there after it.
     */
    private class AsyncCaller extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //this method will be running on UI thread
            progressBar.setVisibility(View.VISIBLE);
            // Cleared before filling so that a repeat load starts from an empty list and does not
            // add duplicate entries.
            if (AudioList != null)
                AudioList.clear();

        }

        @Override
        protected Void doInBackground(Void... params) {
            getContactList();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            progressBar.setVisibility(View.GONE);

            // Attached only once the list is full, so the RecyclerView first draws complete data.
            recyclerView.setAdapter(galleryAdapter);
            // A search typed while loading filtered a part of the list, so it is applied again.
            filterByTag(filterByText);
            galleryAdapter.notifyDataSetChanged();

        }

    }
}
