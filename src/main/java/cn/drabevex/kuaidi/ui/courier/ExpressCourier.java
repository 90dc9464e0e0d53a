/*
 * Serializable data holder for one courier: identifiers, name and phone, company, service network,
 * region, work time and area, a login flag, and the list of ExpressLandMark service places. Apart
 * from plain getters and setters, its only logic is equality, which is based on guid alone.
 * ExpressCourierDetailActivity receives it from a courier-detail response and shows the logo,
 * name, company, phone, work time and the landmark names.
 */
package cn.drabevex.kuaidi.ui.courier;

import java.io.Serializable;
import java.util.List;

/**
 * 快递员
 */
public class ExpressCourier implements Serializable {
    /**
     * Fixed at 1. Changing it makes instances serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    
    private String guid;
    private String id;
    private String courierName;
    private String courierTel;
    private String companyCode;
    private String companyName;
    private String defaultWorkTime;
    private String logo;
    private String netId;
    private String netName;
    private String netTel;
    private String url;
    private String urlName;
    private String forbitText;
    private String forbitUrl;
    private String xzqFullName;
    private String xzqNumber;
    private String workArea;
    /**
     * Defaults to false when never set.
     */
    private boolean login;
    /**
     * May be null, and ExpressCourierDetailActivity checks for that before looping over it.
     */
    private List<ExpressLandMark> landMarkList;

    public String getCompanyCode() {
        return companyCode;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCourierName() {
        return courierName;
    }

    public String getCourierTel() {
        return courierTel;
    }

    public String getDefaultWorkTime() {
        return defaultWorkTime;
    }

    public String getForbitText() {
        return forbitText;
    }

    public String getForbitUrl() {
        return forbitUrl;
    }

    public String getGuid() {
        return guid;
    }

    public String getId() {
        return id;
    }

    public List<ExpressLandMark> getLandMarkList() {
        return landMarkList;
    }

    public String getLogo() {
        return logo;
    }

    public String getNetId() {
        return netId;
    }

    public String getNetName() {
        return netName;
    }

    public String getNetTel() {
        return netTel;
    }

    public String getUrl() {
        return url;
    }

    public String getUrlName() {
        return urlName;
    }

    public String getWorkArea() {
        return workArea;
    }

    public String getXzqFullName() {
        return xzqFullName;
    }

    public String getXzqNumber() {
        return xzqNumber;
    }

    public boolean isLogin() {
        return login;
    }

    public void setCompanyCode(String companyCode) {
        this.companyCode = companyCode;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setCourierName(String courierName) {
        this.courierName = courierName;
    }

    public void setCourierTel(String courierTel) {
        this.courierTel = courierTel;
    }

    public void setDefaultWorkTime(String defaultWorkTime) {
        this.defaultWorkTime = defaultWorkTime;
    }

    public void setForbitText(String forbitText) {
        this.forbitText = forbitText;
    }

    public void setForbitUrl(String forbitUrl) {
        this.forbitUrl = forbitUrl;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLandMarkList(List<ExpressLandMark> landMarkList) {
        this.landMarkList = landMarkList;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setNetId(String netId) {
        this.netId = netId;
    }

    public void setNetName(String netName) {
        this.netName = netName;
    }

    public void setNetTel(String netTel) {
        this.netTel = netTel;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUrlName(String urlName) {
        this.urlName = urlName;
    }

    public void setWorkArea(String workArea) {
        this.workArea = workArea;
    }

    public void setXzqFullName(String xzqFullName) {
        this.xzqFullName = xzqFullName;
    }

    public void setXzqNumber(String xzqNumber) {
        this.xzqNumber = xzqNumber;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((guid == null) ? 0 : guid.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ExpressCourier other = (ExpressCourier) obj;
        if (guid == null) {
            if (other.guid != null)
                return false;
        } else if (!guid.equals(other.guid))
            return false;
        return true;
    }

    /**
     * Static accessor that always returns 1.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

}
