/*
 * Serializable record of one service place of a courier: identifiers, region number, name, two
 * latitude and longitude pairs, score and distance, all stored as strings.
 * ExpressCourierDetailActivity reads only the name, listing the names in the work-area text.
 * Equality and hash code are based on id alone, unlike ExpressCourier, which compares guid.
 */
package cn.drabevex.kuaidi.ui.courier;

import java.io.Serializable;

/**
 * 快递员服务地点
 */
public class ExpressLandMark implements Serializable {
    /**
     * Fixed at 1. Changing it makes instances serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    
    private String guid;
    private String id;
    private String xzqNumber;
    private String name;
    /**
     * Coordinates are kept as strings, and nothing in this class parses or checks them.
     */
    private String gpsLng;
    private String gpsLat;
    private String marsLng;
    private String marsLat;
    private String score;
    private String distance;


    public String getDistance() {
        return distance;
    }

    public String getGpsLat() {
        return gpsLat;
    }

    public String getGpsLng() {
        return gpsLng;
    }

    public String getGuid() {
        return guid;
    }

    public String getId() {
        return id;
    }

    public String getMarsLat() {
        return marsLat;
    }

    public String getMarsLng() {
        return marsLng;
    }

    public String getName() {
        return name;
    }

    public String getScore() {
        return score;
    }

    public String getXzqNumber() {
        return xzqNumber;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setGpsLat(String gpsLat) {
        this.gpsLat = gpsLat;
    }

    public void setGpsLng(String gpsLng) {
        this.gpsLng = gpsLng;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMarsLat(String marsLat) {
        this.marsLat = marsLat;
    }

    public void setMarsLng(String marsLng) {
        this.marsLng = marsLng;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setXzqNumber(String xzqNumber) {
        this.xzqNumber = xzqNumber;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ExpressLandMark other = (ExpressLandMark) obj;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        return true;
    }

}
