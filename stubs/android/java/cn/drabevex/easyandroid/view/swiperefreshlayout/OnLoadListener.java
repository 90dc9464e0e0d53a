// Stand-in for the maker's library (cn.drabevex.easyandroid), which can't be had: only what the app calls.
package cn.drabevex.easyandroid.view.swiperefreshlayout;

public interface OnLoadListener {
    void onLoad();
}
