/*
 * Lets the user pick a .txt or .xlsx file of tracking numbers and hands its path to
 * ExpressIdentifyActivity. Each pick button first checks the user's membership. On Android 10 and
 * later it opens the system document picker; on older versions it opens the in-app
 * EasyFileChooseActivity. onActivityResult stores the chosen file in inputFilePath and shows it in
 * the matching field. The import button reads inputFilePath, needs a file with at least one row,
 * and starts identification. An OK result from identification finishes the host activity.
 */
package cn.drabevex.kuaidi.ui.express;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.drabevex.adplus.AdPlus;
import cn.drabevex.adplus.AdPlusUtils;
import cn.drabevex.android.user.UserBaseUtils;
import cn.drabevex.easyandroid.EasyFragment;
import cn.drabevex.easyandroid.EasyPreferences;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.ui.EasyFileChooseActivity;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.file.FileUtil;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.util.system.ClipboardUtils;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;
import cn.drabevex.kuaidi.R;
import cn.drabevex.kuaidi.util.ExpressUtils;

public class ExpressImportFragment extends EasyFragment implements View.OnClickListener {

    /**
     * The two request codes tell onActivityResult which picker answered, so the path fills the
     * matching field and clears the other one.
     */
    public static final int REQUEST_CODE_CHOOSE_FILE_TXT = 1001;
    public static final int REQUEST_CODE_CHOOSE_FILE_XLSX = 1002;

    /**
     * Holds the last chosen file; null or empty makes the import button do nothing. A ".xlsx"
     * suffix selects the spreadsheet row counter, and any other path is counted as text.
     */
    private String inputFilePath;

    {
        // Records showTitleBar as "1" through the base class's put. onViewCreated reads the same
        // key from the arguments with "1" as fallback, so the title bar shows unless a caller
        // passes another value.
        put("showTitleBar", "1");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.express_import_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String showTitleBar = BundleUtils.getExtra(getArguments(), "showTitleBar", "1");

        TitleBar titleBar = ViewFindUtils.findView(view, R.id.titlebar);
        titleBar.setTitle(R.string.express_import_title);
        titleBar.setLeftAction(new TitleBar.BackAction(activity));
        titleBar.setVisible(TextUtils.equals(showTitleBar, "1"));

        // Each hint joins the shared file-choose title with its extension, so the two fields
        // differ only by "(.txt)" or "(.xlsx)".
        ViewFindUtils.setHint(view, R.id.express_import_file_txt, activity.getString(cn.drabevex.android.R.string.file_choose_title) + "(.txt)");
        ViewFindUtils.setHint(view, R.id.express_import_file_xlsx, activity.getString(cn.drabevex.android.R.string.file_choose_title) + "(.xlsx)");
        ViewFindUtils.setOnClickListener(view, R.id.express_import_file_txt, this);
        ViewFindUtils.setOnClickListener(view, R.id.express_import_file_xlsx, this);
        ViewFindUtils.setOnClickListener(view, R.id.express_import_on_pc, this);
        ViewFindUtils.setOnClickListener(view, R.id.express_import_button, this);

        activity.setNavigationBar(-1, null, null);
    }

    @Override
    public void onInitData() {
        new AdPlus().vipGet(true).loadBannerAd(activity, ViewFindUtils.findView(view, R.id.express_import_ad_layout), null);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.express_import_file_txt) {
            // Text import is open to VIP users and when store verification is on; anyone else gets
            // the free-for-function prompt and no picker.
            if (!UserBaseUtils.isVip(activity) && !EasyPreferences.isStoreVerify(activity)) {
                AdPlusUtils.showFreeForFunction(activity);
                return;
            }
            // The system picker gets a wildcard type narrowed by EXTRA_MIME_TYPES, and
            // CATEGORY_OPENABLE limits it to documents that can be opened as a stream. The in-app
            // chooser instead takes its filter from the "mimeTypes" extra.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT)
                        .setType("*/*")
                        .putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"text/plain"})
                        .addCategory(Intent.CATEGORY_OPENABLE);
                activity.startActivityForResult(intent, REQUEST_CODE_CHOOSE_FILE_TXT);
            } else {
                Intent intent = new Intent(activity, EasyFileChooseActivity.class);
                intent.putExtra("mimeTypes", "text/plain");
                activity.startActivityForResult(intent, REQUEST_CODE_CHOOSE_FILE_TXT);
            }
        }
        if (v.getId() == R.id.express_import_file_xlsx) {
            // Spreadsheet import needs a user type of 22 or more unless store verification is on.
            // Otherwise a dialog offers the VIP page, and its negative button only closes it.
            if (UserBaseUtils.getUserType(activity) < 22 && !EasyPreferences.isStoreVerify(activity)) {
                EasyAlertDialogFragment.newInstance().title(cn.drabevex.android.R.string.tips_notice)
                        .content(R.string.tips_only_svip)
                        .positiveButton(cn.drabevex.android.R.string.user_vip_buy_now, new EasyAlertDialogFragment.OnClickListener() {
                            @Override
                            public void onClick(EasyAlertDialogFragment dialog, int which) {
                                // Opens the VIP info activity by class name, passing the
                                // "cacheOnly=1" parameter.
                                EasyTypeAction.startAction(activity, "", "class", "cn.drabevex.android.user.UserVipInfoActivity", "cacheOnly=1");
                            }
                        }).negativeButton(cn.drabevex.android.R.string.user_vip_dialog_button2, new EasyAlertDialogFragment.OnClickListener() {
                            @Override
                            public void onClick(EasyAlertDialogFragment dialog, int which) {
                                // 取消
                            }
                        }).show(activity);
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT)
                        .setType("*/*")
                        .putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"}) // .xlsx
                        .addCategory(Intent.CATEGORY_OPENABLE);
                activity.startActivityForResult(intent, REQUEST_CODE_CHOOSE_FILE_XLSX);
            } else {
                Intent intent = new Intent(activity, EasyFileChooseActivity.class);
                intent.putExtra("mimeTypes", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
                activity.startActivityForResult(intent, REQUEST_CODE_CHOOSE_FILE_XLSX);
            }
        }
        if (v.getId() == R.id.express_import_on_pc) {
            // Copies the batch-import web address for use on a computer. The confirmation toast
            // appears only when the listener reports action 1 with a non-empty clip.
            ClipboardUtils.copyToClipboard(activity, "https://web.example/express/batch", new ClipboardUtils.ClipboardListener<CharSequence>() {
                @Override
                public void onClipboard(int action, CharSequence clip) {
                    if (action == 1 && !TextUtils.isEmpty(clip)) {
                        ToastUtils.show(activity, activity.getString(R.string.tool_express_website_copy_success));
                    }
                }
            });
        }
        if (v.getId() == R.id.express_import_button) {
            // Without a chosen file the button is silent and gives no toast.
            if (TextUtils.isEmpty(inputFilePath)) {
                return;
            }
            // The suffix test is case-sensitive, so only a lowercase ".xlsx" path uses the
            // spreadsheet counter; every other path goes to the text counter.
            if (inputFilePath.endsWith(".xlsx")) {
                // A file with zero countable rows shows the no-express toast instead of opening
                // identification, which receives the file under the "path" extra.
                if (ExpressUtils.xlsxRowCount(inputFilePath) > 0) {
                    activity.startActivityForResult(new Intent(activity, ExpressIdentifyActivity.class).putExtra("path", inputFilePath), ExpressIdentifyActivity.REQUEST_CODE_EXPRESS_IDENTIFY);
                } else {
                    ToastUtils.show(activity, R.string.express_home_picture_ocr_dialog_no_express);
                }
            } else {
                if (ExpressUtils.txtRowCount(activity, inputFilePath) > 0) {
                    activity.startActivityForResult(new Intent(activity, ExpressIdentifyActivity.class).putExtra("path", inputFilePath), ExpressIdentifyActivity.REQUEST_CODE_EXPRESS_IDENTIFY);
                } else {
                    ToastUtils.show(activity, R.string.express_home_picture_ocr_dialog_no_express);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every block checks again that the activity is alive before it writes inputFilePath or
        // touches views.
        if (!ActivityUtils.isDestroyed(activity)) {
            // Results that carry a "path" extra are used as the file path directly, without any
            // Uri resolution.
            if (requestCode == REQUEST_CODE_CHOOSE_FILE_TXT && data != null && data.hasExtra("path")) {
                inputFilePath = data.getStringExtra("path");
                ViewFindUtils.setText(view, R.id.express_import_file_txt, inputFilePath);
                ViewFindUtils.setText(view, R.id.express_import_file_xlsx, "");
            }
        }
        if (!ActivityUtils.isDestroyed(activity)) {
            if (requestCode == REQUEST_CODE_CHOOSE_FILE_XLSX && data != null && data.hasExtra("path")) {
                inputFilePath = data.getStringExtra("path");
                ViewFindUtils.setText(view, R.id.express_import_file_txt, "");
                ViewFindUtils.setText(view, R.id.express_import_file_xlsx, inputFilePath);
            }
        }
        if (!ActivityUtils.isDestroyed(activity)) {
            // Uri results go through FileUtil.from to get a local File. If that gives null, both
            // fields and inputFilePath are cleared and the method returns, so an earlier selection
            // is dropped. For example, picking a valid .txt and then an unresolvable document
            // leaves the import button inert.
            if (requestCode == REQUEST_CODE_CHOOSE_FILE_TXT && data != null && data.getData() != null) {
                if (FileUtil.from(activity, data.getData()) == null) {
                    inputFilePath = "";
                    ViewFindUtils.setText(view, R.id.express_import_file_txt, "");
                    ViewFindUtils.setText(view, R.id.express_import_file_xlsx, "");
                    return;
                }
                // FileUtil.from is called again here, and its absolute path becomes the import
                // source.
                inputFilePath = FileUtil.from(activity, data.getData()).getAbsolutePath();
                ViewFindUtils.setText(view, R.id.express_import_file_txt, inputFilePath);
                ViewFindUtils.setText(view, R.id.express_import_file_xlsx, "");
            }
        }
        if (!ActivityUtils.isDestroyed(activity)) {
            if (requestCode == REQUEST_CODE_CHOOSE_FILE_XLSX && data != null && data.getData() != null) {
                if (FileUtil.from(activity, data.getData()) == null) {
                    inputFilePath = "";
                    ViewFindUtils.setText(view, R.id.express_import_file_txt, "");
                    ViewFindUtils.setText(view, R.id.express_import_file_xlsx, "");
                    return;
                }
                inputFilePath = FileUtil.from(activity, data.getData()).getAbsolutePath();
                ViewFindUtils.setText(view, R.id.express_import_file_txt, "");
                ViewFindUtils.setText(view, R.id.express_import_file_xlsx, inputFilePath);
            }
        }

        if (!ActivityUtils.isDestroyed(activity)) {
            // Identification reporting RESULT_OK ends the whole import flow by closing the host
            // activity.
            if (requestCode == ExpressIdentifyActivity.REQUEST_CODE_EXPRESS_IDENTIFY && resultCode == Activity.RESULT_OK) {
                activity.finish();
            }
        }

    }

}
