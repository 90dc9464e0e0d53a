package cn.drabevex.kuaidi.util;

import android.content.Context;
import android.text.TextUtils;

import cn.drabevex.android.user.UserBaseUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.file.FileUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.kuaidi.ui.express.Express;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Local store of queried waybills, one JSON array in the app's files folder, newest first and one
 * entry per express number plus shipper code. While no one is signed in, the keys of the store are
 * kept in SP_EXPRESS_NO_CODE_LIST, so that the home list uploads them after sign-in.
 */
public class ExpressLocalFileCacheUtils {

    private static File file(Context context) {
        return new File(context.getFilesDir(), "express_local_cache.json");
    }

    private static List<Express> read(Context context) {
        File file = file(context);
        List<Express> list = file.exists() ? GsonUtils.fromJsonArray(FileUtils.readTextFile(context, file), Express.class) : null;
        return list != null ? list : new ArrayList<Express>();
    }

    private static void write(Context context, List<Express> list, String content) throws IOException {
        File file = file(context);
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            writer.write(content);
        }
        if (UserBaseUtils.getCurUser(context, false) == null) {
            StringBuilder keys = new StringBuilder();
            for (Express express : list) {
                keys.append(express.getExpressNo()).append(',').append(express.getShipperCode()).append(';');
            }
            PreferencesUtils.set(context, "SP_EXPRESS_NO_CODE_LIST", keys.toString());
        }
    }

    private static void write(Context context, List<Express> list) throws IOException {
        write(context, list, GsonUtils.toJson(list));
    }

    private static boolean matches(Express express, String expressNo, String shipperCode) {
        return TextUtils.equals(express.getExpressNo(), ExpressUtils.blankSpaceReplace(expressNo))
                && (TextUtils.isEmpty(shipperCode) || TextUtils.equals(express.getShipperCode(), shipperCode));
    }

    /**
     * Replaces the entry with the same number and shipper code in place, or puts a new one first.
     */
    public static synchronized void expressAdd(Context context, Express express) throws IOException {
        List<Express> list = read(context);
        for (int i = 0; i < list.size(); i++) {
            if (matches(list.get(i), express.getExpressNo(), express.getShipperCode())) {
                list.set(i, express);
                write(context, list);
                return;
            }
        }
        list.add(0, express);
        write(context, list);
    }

    public static synchronized void expressDel(Context context, Express express) throws IOException {
        List<Express> expressList = new ArrayList<>();
        expressList.add(express);
        expressBatchDel(context, expressList);
    }

    public static synchronized void expressBatchDel(Context context, List<Express> expressList) throws IOException {
        List<Express> list = read(context);
        for (Iterator<Express> it = list.iterator(); it.hasNext(); ) {
            Express cached = it.next();
            for (Express express : expressList) {
                if (matches(cached, express.getExpressNo(), express.getShipperCode())) {
                    it.remove();
                    break;
                }
            }
        }
        write(context, list);
    }

    public static synchronized void expressClear(Context context) throws IOException {
        write(context, new ArrayList<Express>(), "[]");
    }

    /**
     * The cached waybill with this number, and this shipper code when one is given; null if none.
     */
    public static synchronized Express expressInfo(Context context, String expressNo, String shipperCode) {
        for (Express express : read(context)) {
            if (matches(express, expressNo, shipperCode)) {
                return express;
            }
        }
        return null;
    }

    /**
     * The cached waybills of one carrier (all when shipperCode is empty) by home tab type: "1" all,
     * "2" not yet signed (state below 300), "3" signed (300 to 399, or 406), "4" problem (other
     * states from 400).
     */
    public static synchronized Map<String, ArrayList<Express>> expressList(Context context, String shipperCode) {
        Map<String, ArrayList<Express>> map = new TreeMap<>();
        for (String type : new String[]{"1", "2", "3", "4"}) {
            map.put(type, new ArrayList<Express>());
        }
        for (Express express : read(context)) {
            if (!TextUtils.isEmpty(shipperCode) && !TextUtils.equals(express.getShipperCode(), shipperCode)) {
                continue;
            }
            int state = express.getState();
            map.get("1").add(express);
            map.get(state < 300 ? "2" : (state < 400 || state == 406) ? "3" : "4").add(express);
        }
        return map;
    }

    /**
     * Writes text to a temporary file in the cache folder, for screens that take a file path.
     */
    public static String tempToFileAndReturnPath(Context context, String text) {
        File file = new File(context.getCacheDir(), "express_temp.txt");
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            writer.write(text);
        } catch (IOException e) {
            return "";
        }
        return file.getAbsolutePath();
    }
}
