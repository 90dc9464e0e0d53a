/*
 * Holds one tracked shipment: its number, carrier code, remark text and image, three
 * day/hour/minute groups with descriptions, state fields, cities, timestamps, its Company and a
 * list of Transport entries. Two getters derive their results instead of returning the field. The
 * express number goes through ExpressUtils.blankSpaceReplace on every read, and an empty shipper
 * code falls back to the company's. equals and hashCode identify a shipment by the processed
 * number plus the raw shipperCode field. Java serialization of a whole Express also needs the
 * company, the transports list and its elements to be serializable when they are non-null.
 */
package cn.drabevex.kuaidi.ui.express;

import android.text.TextUtils;

import cn.drabevex.kuaidi.ui.company.Company;
import cn.drabevex.kuaidi.util.ExpressUtils;

import java.io.Serializable;
import java.util.List;

public class Express implements Serializable {

    private static final long serialVersionUID = 1L;
    private String shipperCode;
    private String expressNo;
    private String phone4Code;
    private String remark;
    private String remarkImage;
    private int topping;
    /**
     * These three ints and dayHourDesc form one group. The stagnate and effective fields below
     * repeat the same day, hour, minute and text layout. Ints left unset read as 0.
     */
    private int day;
    private int hour;
    private int minute;
    private String dayHourDesc;
    private int stagnateDay;
    private int stagnateHour;
    private int stagnateMinute;
    private String stagnateDesc;//		物流停滞
    private int effectiveDay;
    private int effectiveHour;
    private int effectiveMinute;
    private String effectiveDesc;
    /**
     * status and state are separate ints, and stateColor, stateDesc and stateDescEx are stored
     * beside them. Nothing here checks them against each other.
     */
    private int status;
    private int state;
    private String stateColor;
    private String stateDesc;
    private String stateDescEx;
    private String sendCity;
    private String receiveCity;
    /**
     * Both timestamps stay as strings and are never parsed in this class.
     */
    private String createAt2;
    private String updateAt2;
    private Company company;
    private List<Transport> transports;

    public String getExpressNo() {
        // Every read passes the stored number through ExpressUtils.blankSpaceReplace, so callers,
        // equals and hashCode see the processed value. The setter stores its input unchanged.
        return ExpressUtils.blankSpaceReplace(expressNo);
    }

    public void setExpressNo(String expressNo) {
        this.expressNo = expressNo;
    }

    public String getShipperCode(){
        // Falls back to the company's code when the own code is null or empty, since
        // TextUtils.isEmpty treats both alike. With no company, the possibly null or empty field
        // is returned. Example: with shipperCode "" and a company whose code is X, the result is
        // X.
        if(TextUtils.isEmpty(shipperCode) && company != null){
            return company.getShipperCode();
        }
        return shipperCode;
    }

    public void setShipperCode(String shipperCode) {
        this.shipperCode = shipperCode;
    }

    public String getPhone4Code() {
        // Null becomes an empty string so callers need no null check. A stored empty string is
        // returned as it is.
        return phone4Code == null ? "" : phone4Code;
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

    public int getTopping() {
        return topping;
    }

    public void setTopping(int topping) {
        this.topping = topping;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public String getDayHourDesc() {
        return dayHourDesc;
    }

    public void setDayHourDesc(String dayHourDesc) {
        this.dayHourDesc = dayHourDesc;
    }

    public int getEffectiveDay() {
        return effectiveDay;
    }

    public void setEffectiveDay(int effectiveDay) {
        this.effectiveDay = effectiveDay;
    }

    public int getEffectiveHour() {
        return effectiveHour;
    }

    public void setEffectiveHour(int effectiveHour) {
        this.effectiveHour = effectiveHour;
    }

    public int getEffectiveMinute() {
        return effectiveMinute;
    }

    public void setEffectiveMinute(int effectiveMinute) {
        this.effectiveMinute = effectiveMinute;
    }

    public String getEffectiveDesc() {
        return effectiveDesc;
    }

    public void setEffectiveDesc(String effectiveDesc) {
        this.effectiveDesc = effectiveDesc;
    }

    public int getStagnateDay() {
        return stagnateDay;
    }

    public void setStagnateDay(int stagnateDay) {
        this.stagnateDay = stagnateDay;
    }

    public int getStagnateHour() {
        return stagnateHour;
    }

    public void setStagnateHour(int stagnateHour) {
        this.stagnateHour = stagnateHour;
    }

    public int getStagnateMinute() {
        return stagnateMinute;
    }

    public void setStagnateMinute(int stagnateMinute) {
        this.stagnateMinute = stagnateMinute;
    }

    public String getStagnateDesc() {
        return stagnateDesc;
    }

    public void setStagnateDesc(String stagnateDesc) {
        this.stagnateDesc = stagnateDesc;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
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

    public String getStateDescEx() {
        return stateDescEx;
    }

    public void setStateDescEx(String stateDescEx) {
        this.stateDescEx = stateDescEx;
    }

    public String getSendCity() {
        return sendCity;
    }

    public void setSendCity(String sendCity) {
        this.sendCity = sendCity;
    }

    public String getReceiveCity() {
        return receiveCity;
    }

    public void setReceiveCity(String receiveCity) {
        this.receiveCity = receiveCity;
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

    public Company getCompany() {
        return company;
    }

    public void setCompany(Company company) {
        this.company = company;
    }

    public List<Transport> getTransports() {
        // Returns the stored list itself, so changes the caller makes show up in this object. It
        // is null if never set.
        return transports;
    }

    public void setTransports(List<Transport> transports) {
        this.transports = transports;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Express express = (Express) o;

        // Numbers are compared through getExpressNo, so two shipments whose raw numbers differ
        // only in what blankSpaceReplace alters count as equal.
        if (getExpressNo() != null ? !getExpressNo().equals(express.getExpressNo()) : express.getExpressNo() != null)
            return false;
        // The carrier is compared on the raw field, not getShipperCode. A shipment with an empty
        // shipperCode and a company code of X therefore does not equal one that stores X directly,
        // and null does not equal "".
        return shipperCode != null ? shipperCode.equals(express.shipperCode) : express.shipperCode == null;
    }

    /**
     * Combines the express number through its getter, as equals does, and the raw shipperCode
     * field with the usual 31 multiplier; a null field contributes 0.
     */
    @Override
    public int hashCode() {
        int result = getExpressNo() != null ? getExpressNo().hashCode() : 0;
        result = 31 * result + (shipperCode != null ? shipperCode.hashCode() : 0);
        return result;
    }
}
