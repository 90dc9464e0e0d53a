// Stand-in for the maker's library (cn.drabevex.easyandroid), which can't be had: only what the app calls.
package cn.drabevex.easyandroid.imageselector;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import cn.drabevex.easyandroid.util.ToastUtils;

/** Takes one picture from the gallery or the camera, copies it to a cache file and returns its path. */
public class ImageSelectorActivity extends AppCompatActivity {
    private static final int REQUEST_ALBUM = 1;
    private static final int REQUEST_CAMERA = 2;
    private static final int REQUEST_PERMISSION = 3;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        if (getIntent().getBooleanExtra(ImageSelector.EXTRA_SHOW_CAMERA, false)) {
            CharSequence[] items = {getString(cn.drabevex.android.R.string.image_selector_camera), getString(cn.drabevex.android.R.string.image_selector_album)};
            new AlertDialog.Builder(this)
                    .setItems(items, (dialog, which) -> {
                        if (which == 0) {
                            camera();
                        } else {
                            album();
                        }
                    })
                    .setOnCancelListener(dialog -> finish())
                    .show();
        } else {
            album();
        }
    }

    private void album() {
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE), REQUEST_ALBUM);
    }

    /** Asks for the camera first, with the caller's explanation (once only, if so configured). */
    private void camera() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
            return;
        }
        String content = getIntent().getStringExtra(ImageSelector.EXTRA_ASK_CAMERA);
        SharedPreferences preferences = getSharedPreferences("image_selector", MODE_PRIVATE);
        boolean once = getIntent().getBooleanExtra(ImageSelector.EXTRA_ASK_ONCE, false);
        if (TextUtils.isEmpty(content) || (once && preferences.getBoolean("camera_asked", false))) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION);
            return;
        }
        preferences.edit().putBoolean("camera_asked", true).apply();
        new AlertDialog.Builder(this).setMessage(content)
                .setPositiveButton(cn.drabevex.android.R.string.dialog_ok, (dialog, which) -> ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION))
                .setNegativeButton(cn.drabevex.android.R.string.dialog_cancel, (dialog, which) -> finish())
                .setOnCancelListener(dialog -> finish())
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
        } else {
            ToastUtils.show(this, cn.drabevex.android.R.string.image_selector_permission_camera);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String path = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            File file = new File(getCacheDir(), "image_selector_" + System.currentTimeMillis() + ".jpg");
            if (requestCode == REQUEST_ALBUM && data.getData() != null && copy(data.getData(), file)) {
                path = file.getAbsolutePath();
            } else if (requestCode == REQUEST_CAMERA && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
                try (OutputStream out = new FileOutputStream(file)) {
                    ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 95, out);
                    path = file.getAbsolutePath();
                } catch (Exception ignored) {
                }
            }
        }
        if (path != null) {
            ArrayList<String> list = new ArrayList<>();
            list.add(path);
            setResult(Activity.RESULT_OK, new Intent().putStringArrayListExtra(ImageSelector.EXTRA_RESULT, list));
        }
        finish();
    }

    private boolean copy(Uri uri, File file) {
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return false;
            }
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
