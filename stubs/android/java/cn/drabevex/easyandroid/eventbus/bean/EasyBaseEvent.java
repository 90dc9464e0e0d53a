// Stand-in for the maker's library (cn.drabevex.easyandroid), which can't be had: only what the app calls.
package cn.drabevex.easyandroid.eventbus.bean;

public class EasyBaseEvent<T> {
    public int code;
    public String message;
    public T extra;

    public EasyBaseEvent(int code, String message) {
        this(code, message, null);
    }

    public EasyBaseEvent(int code, String message, T extra) {
        this.code = code;
        this.message = message;
        this.extra = extra;
    }
}
