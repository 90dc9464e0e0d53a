/*
 * Edits the remark text and remark image of one Express, then submits both. The Express arrives as
 * JSON in the "express" extra, and it is the state shared by every handler. Tapping the image
 * opens a selector with camera support. Its result is cropped to a square and uploaded on an I/O
 * thread, and the returned network URL is stored on express and displayed. Delete sets the image
 * to "", and submit sends the edited text with the current image. A response code of 0 closes the
 * screen.
 */
package cn.drabevex.kuaidi.ui.express;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.ImageView;

import cn.drabevex.android.oss.OssHttpClient;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.crop.Crop;
import cn.drabevex.easyandroid.dialog.LoadingDialogFragment;
import cn.drabevex.easyandroid.eventbus.bean.EasyBaseEvent;
import cn.drabevex.easyandroid.imageselector.ImageSelector;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.util.image.GlideUtils;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;
import cn.drabevex.kuaidi.R;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;

public class ExpressRemarkActivity extends EasyActivity {

    public static final int REQUEST_CODE_REMARK = 4001;

    /**
     * Holds the remark image URL between upload or delete and submit, so submit always sends the
     * latest image state.
     */
    private Express express;

    private TitleBar mTitleBar;
    private EditText editText;
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra finishes the activity at once; parsing treats an absent value as "".
        if (!getIntent().hasExtra("express")) {
            finish();
            return;
        }
        this.express = GsonUtils.fromJson(BundleUtils.getExtra(getIntent(), "express", ""), Express.class);
        // If the JSON does not parse to an Express, the method stops before any layout or listener
        // is set up.
        if (this.express == null) {
            return;
        }
        setContentView(R.layout.express_remark_activity);
        mTitleBar = ViewFindUtils.findView(this.view, R.id.titlebar);
        mTitleBar.setTitle(R.string.express_detail_array_remark);
        mTitleBar.setLeftAction(new TitleBar.BackAction(this.activity));

        editText = ViewFindUtils.findView(this.view, R.id.express_remark_text);
        editText.setText(this.express.getRemark());

        imageView = ViewFindUtils.findView(this.view, R.id.express_remark_image);
        // An existing image is shown, and the delete button made visible, only when the stored
        // value is a network URL.
        if (!TextUtils.isEmpty(this.express.getRemarkImage()) && URLUtil.isNetworkUrl(this.express.getRemarkImage())) {
            GlideUtils.with(activity).load("" + this.express.getRemarkImage()).placeholder(R.drawable.company_default).into(imageView);
            ViewFindUtils.setVisible(this.view, R.id.express_remark_image_delete, true);
        }

        ViewFindUtils.setOnClickListener(this.view, R.id.express_remark_image, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selector may use the camera and shows its permission explanation once. Its
                // result comes back through onActivityResult.
                ImageSelector.create().showCamera(true).askAlertShowOnce(true)
                        .askAlertContentImage(activity.getString(R.string.kuaidi_easypermission_media_image_to_scan))
                        .askAlertContentCamera(activity.getString(R.string.kuaidi_easypermission_media_image_to_ocr))
                        .start(activity);
            }
        });

        ViewFindUtils.setOnClickListener(this.view, R.id.express_remark_image_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (express != null) {
                    express.setRemarkImage("");
                    // Deleting restores the add-image drawable and hides the delete button, and it
                    // clears the URL that submit will send.
                    GlideUtils.with(activity).load(cn.drabevex.android.R.drawable.circle_post_add_image).placeholder(R.drawable.company_default).into(imageView);
                    ViewFindUtils.setVisible(view, R.id.express_remark_image_delete, false);
                }
            }
        });

        ViewFindUtils.setOnClickListener(this.view, R.id.express_remark_submit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadingDialogFragment.newInstance().text(cn.drabevex.android.R.string.tips_waiting).show(activity);
                // An empty editor is sent as "" rather than as the raw Editable.
                String val = TextUtils.isEmpty(editText.getText()) ? "" : editText.getText().toString();
                // The loading dialog closes on every response. Only code 0 finishes the activity,
                // so on any other code the user stays and can retry.
                ExpressHttpClient.userExpressRemark(activity, express, val, express.getRemarkImage(), new Consumer<EasyBaseEvent>() {
                    @Override
                    public void accept(EasyBaseEvent event) throws Throwable {
                        LoadingDialogFragment.dismissCurrent(activity);
                        if (event.code == 0) {
                            finish();
                        }
                    }
                });
            }
        });
        activity.setNavigationBar(-1, null, null);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The first selected path is cropped to a square, and the crop result returns with the
        // other request code.
        if (requestCode == 10041 && resultCode == RESULT_OK && data != null) {
            ArrayList<String> files = ImageSelector.getSelectFilePathList(data);
            Crop.of(activity, new File(files.get(0))).asSquare().start(activity);
        } else if (requestCode == 10021 && resultCode == RESULT_OK) {
            if (data != null) {
                // The uploading dialog opens before the output path is checked, so the empty-path
                // branch below must dismiss it too.
                LoadingDialogFragment.newInstance().text(cn.drabevex.android.R.string.tips_uploading).show(activity);
                String file = Crop.getOutputFilePath(data);
                if (!TextUtils.isEmpty(file)) {
                    // The upload runs on the I/O scheduler and delivers its result on the main
                    // thread, so the image view and express can be updated directly.
                    OssHttpClient.uploadFile(activity, "pics", file).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String url) throws Throwable {
                            LoadingDialogFragment.dismissCurrent(activity);
                            // A reply that is empty or not a network URL closes the dialog
                            // silently and keeps the previous image.
                            if (!TextUtils.isEmpty(url) && URLUtil.isNetworkUrl(url)) {
                                express.setRemarkImage(url);
                                GlideUtils.with(activity).load("" + express.getRemarkImage()).placeholder(R.drawable.company_default).into(imageView);
                                ViewFindUtils.setVisible(view, R.id.express_remark_image_delete, true);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Throwable {
                            // A failed upload closes the dialog and says the upload failed.
                            LoadingDialogFragment.dismissCurrent(activity);
                            ToastUtils.show(activity, cn.drabevex.android.R.string.tips_upload_fail);
                        }
                    });
                } else {
                    LoadingDialogFragment.dismissCurrent(activity);
                    ToastUtils.show(activity, cn.drabevex.android.R.string.tips_upload_fail);
                }
            } else {
                // Null crop data shows the failure toast without a dismiss, because no dialog was
                // opened on this path.
                ToastUtils.show(activity, cn.drabevex.android.R.string.tips_upload_fail);
            }
        }
    }
}
