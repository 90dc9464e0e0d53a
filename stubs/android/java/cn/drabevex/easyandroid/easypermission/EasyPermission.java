// Stand-in for the maker's library (cn.drabevex.easyandroid), which can't be had: only what the app calls.
package cn.drabevex.easyandroid.easypermission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cn.drabevex.easyandroid.util.PreferencesUtils;

/**
 * Asks for runtime permissions: granted ones call back at once; otherwise the ask alert is shown
 * (once per permission set when askAlertShowOnce), the system asks, and a refusal for good shows
 * the never-ask alert, which leads to the app's settings.
 */
public class EasyPermission {
    private final FragmentActivity activity;
    private int requestCode = 0x3e;
    private String[] permissions = new String[0];
    private boolean askAlertShowOnce;
    private int askAlertContent;
    private int neverAskAlertContent;

    public interface PermissionCallback {
        void onPermissionGranted(int requestCode, String[] permissions);

        void onPermissionDenied(int requestCode, String[] permissions);
    }

    public interface PermissionCallbacks {
        void onPermissionsGranted(int requestCode, String[] perms);

        void onPermissionsDenied(int requestCode, String[] perms);
    }

    private EasyPermission(FragmentActivity activity) {
        this.activity = activity;
    }

    public static EasyPermission with(FragmentActivity activity) {
        return new EasyPermission(activity);
    }

    public static EasyPermission with(Fragment fragment) {
        return new EasyPermission(fragment.requireActivity());
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public EasyPermission requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public EasyPermission rationale(int resId) {
        return askAlertContent(resId);
    }

    public void request(PermissionCallbacks callbacks) {
        start(new PermissionCallback() {
            @Override
            public void onPermissionGranted(int requestCode, String[] permissions) {
                callbacks.onPermissionsGranted(requestCode, permissions);
            }

            @Override
            public void onPermissionDenied(int requestCode, String[] permissions) {
                callbacks.onPermissionsDenied(requestCode, permissions);
            }
        });
    }

    public EasyPermission permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public EasyPermission askAlertShowOnce(boolean once) {
        this.askAlertShowOnce = once;
        return this;
    }

    public EasyPermission askAlertContent(int resId) {
        this.askAlertContent = resId;
        return this;
    }

    public EasyPermission neverAskAlertContent(int resId) {
        this.neverAskAlertContent = resId;
        return this;
    }

    public void start(PermissionCallback callback) {
        if (granted()) {
            callback.onPermissionGranted(requestCode, permissions);
            return;
        }
        String shownKey = "easy_permission_asked_" + String.join(",", permissions);
        if (askAlertContent != 0 && !(askAlertShowOnce && PreferencesUtils.get(activity, shownKey, 0) == 1)) {
            PreferencesUtils.set(activity, shownKey, 1);
            new AlertDialog.Builder(activity).setMessage(askAlertContent)
                    .setPositiveButton(android.R.string.ok, (d, w) -> request(callback))
                    .setNegativeButton(android.R.string.cancel, (d, w) -> callback.onPermissionDenied(requestCode, permissions))
                    .show();
        } else {
            request(callback);
        }
    }

    private boolean granted() {
        return hasPermissions(activity, permissions);
    }

    private void request(PermissionCallback callback) {
        RequestFragment fragment = new RequestFragment();
        fragment.owner = this;
        fragment.callback = callback;
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "easy_permission").commitNowAllowingStateLoss();
        fragment.requestPermissions(permissions, requestCode);
    }

    private void onResult(PermissionCallback callback) {
        if (granted()) {
            callback.onPermissionGranted(requestCode, permissions);
            return;
        }
        boolean neverAsk = false;
        for (String permission : permissions) {
            neverAsk |= ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED && !activity.shouldShowRequestPermissionRationale(permission);
        }
        if (neverAsk && neverAskAlertContent != 0) {
            new AlertDialog.Builder(activity).setMessage(neverAskAlertContent)
                    .setPositiveButton(android.R.string.ok, (d, w) -> activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null))))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
        callback.onPermissionDenied(requestCode, permissions);
    }

    public static class RequestFragment extends Fragment {
        EasyPermission owner;
        PermissionCallback callback;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            requireFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (owner != null) {
                owner.onResult(callback);
            }
        }
    }
}
