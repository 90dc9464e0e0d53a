/*
 * Holds one carrier's names, logo, contact phone and links, read by getters only. Two records
 * count as equal when their shipper codes match, whatever the other fields hold.
 */
package cn.drabevex.kuaidi.ui.company;

import java.io.Serializable;

/**
 * Carrier record as the server and company_list.json give it; hot is 1 for a popular carrier.
 * Identity is the shipper code.
 */
public class Company implements Serializable {
    private static final long serialVersionUID = 1L;
    private String shipperCode;
    private String name;
    private String name_en;
    private String subname;
    private String subname_en;
    private String logo;
    private String phone;
    private String url;
    private String helpurl;
    private String kefuurl;
    private int hot;

    public String getShipperCode() {
        return shipperCode;
    }

    public String getName() {
        return name;
    }

    public String getName_en() {
        return name_en;
    }

    public String getSubname() {
        return subname;
    }

    public String getSubname_en() {
        return subname_en;
    }

    public String getLogo() {
        return logo;
    }

    public String getPhone() {
        return phone;
    }

    public String getUrl() {
        return url;
    }

    public String getHelpurl() {
        return helpurl;
    }

    public String getKefuurl() {
        return kefuurl;
    }

    public int getHot() {
        return hot;
    }

    /**
     * Compares shipper codes alone, so records with different names but the same code are equal,
     * and two records with null codes are equal too.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Company company = (Company) o;

        return shipperCode != null ? shipperCode.equals(company.shipperCode) : company.shipperCode == null;
    }

    /**
     * Hashes the same single field as equals, keeping sets and map keys consistent; a null code
     * hashes to 0.
     */
    @Override
    public int hashCode() {
        return shipperCode != null ? shipperCode.hashCode() : 0;
    }
}
