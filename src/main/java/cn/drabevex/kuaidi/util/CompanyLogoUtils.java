package cn.drabevex.kuaidi.util;

import android.content.Context;

import cn.drabevex.kuaidi.ui.company.Company;

/**
 * Carrier logo URL and shown name, as ExpressUtils builds them.
 */
public class CompanyLogoUtils {

    public static String getLogoUrl(Context context, String name) {
        return ExpressUtils.getCompanyLogo(context, name);
    }

    public static String getDisplayName(Context context, Company company) {
        return ExpressUtils.getCompanyName(context, company);
    }
}
