// Stand-in for the maker's library (cn.drabevex.easyandroid), which can't be had: only what the app calls.
package cn.drabevex.easyandroid.eventbus.bean;

import java.util.List;

public class EasyListEvent<T> extends EasyBaseEvent<Object> {
    public List<T> list;

    public EasyListEvent(int code, String message, List<T> list, Object extra) {
        super(code, message, extra);
        this.list = list;
    }
}
