/*
 * Extracts tracking numbers from the pasted text when the submit button is tapped, and chooses the
 * next screen by how many it finds. One number opens the search screen directly. Several numbers
 * are handled by the identify screen, which is started for a result. None found shows a toast. An
 * OK result from the identify screen finishes the host activity, which ends the batch flow.
 */
package cn.drabevex.kuaidi.ui.express;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.drabevex.easyandroid.EasyFragment;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;
import cn.drabevex.kuaidi.R;
import cn.drabevex.kuaidi.util.ExpressLocalFileCacheUtils;
import cn.drabevex.kuaidi.util.ExpressUtils;

import java.util.List;

public class ExpressBathQueryFragment extends EasyFragment implements View.OnClickListener {

    /**
     * Holds the pasted text; it is read again on each submit, so edits between taps are picked up.
     */
    private EditText inputEdit;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.express_batch_query_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        inputEdit = ViewFindUtils.findView(view, R.id.express_batch_query_input);

        TitleBar titleBar = ViewFindUtils.findView(view, R.id.titlebar);
        titleBar.setTitle(R.string.express_batch_query_title);
        titleBar.setLeftAction(new TitleBar.BackAction(activity));
        ViewFindUtils.setOnClickListener(view, R.id.express_batch_query_submit, this);
        activity.setNavigationBar(-1, null, null);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.express_batch_query_submit) {
            // Empty input does nothing, with no toast, so the empty-result message below only
            // appears when there is text but no number in it.
            if (!TextUtils.isEmpty(inputEdit.getText())) {
                List<String> expressNoList = ExpressUtils.matcherExpressNoList(inputEdit.getText().toString());
                if (expressNoList.size() == 1) {
                    startActivity(new Intent(activity, ExpressSearchActivity.class).putExtra("expressNo", expressNoList.get(0)));
                } else if (expressNoList.size() > 1) {
                    // The whole input text is cached to a file, not the extracted list, and only
                    // the returned path goes into the intent.
                    activity.startActivityForResult(new Intent(activity, ExpressIdentifyActivity.class)
                            .putExtra("path", ExpressLocalFileCacheUtils.tempToFileAndReturnPath(activity, inputEdit.getText().toString())), ExpressIdentifyActivity.REQUEST_CODE_EXPRESS_IDENTIFY);
                } else {
                    ToastUtils.show(activity, R.string.express_home_picture_ocr_dialog_no_express);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Skips finishing an activity that is already destroyed by the time the result arrives.
        if (!ActivityUtils.isDestroyed(activity)) {
            if(requestCode == ExpressIdentifyActivity.REQUEST_CODE_EXPRESS_IDENTIFY) {
                if (resultCode == Activity.RESULT_OK) {
                    activity.finish();
                }
            }
        }
    }
}
