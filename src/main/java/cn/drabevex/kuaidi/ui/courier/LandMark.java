/*
 * Holds one landmark record as plain strings: name, two coordinate pairs, score, distance, guid
 * and an area number. It is Serializable so it can be passed or stored whole. Identity rests on id
 * alone, so equals and hashCode ignore every other field.
 */
package cn.drabevex.kuaidi.ui.courier;

import java.io.Serializable;

public class LandMark implements Serializable {

    /**
     * A fixed serialVersionUID keeps stored instances readable while the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    /**
     * Coordinates, score and distance are kept as strings. Any numeric use must parse them and
     * cope with null.
     */
    private String marsLng;
    private String marsLat;
    private String gpsLng;
    private String gpsLat;
    private String score;
    private String distance;
    private String guid;
    private String xzqNumber;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMarsLng() {
        return marsLng;
    }

    public String getMarsLat() {
        return marsLat;
    }

    public String getGpsLng() {
        return gpsLng;
    }

    public String getGpsLat() {
        return gpsLat;
    }

    public String getScore() {
        return score;
    }

    public String getDistance() {
        return distance;
    }

    public String getGuid() {
        return guid;
    }

    public String getXzqNumber() {
        return xzqNumber;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMarsLng(String marsLng) {
        this.marsLng = marsLng;
    }

    public void setMarsLat(String marsLat) {
        this.marsLat = marsLat;
    }

    public void setGpsLng(String gpsLng) {
        this.gpsLng = gpsLng;
    }

    public void setGpsLat(String gpsLat) {
        this.gpsLat = gpsLat;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setXzqNumber(String xzqNumber) {
        this.xzqNumber = xzqNumber;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LandMark landMark = (LandMark) o;

        // Two landmarks are equal when both ids are null or the ids match. Records with the same
        // id but a different name, coordinates or guid still count as the same.
        return id != null ? id.equals(landMark.id) : landMark.id == null;
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing only id, with 0 for a null id, so equal landmarks share a hash
        // code.
        return id != null ? id.hashCode() : 0;
    }
}
