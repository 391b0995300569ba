// Stand-in for EasyPermissions' AppSettingsDialog: a dialog whose OK opens the app's system settings.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;

public class AppSettingsDialog {
    private final Activity activity;

    private AppSettingsDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Fixed text and a plain startActivity: nothing comes back to onActivityResult, unlike the
     * library, which starts settings for a result code.
     */
    public void show() {
        new AlertDialog.Builder(activity).setTitle("Permission needed")
                .setMessage("A permission this needs was denied. Allow it in the app's settings.")
                .setPositiveButton(android.R.string.ok, (d, w) -> activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null))))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static class Builder {
        private final Activity activity;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder(Fragment fragment) {
            this(fragment.getActivity());
        }

        public AppSettingsDialog build() {
            return new AppSettingsDialog(activity);
        }
    }
}
