/*
 * Hosts a two-page picker, gallery and file manager, for choosing audio, and exposes public entry
 * points to preview a file and to add or drop it from a selection. onCreate reads the PASS extra
 * into getValue, and that one value decides both the title and, in onCreateOptionsMenu, whether a
 * Save item exists. putSelectAudio and removeSelected keep selectedAudio in step with each model's
 * selected flag. onOptionsItemSelected then reads that list when Save is pressed. The preview
 * player is built once in onCreate and reused by every CallMediaPlayer call.
 */
package com.tellezo.ringtonecutter.mixer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.tellezo.ringtonecutter.mixer.R;
import com.tellezo.ringtonecutter.mixer.commonutils.Constant;
import com.tellezo.ringtonecutter.mixer.commonutils.PreviewPlayer;
import com.tellezo.ringtonecutter.mixer.fragment.FileManagerFragment;
import com.tellezo.ringtonecutter.mixer.fragment.GalleryFragment;
import com.tellezo.ringtonecutter.mixer.model.AudioModel;

import java.util.ArrayList;

/**
 * Picks audio from the gallery or the file manager. getValue is the Constant.PASS extra: in cutter
 * mode a row is trimmed, in mixer mode rows are selected and Save takes them to MixAudio.
 */
public class SelectAudio extends AppCompatActivity {
    /**
     * The intent must carry the PASS extra, because onCreate and onCreateOptionsMenu call endsWith
     * on this value without a null check.
     */
    public String getValue;
    Toolbar toolbar;
    /**
     * Kept in selection order and not checked for duplicates, so adding the same model twice lists
     * it twice.
     */
    ArrayList<AudioModel> selectedAudio = new ArrayList<>();
    PreviewPlayer previewPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabs);
        getValue = getIntent().getStringExtra(Constant.PASS);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The test is endsWith rather than equals, so any PASS value ending in Mp3_Cutter means
        // cutter mode and every other value means mixer mode.
        setTitle(getValue.endsWith(Constant.Mp3_Cutter) ? R.string.mp3_cutter : R.string.audio_mixer);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back));
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        previewPlayer = new PreviewPlayer(this);
        ViewPager viewPager = findViewById(R.id.viewpager);
        // FragmentPagerAdapter asks getItem only when the fragment manager has no fragment for a
        // page yet, so a new fragment is not made on every swipe.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // getCount limits positions to 0 and 1, so every position other than 0 is the file
                // manager page.
                return position == 0 ? new GalleryFragment() : new FileManagerFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // These titles become the tab labels through setupWithViewPager below.
                return getString(position == 0 ? R.string.gallery : R.string.file_manager);
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }

    public void CallMediaPlayer(AudioModel audioModel) {
        previewPlayer.play(audioModel);
    }

    /**
     * Marks the model as selected before storing it, so its own flag and the list agree.
     */
    public void putSelectAudio(AudioModel audioModel) {
        audioModel.setSelected(true);
        selectedAudio.add(audioModel);
    }

    /**
     * List.remove(Object) drops only the first entry equal to the model; a model that was added
     * twice stays listed once.
     */
    public void removeSelected(AudioModel audioModel) {
        audioModel.setSelected(false);
        selectedAudio.remove(audioModel);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only mixer mode gets the Save item, so the save branch below can only be reached in
        // mixer mode.
        if (!getValue.endsWith(Constant.Mp3_Cutter))
            getMenuInflater().inflate(R.menu.save, menu);
        return true;
    }

    /**
     * MixAudio reads the first two entries, so at least two must be selected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save) {
            if (selectedAudio.size() >= 2) {
                // The list is passed in selection order: picking A, then C, then B sends [A, C,
                // B], and MixAudio gets A and C as its first two.
                startActivity(new Intent(this, MixAudio.class).putParcelableArrayListExtra(Constant.PASSMODEL, selectedAudio));
            } else {
                Toast.makeText(this, R.string.select_two, Toast.LENGTH_SHORT).show();
            }
            // The save press is consumed even when it is refused with the toast.
            return true;
        }
        // Every other item, such as the toolbar's home, is left to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
