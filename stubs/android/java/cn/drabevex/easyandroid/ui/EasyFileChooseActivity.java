// Stand-in for the maker's library (cn.drabevex.easyandroid), which can't be had: only what the app calls.
package cn.drabevex.easyandroid.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.drabevex.easyandroid.view.titlebar.TitleBar;

/**
 * Browses the storage folders and returns the tapped file's path as the "path" extra. The
 * "mimeTypes" extra limits the files shown to that type's extension.
 */
public class EasyFileChooseActivity extends AppCompatActivity {
    private final List<File> mFiles = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private File mRoot;
    private File mDir;
    private String mExtension;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TitleBar titleBar = new TitleBar(this);
        titleBar.setTitle(cn.drabevex.android.R.string.file_choose_title);
        titleBar.setLeftAction(new TitleBar.BackAction(this));
        ListView listView = new ListView(this);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            File file = mFiles.get(position);
            if (file.isDirectory()) {
                show(file);
            } else {
                setResult(Activity.RESULT_OK, new Intent().putExtra("path", file.getAbsolutePath()));
                finish();
            }
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(titleBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        mExtension = MimeTypeMap.getSingleton().getExtensionFromMimeType(getIntent().getStringExtra("mimeTypes"));
        mRoot = Environment.getExternalStorageDirectory();
        show(mRoot);
    }

    private void show(File dir) {
        mDir = dir;
        mFiles.clear();
        List<String> names = new ArrayList<>();
        if (!dir.equals(mRoot) && dir.getParentFile() != null) {
            mFiles.add(dir.getParentFile());
            names.add("..");
        }
        File[] children = dir.listFiles();
        if (children != null) {
            Arrays.sort(children, (a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName()));
            for (File child : children) {
                if (child.isDirectory() || mExtension == null || child.getName().toLowerCase().endsWith("." + mExtension)) {
                    mFiles.add(child);
                    names.add(child.isDirectory() ? child.getName() + "/" : child.getName());
                }
            }
        }
        mAdapter.clear();
        mAdapter.addAll(names);
    }

    @Override
    public void onBackPressed() {
        if (mDir != null && !mDir.equals(mRoot) && mDir.getParentFile() != null) {
            show(mDir.getParentFile());
        } else {
            super.onBackPressed();
        }
    }
}
