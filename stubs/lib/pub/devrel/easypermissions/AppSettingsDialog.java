// Stand-in for pub.devrel.easypermissions.AppSettingsDialog (the support-library versions of
// EasyPermissions are not served by any registry). Written from this project's callers; not the
// library's source.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * A dialog that explains the app needs permissions the user refused and offers to open the app's
 * system settings page (started for result with {@link #DEFAULT_SETTINGS_REQ_CODE}).
 */
public class AppSettingsDialog {
    public static final int DEFAULT_SETTINGS_REQ_CODE = 16061;

    private final Activity activity;
    private final String title;
    private final String rationale;
    private final int requestCode;
    private AlertDialog dialog;

    private AppSettingsDialog(Builder builder) {
        this.activity = builder.activity;
        this.title = builder.title;
        this.rationale = builder.rationale;
        this.requestCode = builder.requestCode;
    }

    /** Shows the dialog (again, if it was shown before). Does nothing once the activity is finishing. */
    public void show() {
        if (activity.isFinishing()) {
            return;
        }
        if (dialog == null) {
            dialog = new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(rationale)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", activity.getPackageName(), null));
                            activity.startActivityForResult(intent, requestCode);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public static class Builder {
        private final Activity activity;
        private final String title = "Permissions Required";
        private final String rationale = "This app may not work correctly without the requested permissions. "
                + "Open the app settings screen to modify app permissions.";
        private final int requestCode = DEFAULT_SETTINGS_REQ_CODE;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public AppSettingsDialog build() {
            return new AppSettingsDialog(this);
        }
    }
}
