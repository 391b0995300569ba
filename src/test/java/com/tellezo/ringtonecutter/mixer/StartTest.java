/*
 * Robolectric test of the launch: MainActivity first shows a disclosure dialog and creates no
 * folders; once the user agrees and the permissions are granted, it creates the MP3, mixer and
 * record folders and lists six tiles. NATIVE graphics mode and the screen qualifiers make the
 * final drawing of the window real pixels at a fixed phone size, which the test saves as a PNG.
 */
package com.tellezo.ringtonecutter.mixer;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellezo.ringtonecutter.mixer.activities.MainActivity;
import com.tellezo.ringtonecutter.mixer.commonutils.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: MainActivity as the launcher opens it. Run alone (see README), it leaves a picture of
 * the main screen in target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartTest {
    @Before
    public void setUp() {
        Phone.install();
    }

    @Test
    public void startShowsDisclosureThenMakesFoldersAndShowsSixTiles() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog disclosure = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(Constant.DISCLOSURE_DIALOG_DESC, ((TextView) disclosure.findViewById(android.R.id.message)).getText().toString());
        // Folders follow consent: the record folder must not exist while the disclosure is still
        // up.
        assertFalse(new File(Constant.Record_PATH).exists());

        disclosure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The request follows the positive click but need not be made at once, so the test waits
        // for it.
        Phone.waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Robolectric does not deliver the result itself: the test grants the permissions in the
        // shadow application, then calls the callback with two results of 0, PERMISSION_GRANTED,
        // one for each of the two permissions it expects were requested.
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0});
        assertTrue(new File(Constant.MP3_PATH).isDirectory());
        assertTrue(new File(Constant.Mixer_PATH).isDirectory());
        assertTrue(new File(Constant.Record_PATH).isDirectory());

        RecyclerView tiles = activity.findViewById(R.id.recycler_view);
        assertEquals(6, tiles.getAdapter().getItemCount());
        // Six attached tiles, each with a drawable in its image, mean the screen is complete
        // before it is drawn.
        Phone.waitFor(() -> {
            for (int i = 0; i < tiles.getChildCount(); i++)
                if (((ImageView) tiles.getChildAt(i).findViewById(R.id.img)).getDrawable() == null) return false;
            return tiles.getChildCount() == 6;
        });
        View screen = activity.getWindow().getDecorView();
        // Sized by the laid-out window; at the xxhdpi density of 3, the 411dp by 891dp screen is
        // about 1233 by 2673 pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // A relative path, so the PNG lands under the working directory of the test run; quality
        // 100 is ignored for PNG, which is lossless.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
