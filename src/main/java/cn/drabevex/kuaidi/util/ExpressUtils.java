/*
 * Static helpers that turn company records, pasted text, text files and spreadsheets into shipment
 * entries, and that set up the home screen's tab strip. The text and file importers share one
 * tracking-number pattern. Each entry is matched against the company list read from the
 * company_list.json asset, and a match sets both the company and its shipper code. The tab helpers
 * branch on the "setting_home_tab_mode" config value (2, 1 or anything else), and updateTabLayout
 * expects initTabLayout to have built the tabs under the same mode. txtRowCount uses the same
 * pattern as txtRead, and xlsxRowCount checks the same two required headers as xlsxRead.
 */
package cn.drabevex.kuaidi.util;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.webkit.URLUtil;

import cn.drabevex.android.user.UserBaseUtils;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.eventbus.bean.EasyListEvent;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.util.character.Spanny;
import cn.drabevex.easyandroid.util.character.URLEncoderUtils;
import cn.drabevex.easyandroid.util.file.FileUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.util.system.LanguageUtils;
import cn.drabevex.easyandroid.util.time.DateTimeFormatUtils;
import cn.drabevex.kuaidi.R;
import cn.drabevex.kuaidi.ui.company.Company;
import cn.drabevex.kuaidi.ui.express.Express;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.NumberToTextConverter;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Every member is static and the class holds no fields, so calls share no state. The one ordering
 * rule is that updateTabLayout runs after initTabLayout.
 */
public class ExpressUtils {

    /**
     * Picks the English name only when the device language does not start with "zh" and that name
     * is non-empty. Otherwise it returns the plain name, or "" for a null company or when both
     * names are empty. For example, language "en" with name_en "A Express" returns "A Express",
     * while a language starting with "zh" returns getName().
     */
    public static String getCompanyName(Context context, Company company) {
        String local = LanguageUtils.getLanguage(context);
        if (company != null && !TextUtils.isEmpty(company.getName_en()) && !local.startsWith("zh")) {
            return company.getName_en();
        }
        if (company != null && !TextUtils.isEmpty(company.getName())) {
            return company.getName();
        }

        return "";
    }

    /**
     * Falls back through four fields in order: English short name, English full name, short name,
     * full name, then "". The two English fields are tried only when the language does not start
     * with "zh". With language "en", no English short name but an English full name, the English
     * full name wins over the non-English short name.
     */
    public static String getCompanySubName(Context context, Company company) {
        String local = LanguageUtils.getLanguage(context);
        if (company != null && !TextUtils.isEmpty(company.getSubname_en()) && !local.startsWith("zh")) {
            return company.getSubname_en();
        }
        if (company != null && !TextUtils.isEmpty(company.getName_en()) && !local.startsWith("zh")) {
            return company.getName_en();
        }
        if (company != null && !TextUtils.isEmpty(company.getSubname())) {
            return company.getSubname();
        }
        if (company != null && !TextUtils.isEmpty(company.getName())) {
            return company.getName();
        }

        return "";
    }



    /**
     * A stored logo is used only when URLUtil.isNetworkUrl accepts it (http or https forms). Any
     * other value falls through to the name-based lookup below, as does a null company.
     */
    public static String getCompanyLogo(Context context, Company company) {
        if (company != null && !TextUtils.isEmpty(company.getLogo()) && URLUtil.isNetworkUrl(company.getLogo())) {
            return company.getLogo();
        }
        return getCompanyLogo(context, company != null ? company.getName() : null);
    }

    /**
     * Builds the logo endpoint URL with the URL-encoded name as its "name" parameter and returns
     * the builder's string form. A null or empty name gives "", which becomes the result when a
     * company has neither a usable logo nor a name.
     */
    public static String getCompanyLogo(Context context, String name) {
        if (!TextUtils.isEmpty(name)) {
            return EasyHttp.url(context, "/api/express/expressCompanyLogo")
                    .param("name", URLEncoderUtils.encode(name))
                    .toString();
        }
        return "";
    }

    /**
     * Removes carriage returns, line feeds and ASCII spaces only; tabs and other whitespace stay.
     * For example "AB 12\r\n34" becomes "AB1234", and null or empty input gives "".
     */
    public static String blankSpaceReplace(String text) {
        return !TextUtils.isEmpty(text) ? text.replace("\r", "").replace("\n", "").replace(" ", "") : "";
    }

    /**
     * A non-empty color string always wins and goes to Color.parseColor, which throws
     * IllegalArgumentException for a format it cannot read. Without one, the state picks one of
     * three fixed colors, checked from the top band down: 450 falls in the 400-and-up band, 350 in
     * the 300-to-399 band, and 200, 0 or any negative state in the default.
     */
    public static int stateTextColor(String text, int state) {
        if (!TextUtils.isEmpty(text)) {
            return Color.parseColor(text);
        }
        if (state >= 400) {
            return Color.parseColor("#FF6347");
        } else if (state >= 300) {
            return Color.parseColor("#009EFF");
        } else {
            return Color.parseColor("#333333");
        }
    }

    /**
     * Splits on "\n" and collects every match on every line, in order, keeping duplicates. A match
     * is an optional run of letters and hyphens, at least six digits, then another optional run.
     * For example, "Order AB123456789CN and 12345" yields only "AB123456789CN", because "12345"
     * has five digits. A trailing "\r" is never part of a match. Null or empty text gives an empty
     * list.
     */
    public static List<String> matcherExpressNoList(String text) {
        List<String> expresses = new ArrayList<>();
        if (!TextUtils.isEmpty(text)) {
            String[] lines = text.split("\n");
            if (lines.length >= 1) {
                for (String line : lines) {
                    if (!TextUtils.isEmpty(line)) {
                        Pattern patternExpressNumber = Pattern.compile("([a-zA-Z-]*[0-9]{6,}[a-zA-Z-]*)");
                        Matcher numberMatcher = patternExpressNumber.matcher(line);
                        while (numberMatcher.find()) {
                            expresses.add(numberMatcher.group(1));
                        }
                    }
                }
            }
        }
        return expresses;
    }

    /**
     * Produces one entry per match, exactly as matcherExpressNoList finds them, so both methods
     * give the same count for the same text. Each entry also gets a remark from the rest of its
     * line and, where possible, a company. The company list is read from the asset once per call,
     * before any line is scanned.
     */
    public static List<Express> matcherExpressList(Context context, String text) {
        List<Express> expresses = new ArrayList<>();
        if (!TextUtils.isEmpty(text)) {
            List<Company> companyList = GsonUtils.fromJsonArray(FileUtils.readAssetsFile(context, "company_list.json"), Company.class);

            String[] lines = text.split("\n");
            if (lines.length >= 1) {
                for (String line : lines) {
                    if (!TextUtils.isEmpty(line)) {
                        Pattern patternExpressNumber = Pattern.compile("([a-zA-Z-]*[0-9]{6,}[a-zA-Z-]*)");
                        Matcher numberMatcher = patternExpressNumber.matcher(line);
                        while (numberMatcher.find()) {
                            String num = numberMatcher.group(1);
                            Express ex = new Express();
                            ex.setExpressNo(num);
                            // The remark is the whole line with quotes and tabs turned into spaces
                            // and every copy of this number removed, then trimmed. So the line
                            // "111111 222222" gives the first entry the remark "222222" and the
                            // second entry "111111".
                            String remark = line.replaceAll("\"", " ").replaceAll("\t", " ");
                            remark = remark.replace(num, "").trim();
                            ex.setRemark(remark);

                            // Companies are tried in list order, and each one faces four tests in
                            // turn: exact short name, exact full name, remark contains full name,
                            // remark contains short name. The first company to pass any test wins.
                            // An earlier company matched by containment therefore beats a later
                            // one that would match exactly. An empty remark skips matching and
                            // leaves the entry without a company or shipper code.
                            if (!TextUtils.isEmpty(ex.getRemark())) {
                                for (int i = 0; i < companyList.size(); i++) {
                                    Company company = companyList.get(i);
                                    if (TextUtils.equals(company.getSubname(), ex.getRemark()) && !TextUtils.isEmpty(company.getSubname())) {
                                        ex.setShipperCode(company.getShipperCode());
                                        ex.setCompany(company);
                                        // On a match, both the full and short names are cut out of
                                        // the remark, leaving only the surrounding words. For the
                                        // line "\"A Express\"\t1234567890", the remark is "A
                                        // Express" before matching; a company whose full name is
                                        // "A Express" matches exactly, and the remark ends as "".
                                        ex.setRemark(ex.getRemark().replace(company.getName(), "").replace(company.getSubname(), "").trim());
                                        break;
                                    } else if (TextUtils.equals(company.getName(), ex.getRemark()) && !TextUtils.isEmpty(company.getName())) {
                                        ex.setShipperCode(company.getShipperCode());
                                        ex.setCompany(company);
                                        ex.setRemark(ex.getRemark().replace(company.getName(), "").replace(company.getSubname(), "").trim());
                                        break;
                                    } else if (ex.getRemark().contains(company.getName()) && !TextUtils.isEmpty(company.getName())) {
                                        ex.setShipperCode(company.getShipperCode());
                                        ex.setCompany(company);
                                        ex.setRemark(ex.getRemark().replace(company.getName(), "").replace(company.getSubname(), "").trim());
                                        break;
                                    } else if (ex.getRemark().contains(company.getSubname()) && !TextUtils.isEmpty(company.getSubname())) {
                                        ex.setShipperCode(company.getShipperCode());
                                        ex.setCompany(company);
                                        ex.setRemark(ex.getRemark().replace(company.getName(), "").replace(company.getSubname(), "").trim());
                                        break;
                                    }
                                }
                            }
                            expresses.add(ex);
                        }
                    }
                }
            }
        }
        return expresses;
    }

    /**
     * A value without ":" is treated as a date alone and gets " 00:00:00" appended first, so
     * outside the relative mode a date-only input comes back with that suffix. Only config value 1
     * of "setting_home_time_mode" asks DateTimeFormatUtils for relative text. Any exception there
     * gives "" rather than the raw time, and null or empty input also gives "".
     */
    public static String formatRelativeTime(Context context, String time) {
        if (!TextUtils.isEmpty(time)) {
            if (!time.contains(":")) {
                time = time + " 00:00:00";
            }
            if (UserBaseUtils.getVipConfig(context, "setting_home_time_mode", 0) == 1) {
                try {
                    return DateTimeFormatUtils.formatRelativeTime(context, time);
                } catch (Exception e) {
                    return "";
                }
            } else {
                return time;
            }
        } else {
            return "";
        }
    }

    /**
     * Rebuilds the strip for the current mode: six tabs for mode 2, five for mode 1, four
     * otherwise, each carrying a string tag. If the strip already has that mode's tab count, the
     * method returns at once, so repeated calls neither duplicate tabs nor attach the listener
     * twice. The check looks only at the count.
     */
    public static void initTabLayout(EasyActivity activity, TabLayout tabLayout, TabLayout.OnTabSelectedListener onTabSelectedListener) {
        if (UserBaseUtils.getVipConfig(activity, "setting_home_tab_mode", 0) == 2) {
            if (tabLayout.getTabCount() == 6) {
                return;
            }
            // Listeners are cleared before the tabs are removed and re-added, and the given
            // listener is attached only after the last addTab. Any selection made while the strip
            // is rebuilt therefore reaches no listener, and the listener ends up attached exactly
            // once.
            tabLayout.clearOnTabSelectedListeners();
            tabLayout.removeAllTabs();
            tabLayout.addTab(tabLayout.newTab().setText(R.string.express_tab_super_detailed_1).setTag("5"));
            tabLayout.addTab(tabLayout.newTab().setText(R.string.express_tab_super_detailed_2).setTag("100"));
            tabLayout.addTab(tabLayout.newTab().setText(R.string.express_tab_super_detailed_3).setTag("200"));
            tabLayout.addTab(tabLayout.newTab().setText(R.string.express_tab_super_detailed_4).setTag("202"));
            tabLayout.addTab(tabLayout.newTab().setText(R.string.express_tab_super_detailed_5).setTag("3"));
            tabLayout.addTab(tabLayout.newTab().setText(R.string.express_tab_super_detailed_6).setTag("4"));
            tabLayout.addOnTabSelectedListener(onTabSelectedListener);
        } else if (UserBaseUtils.getVipConfig(activity, "setting_home_tab_mode", 0) == 1) {
            if (tabLayout.getTabCount() == 5) {
                return;
            }
            tabLayout.clearOnTabSelectedListeners();
            tabLayout.removeAllTabs();
            tabLayout.addTab(tabLayout.newTab().setText(R.string.express_tab_detailed_1).setTag("2"));
            tabLayout.addTab(tabLayout.newTab().setText(R.string.express_tab_detailed_2).setTag("200"));
            tabLayout.addTab(tabLayout.newTab().setText(R.string.express_tab_detailed_3).setTag("202"));
            tabLayout.addTab(tabLayout.newTab().setText(R.string.express_tab_detailed_4).setTag("3"));
            tabLayout.addTab(tabLayout.newTab().setText(R.string.express_tab_detailed_5).setTag("4"));
            tabLayout.addOnTabSelectedListener(onTabSelectedListener);
        } else {
            // Any value other than 1 or 2, including the 0 passed as the default when the config
            // is unset, uses the four-tab layout.
            if (tabLayout.getTabCount() == 4) {
                return;
            }
            tabLayout.clearOnTabSelectedListeners();
            tabLayout.removeAllTabs();
            tabLayout.addTab(tabLayout.newTab().setText(R.string.express_tab_1).setTag("1"));
            tabLayout.addTab(tabLayout.newTab().setText(R.string.express_tab_2).setTag("2"));
            tabLayout.addTab(tabLayout.newTab().setText(R.string.express_tab_3).setTag("3"));
            tabLayout.addTab(tabLayout.newTab().setText(R.string.express_tab_4).setTag("4"));
            tabLayout.addOnTabSelectedListener(onTabSelectedListener);
        }
    }

    /**
     * Relabels the existing tabs, so initTabLayout must already have run under the same mode;
     * getTabAt returns null for an index past the tab count. When the event's extra is a
     * JsonObject, each label gets "(n)" from keys total_1 onward in tab order, drawn at 0.7 of the
     * label size. Otherwise plain labels replace any earlier counts.
     */
    public static void updateTabLayout(EasyActivity activity, TabLayout tabLayout, EasyListEvent<Express> event) {
        if (UserBaseUtils.getVipConfig(activity, "setting_home_tab_mode", 0) == 2) {
            if (event.extra instanceof JsonObject) {
                JsonObject object = (JsonObject) event.extra;
                // The count object is stored as a view tag under the strip's own id, so it can be
                // read back with that key. The other branch stores "" under the same key, so an
                // older object never stays attached.
                tabLayout.setTag(tabLayout.getId(), object);
                // A missing key reads as 0 through the fallback passed to GsonUtils.get. For
                // example, an object with total_3 = 12 and no total_4 ends the third label in
                // "(12)" and the fourth in "(0)".
                tabLayout.getTabAt(0).setText(new Spanny(activity.getString(R.string.express_tab_super_detailed_1)).append("(" + GsonUtils.get(object, "total_1", 0) + ")", new RelativeSizeSpan(0.7f)));
                tabLayout.getTabAt(1).setText(new Spanny(activity.getString(R.string.express_tab_super_detailed_2)).append("(" + GsonUtils.get(object, "total_2", 0) + ")", new RelativeSizeSpan(0.7f)));
                tabLayout.getTabAt(2).setText(new Spanny(activity.getString(R.string.express_tab_super_detailed_3)).append("(" + GsonUtils.get(object, "total_3", 0) + ")", new RelativeSizeSpan(0.7f)));
                tabLayout.getTabAt(3).setText(new Spanny(activity.getString(R.string.express_tab_super_detailed_4)).append("(" + GsonUtils.get(object, "total_4", 0) + ")", new RelativeSizeSpan(0.7f)));
                tabLayout.getTabAt(4).setText(new Spanny(activity.getString(R.string.express_tab_super_detailed_5)).append("(" + GsonUtils.get(object, "total_5", 0) + ")", new RelativeSizeSpan(0.7f)));
                tabLayout.getTabAt(5).setText(new Spanny(activity.getString(R.string.express_tab_super_detailed_6)).append("(" + GsonUtils.get(object, "total_6", 0) + ")", new RelativeSizeSpan(0.7f)));
            } else {
                tabLayout.setTag(tabLayout.getId(), "");
                tabLayout.getTabAt(0).setText(new Spanny(activity.getString(R.string.express_tab_super_detailed_1)));
                tabLayout.getTabAt(1).setText(new Spanny(activity.getString(R.string.express_tab_super_detailed_2)));
                tabLayout.getTabAt(2).setText(new Spanny(activity.getString(R.string.express_tab_super_detailed_3)));
                tabLayout.getTabAt(3).setText(new Spanny(activity.getString(R.string.express_tab_super_detailed_4)));
                tabLayout.getTabAt(4).setText(new Spanny(activity.getString(R.string.express_tab_super_detailed_5)));
                tabLayout.getTabAt(5).setText(new Spanny(activity.getString(R.string.express_tab_super_detailed_6)));
            }
        } else if (UserBaseUtils.getVipConfig(activity, "setting_home_tab_mode", 0) == 1) {
            if (event.extra instanceof JsonObject) {
                JsonObject object = (JsonObject) event.extra;
                tabLayout.setTag(tabLayout.getId(), object);
                tabLayout.getTabAt(0).setText(new Spanny(activity.getString(R.string.express_tab_detailed_1)).append("(" + GsonUtils.get(object, "total_1", 0) + ")", new RelativeSizeSpan(0.7f)));
                tabLayout.getTabAt(1).setText(new Spanny(activity.getString(R.string.express_tab_detailed_2)).append("(" + GsonUtils.get(object, "total_2", 0) + ")", new RelativeSizeSpan(0.7f)));
                tabLayout.getTabAt(2).setText(new Spanny(activity.getString(R.string.express_tab_detailed_3)).append("(" + GsonUtils.get(object, "total_3", 0) + ")", new RelativeSizeSpan(0.7f)));
                tabLayout.getTabAt(3).setText(new Spanny(activity.getString(R.string.express_tab_detailed_4)).append("(" + GsonUtils.get(object, "total_4", 0) + ")", new RelativeSizeSpan(0.7f)));
                tabLayout.getTabAt(4).setText(new Spanny(activity.getString(R.string.express_tab_detailed_5)).append("(" + GsonUtils.get(object, "total_5", 0) + ")", new RelativeSizeSpan(0.7f)));
            } else {
                tabLayout.setTag(tabLayout.getId(), "");
                tabLayout.getTabAt(0).setText(new Spanny(activity.getString(R.string.express_tab_detailed_1)));
                tabLayout.getTabAt(1).setText(new Spanny(activity.getString(R.string.express_tab_detailed_2)));
                tabLayout.getTabAt(2).setText(new Spanny(activity.getString(R.string.express_tab_detailed_3)));
                tabLayout.getTabAt(3).setText(new Spanny(activity.getString(R.string.express_tab_detailed_4)));
                tabLayout.getTabAt(4).setText(new Spanny(activity.getString(R.string.express_tab_detailed_5)));
            }
        } else {
            if (event.extra instanceof JsonObject) {
                JsonObject object = (JsonObject) event.extra;
                tabLayout.setTag(tabLayout.getId(), object);
                tabLayout.getTabAt(0).setText(new Spanny(activity.getString(R.string.express_tab_1)).append("(" + GsonUtils.get(object, "total_1", 0) + ")", new RelativeSizeSpan(0.7f)));
                tabLayout.getTabAt(1).setText(new Spanny(activity.getString(R.string.express_tab_2)).append("(" + GsonUtils.get(object, "total_2", 0) + ")", new RelativeSizeSpan(0.7f)));
                tabLayout.getTabAt(2).setText(new Spanny(activity.getString(R.string.express_tab_3)).append("(" + GsonUtils.get(object, "total_3", 0) + ")", new RelativeSizeSpan(0.7f)));
                tabLayout.getTabAt(3).setText(new Spanny(activity.getString(R.string.express_tab_4)).append("(" + GsonUtils.get(object, "total_4", 0) + ")", new RelativeSizeSpan(0.7f)));
            } else {
                tabLayout.setTag(tabLayout.getId(), "");
                tabLayout.getTabAt(0).setText(new Spanny(activity.getString(R.string.express_tab_1)));
                tabLayout.getTabAt(1).setText(new Spanny(activity.getString(R.string.express_tab_2)));
                tabLayout.getTabAt(2).setText(new Spanny(activity.getString(R.string.express_tab_3)));
                tabLayout.getTabAt(3).setText(new Spanny(activity.getString(R.string.express_tab_4)));
            }
        }
    }

    /**
     * Returns the same labels as updateTabLayout, but as plain strings without size spans, one per
     * tab of the current mode (6, 5 or 4), in tab order. A null total gives labels without counts.
     * A non-null total takes each count from total_1 onward, with 0 for any missing key.
     */
    public static List<CharSequence> expressTabList(EasyActivity activity, JsonObject total) {
        List<CharSequence> list = new ArrayList<>();
        if (total != null) {
            if (UserBaseUtils.getVipConfig(activity, "setting_home_tab_mode", 0) == 2) {
                list.add(activity.getString(R.string.express_tab_super_detailed_1) + "(" + GsonUtils.get(total, "total_1", 0) + ")");
                list.add(activity.getString(R.string.express_tab_super_detailed_2) + "(" + GsonUtils.get(total, "total_2", 0) + ")");
                list.add(activity.getString(R.string.express_tab_super_detailed_3) + "(" + GsonUtils.get(total, "total_3", 0) + ")");
                list.add(activity.getString(R.string.express_tab_super_detailed_4) + "(" + GsonUtils.get(total, "total_4", 0) + ")");
                list.add(activity.getString(R.string.express_tab_super_detailed_5) + "(" + GsonUtils.get(total, "total_5", 0) + ")");
                list.add(activity.getString(R.string.express_tab_super_detailed_6) + "(" + GsonUtils.get(total, "total_6", 0) + ")");
            } else if (UserBaseUtils.getVipConfig(activity, "setting_home_tab_mode", 0) == 1) {
                list.add(activity.getString(R.string.express_tab_detailed_1) + "(" + GsonUtils.get(total, "total_1", 0) + ")");
                list.add(activity.getString(R.string.express_tab_detailed_2) + "(" + GsonUtils.get(total, "total_2", 0) + ")");
                list.add(activity.getString(R.string.express_tab_detailed_3) + "(" + GsonUtils.get(total, "total_3", 0) + ")");
                list.add(activity.getString(R.string.express_tab_detailed_4) + "(" + GsonUtils.get(total, "total_4", 0) + ")");
                list.add(activity.getString(R.string.express_tab_detailed_5) + "(" + GsonUtils.get(total, "total_5", 0) + ")");
            } else {
                list.add(activity.getString(R.string.express_tab_1) + "(" + GsonUtils.get(total, "total_1", 0) + ")");
                list.add(activity.getString(R.string.express_tab_2) + "(" + GsonUtils.get(total, "total_2", 0) + ")");
                list.add(activity.getString(R.string.express_tab_3) + "(" + GsonUtils.get(total, "total_3", 0) + ")");
                list.add(activity.getString(R.string.express_tab_4) + "(" + GsonUtils.get(total, "total_4", 0) + ")");
            }
        } else {
            if (UserBaseUtils.getVipConfig(activity, "setting_home_tab_mode", 0) == 2) {
                list.add(activity.getString(R.string.express_tab_super_detailed_1));
                list.add(activity.getString(R.string.express_tab_super_detailed_2));
                list.add(activity.getString(R.string.express_tab_super_detailed_3));
                list.add(activity.getString(R.string.express_tab_super_detailed_4));
                list.add(activity.getString(R.string.express_tab_super_detailed_5));
                list.add(activity.getString(R.string.express_tab_super_detailed_6));
            } else if (UserBaseUtils.getVipConfig(activity, "setting_home_tab_mode", 0) == 1) {
                list.add(activity.getString(R.string.express_tab_detailed_1));
                list.add(activity.getString(R.string.express_tab_detailed_2));
                list.add(activity.getString(R.string.express_tab_detailed_3));
                list.add(activity.getString(R.string.express_tab_detailed_4));
                list.add(activity.getString(R.string.express_tab_detailed_5));
            } else {
                list.add(activity.getString(R.string.express_tab_1));
                list.add(activity.getString(R.string.express_tab_2));
                list.add(activity.getString(R.string.express_tab_3));
                list.add(activity.getString(R.string.express_tab_4));
            }
        }

        return list;
    }

    /**
     * Opens only the first sheet and needs both the express number and company headers in row 0;
     * otherwise 0. Row 0 is the title, so the last row index equals the number of data rows.
     */
    public static int xlsxRowCount(String excelPath) {
        // Try-with-resources closes both the stream and the workbook. An IOException while opening
        // or parsing lands in the empty catch, and the method returns 0.
        try (FileInputStream inputStream = new FileInputStream(excelPath);
             XSSFWorkbook xssfWorkbook = new XSSFWorkbook(inputStream)) {
            XSSFSheet sheet = xssfWorkbook.getSheetAt(0);
            int expressNoIndex = -1;
            int shipperNameIndex = -1;
            XSSFRow titleRow = sheet.getRow(0);
            // getLastCellNum is one past the last cell index, so the loop covers every header
            // cell, and a missing row 0 skips it entirely. Gaps in the header row become blank
            // cells that read as "". If a header appears twice, the later column wins because its
            // index overwrites the earlier one.
            for (int i = 0; titleRow != null && i < titleRow.getLastCellNum(); i++) {
                XSSFCell cell = titleRow.getCell(i, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK);
                String title = cell.getStringCellValue();
                if (TextUtils.equals(title, "快递单号")) {
                    expressNoIndex = i;
                }
                if (TextUtils.equals(title, "快递公司")) {
                    shipperNameIndex = i;
                }
            }
            // Both required headers must be found even though only a count is returned, so a sheet
            // that xlsxRead would reject also counts as 0.
            if (expressNoIndex > -1 && shipperNameIndex > -1) {
                // The last row index is returned as is, so rows with nothing in them still count,
                // although xlsxRead gives them no entry.
                if (sheet.getLastRowNum() > 0) {
                    return sheet.getLastRowNum();
                }
            }
        } catch (IOException e) {
        }

        return 0;
    }

    /**
     * Reads the first sheet into one entry per present data row, in sheet order. A missing
     * required header, a sheet with only a title row, or an IOException gives an empty list. The
     * company list is loaded inside the try, after the workbook has opened.
     */
    public static List<Express> xlsxRead(Context context, String excelPath) {
        List<Express> expresses = new ArrayList<>();

        try (FileInputStream inputStream = new FileInputStream(excelPath);
             XSSFWorkbook xssfWorkbook = new XSSFWorkbook(inputStream)) {
            List<Company> companyList = GsonUtils.fromJsonArray(FileUtils.readAssetsFile(context, "company_list.json"), Company.class);
            XSSFSheet sheet = xssfWorkbook.getSheetAt(0);
            int expressNoIndex = -1;
            int shipperNameIndex = -1;
            int phone4CodeIndex = -1;
            int remarkIndex = -1;
            int remarkImageIndex = -1;
            XSSFRow titleRow = sheet.getRow(0);
            // Uses the same header scan as xlsxRowCount, extended to the phone-last-four, remark
            // and remark-image columns. Unknown headers are ignored and column order does not
            // matter.
            for (int i = 0; titleRow != null && i < titleRow.getLastCellNum(); i++) {
                XSSFCell cell = titleRow.getCell(i, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK);
                String title = cell.getStringCellValue();
                if (TextUtils.equals(title, "快递单号")) {
                    expressNoIndex = i;
                }
                if (TextUtils.equals(title, "快递公司")) {
                    shipperNameIndex = i;
                }
                if (TextUtils.equals(title, "手机后四位")) {
                    phone4CodeIndex = i;
                }
                if (TextUtils.equals(title, "备注信息")) {
                    remarkIndex = i;
                }
                if (TextUtils.equals(title, "备注图片")) {
                    remarkImageIndex = i;
                }
            }
            if (expressNoIndex > -1 && shipperNameIndex > -1) {
                if (sheet.getLastRowNum() > 0) {
                    // row 0 is the title row, data rows run up to and including the last row index
                    for (int i = 1, last = sheet.getLastRowNum(); i <= last; i++) {
                        XSSFRow dataRow = sheet.getRow(i);
                        // A blank row has no row in the sheet and gives no entry.
                        if (dataRow == null) {
                            continue;
                        }
                        Express express = new Express();
                        // Cells are read as text (see cellText).
                        express.setExpressNo(cellText(dataRow, expressNoIndex));
                        String shipperName = cellText(dataRow, shipperNameIndex);
                        // Match order per company: exact short name, exact full name, then a full
                        // name that contains the cell text, so an abbreviated cell such as part of
                        // the full name still finds a company. The first company in list order
                        // that passes any test wins; with no match, or a blank cell, the entry
                        // has no company or shipper code.
                        for (int ci = 0; ci < companyList.size(); ci++) {
                            Company company = companyList.get(ci);
                            if (TextUtils.equals(company.getSubname(), shipperName) && !TextUtils.isEmpty(company.getSubname())) {
                                express.setShipperCode(company.getShipperCode());
                                express.setCompany(company);
                                break;
                            } else if (TextUtils.equals(company.getName(), shipperName) && !TextUtils.isEmpty(company.getName())) {
                                express.setShipperCode(company.getShipperCode());
                                express.setCompany(company);
                                break;
                            } else if (!TextUtils.isEmpty(shipperName) && company.getName().contains(shipperName) && !TextUtils.isEmpty(company.getName())) {
                                express.setShipperCode(company.getShipperCode());
                                express.setCompany(company);
                                break;
                            }
                        }
                        // Optional columns whose header was not found keep index -1 and are
                        // skipped, so those fields stay unset on the entry.
                        if (phone4CodeIndex > -1) {
                            express.setPhone4Code(cellText(dataRow, phone4CodeIndex));
                        }
                        if (remarkIndex > -1) {
                            express.setRemark(cellText(dataRow, remarkIndex));
                        }
                        if (remarkImageIndex > -1) {
                            express.setRemarkImage(cellText(dataRow, remarkImageIndex));
                        }

                        expresses.add(express);
                    }
                }
            }
        } catch (IOException e) {
        }

        return expresses;
    }

    /**
     * A data cell's text: a number typed into the sheet reads as Excel shows it in text, e.g.
     * 731234567890, and a missing cell as empty text.
     */
    private static String cellText(XSSFRow row, int index) {
        XSSFCell cell = row.getCell(index, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK);
        // Only numeric cells are converted. NumberToTextConverter gives the digits as Excel shows
        // them, where String.valueOf would turn 731234567890 into "7.3123456789E11".
        return cell.getCellType() == CellType.NUMERIC ? NumberToTextConverter.toText(cell.getNumericCellValue()) : cell.getStringCellValue();
    }

    /**
     * Strips quotes, then counts matches with the pattern that txtRead uses through
     * matcherExpressList, so for the same file the count equals the size of txtRead's list. Null
     * or empty content gives 0.
     */
    public static int txtRowCount(Context context, String fileName) {
        String content = FileUtils.readTextFile(context, new File(fileName));
        if (!TextUtils.isEmpty(content)) {
            return ExpressUtils.matcherExpressNoList(content.replace("\"", "")).size();
        }
        return 0;
    }

    /**
     * Returns the list built by matcherExpressList, so remarks and company matches follow that
     * method's rules. Null or empty file content gives a new empty list.
     */
    public static List<Express> txtRead(Context context, String fileName) {
        List<Express> expresses = new ArrayList<>();
        String content = FileUtils.readTextFile(context, new File(fileName));
        if (!TextUtils.isEmpty(content)) {
            return ExpressUtils.matcherExpressList(context, content.replace("\"", ""));
        }
        return expresses;
    }
}
