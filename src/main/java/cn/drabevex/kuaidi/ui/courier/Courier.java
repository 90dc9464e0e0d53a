/*
 * Serializable value object for one courier and the outlet they belong to, made of plain getters
 * and setters. equals and hashCode depend only on guid, so two instances with the same guid are
 * equal whatever their other fields hold. CourierDetailActivity fills one from its detail request.
 * It then reads the logo, names, phone, work time and landmark list from it.
 */
package cn.drabevex.kuaidi.ui.courier;

import java.io.Serializable;
import java.util.List;

public class Courier implements Serializable {
    /**
     * Serialized instances carry this value. If it is changed, instances written with the old
     * value fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    // id
    private String id;
    // 用于详情查询及相等比较
    private String guid;
    // 快递员名字
    private String courierName;
    // 快递员手机号
    private String courierTel;

    // 所属快递公司的简码
    private String companyCode;
    // 所属快递公司名称
    private String companyName;
    // 所属区域
    private String workArea;

    // 快递公司logo
    private String logo;
    // 所属行政区域编号
    private String xzqNumber;
    // 所属行政区域全称
    private String xzqFullName;
    // 网点id
    private String netId;
    // 网点电话
    private String netTel;
    // 网点名称
    private String netName;
    // 默认营业时间
    private String defaultWorkTime;
    // 特别公告链接
    private String forbitUrl;
    // 特别公告文字
    private String forbitText;

    // 链接标题
    private String urlName;
    // 链接
    private String url;
    // 该网点覆盖的地点
    private List<LandMark> landMarkList;

    /**
     * A plain flag read and written through isLogin and setLogin. It plays no part in equals or
     * hashCode.
     */
    private boolean login;


    public String getId() {
        return id;
    }

    public String getGuid() {
        return guid;
    }

    public String getCourierName() {
        return courierName;
    }

    public String getCourierTel() {
        return courierTel;
    }

    public String getCompanyCode() {
        return companyCode;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getWorkArea() {
        return workArea;
    }

    public String getLogo() {
        return logo;
    }

    public String getXzqNumber() {
        return xzqNumber;
    }

    public String getXzqFullName() {
        return xzqFullName;
    }

    public String getNetId() {
        return netId;
    }

    public String getNetTel() {
        return netTel;
    }

    public String getNetName() {
        return netName;
    }

    public String getDefaultWorkTime() {
        return defaultWorkTime;
    }

    public String getForbitUrl() {
        return forbitUrl;
    }

    public String getForbitText() {
        return forbitText;
    }

    public String getUrlName() {
        return urlName;
    }

    public String getUrl() {
        return url;
    }

    public boolean isLogin() {
        return login;
    }

    /**
     * Returns the stored list itself, which may be null. CourierDetailActivity checks for null
     * before it iterates.
     */
    public List<LandMark> getLandMarkList() {
        return landMarkList;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setCourierName(String courierName) {
        this.courierName = courierName;
    }

    public void setCourierTel(String courierTel) {
        this.courierTel = courierTel;
    }

    public void setCompanyCode(String companyCode) {
        this.companyCode = companyCode;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setWorkArea(String workArea) {
        this.workArea = workArea;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setXzqNumber(String xzqNumber) {
        this.xzqNumber = xzqNumber;
    }

    public void setXzqFullName(String xzqFullName) {
        this.xzqFullName = xzqFullName;
    }

    public void setNetId(String netId) {
        this.netId = netId;
    }

    public void setNetTel(String netTel) {
        this.netTel = netTel;
    }

    public void setNetName(String netName) {
        this.netName = netName;
    }

    public void setDefaultWorkTime(String defaultWorkTime) {
        this.defaultWorkTime = defaultWorkTime;
    }

    public void setForbitUrl(String forbitUrl) {
        this.forbitUrl = forbitUrl;
    }

    public void setForbitText(String forbitText) {
        this.forbitText = forbitText;
    }

    public void setUrlName(String urlName) {
        this.urlName = urlName;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public void setLandMarkList(List<LandMark> landMarkList) {
        this.landMarkList = landMarkList;
    }

    /**
     * Hashes guid alone, matching equals, so equal couriers always hash alike. A null guid gives
     * 31 * 1 + 0 = 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((guid == null) ? 0 : guid.hashCode());
        return result;
    }

    /**
     * Requires the exact same runtime class, so a subclass instance is never equal to a plain
     * Courier. Two couriers whose guid is null count as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }

        Courier other = (Courier) obj;
        if (guid == null) {
            if (other.guid != null) {
                return false;
            }
        } else if (!guid.equals(other.guid)) {
            return false;
        }
        return true;
    }

    /**
     * Static accessor that returns the constant 1 above.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }
}
