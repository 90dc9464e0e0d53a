// Stand-in for the maker's library (cn.drabevex.easyandroid), which can't be had: only what the app calls.
package cn.drabevex.easyandroid.view.viewpager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/** One page per item; getFragment builds each page's fragment. */
public abstract class EasyViewPagerFragmentAdapter<T> extends FragmentStatePagerAdapter {
    private final List<T> mItems = new ArrayList<>();
    private boolean mCheckRepeat;

    public EasyViewPagerFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    public abstract Fragment getFragment(int position);

    /** With checkRepeat on, an item equal to one already held is not added again. */
    public EasyViewPagerFragmentAdapter<T> setCheckRepeat(boolean checkRepeat) {
        mCheckRepeat = checkRepeat;
        return this;
    }

    public T getRealItem(int position) {
        return mItems.get(position);
    }

    public List<T> getList() {
        return mItems;
    }

    public void setItems(List<T> list) {
        mItems.clear();
        addItems(list);
    }

    public void setItem(T item) {
        List<T> list = new ArrayList<>();
        list.add(item);
        setItems(list);
    }

    public void addItems(List<T> list) {
        for (int i = 0; list != null && i < list.size(); i++) {
            if (!mCheckRepeat || !mItems.contains(list.get(i))) {
                mItems.add(list.get(i));
            }
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return getFragment(position);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }
}
