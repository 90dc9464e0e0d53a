// Stand-in for the maker's library (cn.drabevex.easyandroid), which can't be had: only what the app calls.
package cn.drabevex.easyandroid;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class EasyFragment extends Fragment {
    public EasyActivity activity;
    /** The view made by onCreateView. */
    public View view;
    public String themeColor;
    private boolean dataInited;

    /** Adds a string argument; used while building the fragment. */
    public EasyFragment put(String key, String value) {
        Bundle args = getArguments();
        if (args == null) {
            setArguments(args = new Bundle());
        }
        args.putString(key, value);
        return this;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (EasyActivity) context;
        themeColor = activity.themeColor;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
    }

    /** onInitData runs the first time the fragment is resumed while visible, once per view. */
    @Override
    public void onResume() {
        super.onResume();
        if (!dataInited && getUserVisibleHint()) {
            dataInited = true;
            onInitData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && !dataInited && isResumed()) {
            dataInited = true;
            onInitData();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dataInited = false;
    }

    public void onInitData() {
    }

    public EasyActivity getEasyActivty() {
        return activity;
    }

    /** Gives the views with these ids the theme colour as background. */
    public void setThemeColor(int... ids) {
        for (int id : ids) {
            View v = view == null ? null : view.findViewById(id);
            if (v != null) {
                v.setBackgroundColor(Color.parseColor(themeColor));
            }
        }
    }
}
