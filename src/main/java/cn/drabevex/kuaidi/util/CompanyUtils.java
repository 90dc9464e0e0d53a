/*
 * Turns the bundled carrier file into Company objects with Gson.
 */
package cn.drabevex.kuaidi.util;

import android.content.Context;

import cn.drabevex.easyandroid.util.file.FileUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.kuaidi.ui.company.Company;

import java.util.List;

/**
 * The carriers bundled in assets/company_list.json, in file order.
 */
public class CompanyUtils {

    /**
     * Reads and parses the whole asset file on each call; nothing is kept between calls.
     */
    public static List<Company> getCompanyList(Context context) {
        return GsonUtils.fromJsonArray(FileUtils.readAssetsFile(context, "company_list.json"), Company.class);
    }
}
