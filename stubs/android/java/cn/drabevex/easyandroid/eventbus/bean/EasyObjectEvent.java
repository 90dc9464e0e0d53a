// Stand-in for the maker's library (cn.drabevex.easyandroid), which can't be had: only what the app calls.
package cn.drabevex.easyandroid.eventbus.bean;

public class EasyObjectEvent<T> extends EasyBaseEvent<Object> {
    public T data;

    public EasyObjectEvent(int code, String message, T data, Object extra) {
        super(code, message, extra);
        this.data = data;
    }
}
