package cn.drabevex.kuaidi.ui.network;

import java.io.Serializable;

/**
 * A carrier outlet found near a point; distance is in metres, tel may hold several numbers
 * separated by ';'.
 */
public class ExpressNetwork implements Serializable {
    private static final long serialVersionUID = 1L;
    private String name;
    private String district;
    private String address;
    private String tel;
    private double lat;
    private double lng;
    private int distance;

    public String getName() {
        return name;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddress() {
        return address;
    }

    public String getTel() {
        return tel;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public int getDistance() {
        return distance;
    }
}
