/*
 * Lets a signed-in user send a transfer request to the server for a target id typed into the
 * screen. onCreate closes the screen at once when there is no current user. Otherwise it binds the
 * title bar and input field and wires up the submit button. The button asks for confirmation, then
 * shows a loading dialog while it posts the id. A zero result code shows the server message and
 * finishes with RESULT_OK after one second, any other code shows the message in a dialog, and a
 * request error shows a toast while the screen stays open.
 */
package cn.drabevex.kuaidi.ui.express;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.collection.ArrayMap;

import cn.drabevex.android.user.UserBaseUtils;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.dialog.LoadingDialogFragment;
import cn.drabevex.easyandroid.eventbus.bean.EasyBaseEvent;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.util.ErrorTipsUtils;
import cn.drabevex.easyandroid.util.ThreadUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.umeng.AppAgentUtils;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;
import cn.drabevex.kuaidi.R;

import io.reactivex.rxjava3.functions.Consumer;

public class ExpressTransferActivity extends EasyActivity {

    protected TitleBar mTitleBar;
    protected EditText mEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The login check runs before setContentView, so a screen without a user never inflates
        // its layout or binds views, and the return skips the rest of onCreate.
        if (UserBaseUtils.getCurUser(activity) == null) {
            finish(cn.drabevex.android.R.anim.easy_hold, cn.drabevex.android.R.anim.easy_fade_out);
            return;
        }

        setContentView(R.layout.express_transfer_activity);

        this.mTitleBar = ViewFindUtils.findView(this.view, R.id.titlebar);
        this.mTitleBar.setTitle(R.string.user_mine_transfer);
        this.mTitleBar.setLeftAction(new TitleBar.BackAction(activity));
        this.mEditText = ViewFindUtils.findView(this.view, R.id.express_transfer_uid);

        ViewFindUtils.setOnClickListener(this.view, R.id.express_transfer_submit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics event is recorded on every tap, before the empty check, so taps
                // with no id are counted too.
                AppAgentUtils.onEvent(activity, "USER_DESTROY_CLICK", "USER_DESTROY");

                // The id is declared final so the nested dialog and request callbacks can capture
                // it. It is taken exactly as typed without trimming, so text made only of spaces
                // still passes the empty check below.
                final String touid = mEditText.getText().toString();
                // Empty input returns silently, with no dialog and no request.
                if (TextUtils.isEmpty(touid)) {
                    return;
                }

                EasyAlertDialogFragment.newInstance()
                        .title(cn.drabevex.android.R.string.dialog_notice)
                        .content(R.string.transfer_touid_message2)
                        .positiveButton(cn.drabevex.android.R.string.dialog_ok, new EasyAlertDialogFragment.OnClickListener() {
                            @Override
                            public void onClick(EasyAlertDialogFragment dialog, int which) {
                                // The loading dialog appears only after the user confirms, and
                                // both the result and error callbacks dismiss it.
                                LoadingDialogFragment.newInstance().text(cn.drabevex.android.R.string.tips_waiting).show(activity);

                                ArrayMap<String, String> params = new ArrayMap<>();
                                params.put("touid", touid);

                                // The post carries only the target id, uses a cache time of zero,
                                // and maps the reply to a base event holding a code and a message.
                                EasyHttp.post(activity)
                                        .url("/api/express/userExpressTransfer")
                                        .params(params)
                                        .cacheTime(0)
                                        .observeToEasyBase()
                                        .subscribe(new Consumer<EasyBaseEvent>() {
                                            @Override
                                            public void accept(EasyBaseEvent event) throws Throwable {
                                                LoadingDialogFragment.dismissCurrent(activity);
                                                // Only code 0 is handled as success.
                                                if (event.code == 0) {
                                                    ToastUtils.show(activity, event.message);
                                                    // The toast shows while the screen stays open for
                                                    // 1000 ms. After that the callback sets RESULT_OK
                                                    // and finishes, so the caller gets RESULT_OK only on
                                                    // this path.
                                                    ThreadUtils.sleep(activity, 1000L, new Consumer<Long>() {
                                                        @Override
                                                        public void accept(Long result) throws Throwable {
                                                            activity.setResult(Activity.RESULT_OK);
                                                            activity.finish();
                                                        }
                                                    });
                                                } else {
                                                    // Any non-zero code keeps the screen open and shows
                                                    // the server message in a dialog with a single
                                                    // acknowledge button.
                                                    EasyAlertDialogFragment.newInstance()
                                                            .title(cn.drabevex.android.R.string.dialog_notice)
                                                            .message(event.message)
                                                            .positiveButton(cn.drabevex.android.R.string.dialog_know, null)
                                                            .show(activity);
                                                }
                                            }
                                        }, new Consumer<Throwable>() {
                                            @Override
                                            public void accept(Throwable throwable) throws Throwable {
                                                // A failed request closes the loading dialog, shows the
                                                // error and keeps the screen open.
                                                LoadingDialogFragment.dismissCurrent(activity);
                                                ToastUtils.show(activity, ErrorTipsUtils.getTipString(activity, throwable.getMessage()));
                                            }
                                        });
                            }
                        })
                        .negativeButton(cn.drabevex.android.R.string.dialog_cancel, null)
                        .show(activity);


            }
        });

        // The navigation bar colour is set last and is reached only on the signed-in path.
        activity.setNavigationBar(Color.WHITE, null, null);
    }
}
