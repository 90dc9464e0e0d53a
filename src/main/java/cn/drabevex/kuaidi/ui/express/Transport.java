package cn.drabevex.kuaidi.ui.express;

import java.io.Serializable;

/**
 * One trace line of an Express: when ("yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd") and what happened.
 */
public class Transport implements Serializable {
    private static final long serialVersionUID = 1L;
    private String time;
    private String content;

    public String getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }
}
