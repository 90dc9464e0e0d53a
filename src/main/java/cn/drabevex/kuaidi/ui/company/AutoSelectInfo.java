/*
 * Holds one company candidate returned when a tracking number is looked up for automatic company
 * detection. It carries the inherited Company fields plus the tracking number, a status code with
 * its colour and description, remark text and image, two timestamp strings and a list of Transport
 * entries. Equality and hashing are defined over the inherited Company state, the tracking number
 * and the shipper code, so other fields never affect a match.
 */
package cn.drabevex.kuaidi.ui.company;

import cn.drabevex.kuaidi.ui.express.Transport;

import java.util.List;

/**
 * Because it extends Company, CompanyHttpClient can store the first detection result directly as
 * an Express's company.
 */
public class AutoSelectInfo extends Company {
    private String expressNo;
    private String phone4Code;
    private String remark;
    private String remarkImage;
    /**
     * The status code, stateColor and stateDesc are kept exactly as received; nothing here maps
     * one to the others.
     */
    private int state;
    private String stateColor;
    private String stateDesc;
    private String createAt2;
    private String updateAt2;
    private List<Transport> transports;

    public String getExpressNo() {
        return expressNo;
    }

    public void setExpressNo(String expressNo) {
        this.expressNo = expressNo;
    }

    public String getPhone4Code() {
        return phone4Code;
    }

    public void setPhone4Code(String phone4Code) {
        this.phone4Code = phone4Code;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRemarkImage() {
        return remarkImage;
    }

    public void setRemarkImage(String remarkImage) {
        this.remarkImage = remarkImage;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getStateColor() {
        return stateColor;
    }

    public void setStateColor(String stateColor) {
        this.stateColor = stateColor;
    }

    public String getStateDesc() {
        return stateDesc;
    }

    public void setStateDesc(String stateDesc) {
        this.stateDesc = stateDesc;
    }

    public String getCreateAt2() {
        return createAt2;
    }

    public void setCreateAt2(String createAt2) {
        this.createAt2 = createAt2;
    }

    public String getUpdateAt2() {
        return updateAt2;
    }

    public void setUpdateAt2(String updateAt2) {
        this.updateAt2 = updateAt2;
    }

    public List<Transport> getTransports() {
        return transports;
    }

    public void setTransports(List<Transport> transports) {
        this.transports = transports;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        AutoSelectInfo that = (AutoSelectInfo) o;

        if (expressNo != null ? !expressNo.equals(that.expressNo) : that.expressNo != null) return false;
        return getShipperCode() != null ? getShipperCode().equals(that.getShipperCode()) : that.getShipperCode() == null;
    }

    @Override
    public int hashCode() {
        // Hashes the same three parts that equals compares, each folded in with the factor 31, so
        // equal objects hash equally. A null expressNo or shipper code contributes 0 at its step.
        int result = super.hashCode();
        result = 31 * result + (expressNo != null ? expressNo.hashCode() : 0);
        result = 31 * result + (getShipperCode() != null ? getShipperCode().hashCode() : 0);
        return result;
    }
}
