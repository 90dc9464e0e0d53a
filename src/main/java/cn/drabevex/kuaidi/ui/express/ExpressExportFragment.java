/*
 * Lets a user export their tracked parcels to a plain text file or an Excel workbook.
 * onViewCreated builds label and value lists for the state and day filters, sets their defaults,
 * and sets a timestamped target path in the public Documents folder. Clicks update the filters,
 * the company filter comes back through onActivityResult, and setExportMode switches the format
 * and the file extension. The export button pages through the server list 200 records at a time on
 * an RxJava io thread. It writes a temp file in the cache, copies it to the target path, and
 * reports the result on the main thread.
 */
package cn.drabevex.kuaidi.ui.express;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Layout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import cn.drabevex.adplus.AdPlus;
import cn.drabevex.adplus.AdPlusUtils;
import cn.drabevex.android.user.UserBaseUtils;
import cn.drabevex.easyandroid.EasyFragment;
import cn.drabevex.easyandroid.EasyPreferences;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.dialog.LoadingDialogFragment;
import cn.drabevex.easyandroid.eventbus.bean.EasyBaseEvent;
import cn.drabevex.easyandroid.eventbus.bean.EasyListEvent;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.character.Spanny;
import cn.drabevex.easyandroid.util.file.CacheUtils;
import cn.drabevex.easyandroid.util.file.FileUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.util.system.ClipboardUtils;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;
import cn.drabevex.kuaidi.R;
import cn.drabevex.kuaidi.ui.company.Company;
import cn.drabevex.kuaidi.ui.company.CompanyListActivity;
import cn.drabevex.kuaidi.util.ExpressUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.format.DateTimeFormatter;

/**
 * All filter fields and the export path are shared state: click handlers and onActivityResult
 * write them on the main thread, and the export pipeline reads them later on an io thread when it
 * builds each request.
 */
public class ExpressExportFragment extends EasyFragment implements View.OnClickListener {
    /**
     * Value sent as the "type" request parameter, taken from typeValueList at the same index as
     * the label picked from typeList.
     */
    private String type;
    /**
     * Display labels for the state picker, index-aligned with typeValueList, so both lists must
     * keep the same order and length.
     */
    private List<CharSequence> typeList;
    private List<String> typeValueList;
    /**
     * Sent as "shipperCode"; empty until a company is picked, and reset to empty when the company
     * screen returns without a company.
     */
    private String shipperCode;
    /**
     * Value sent as "dayType", chosen by index from dayTypeValueList to match the label picked
     * from dayTypeList.
     */
    private String dayType;
    private List<CharSequence> dayTypeList;
    private List<String> dayTypeValueList;
    /**
     * Holds the record limit as text; the export parses it as an int and divides it by the page
     * size of 200.
     */
    private TextView countEdit;
    private TextView exportFileTextView;
    /**
     * Directory and file name are kept apart so that setExportMode can swap only the name; the
     * full target path is always dir + separator + name.
     */
    private String exportFileDir;
    private String exportFileName;
    /**
     * Either "txt" or "excel"; the export pipeline checks only for "txt", so any other value takes
     * the workbook branch.
     */
    private String exportMode;

    public ExpressExportFragment() {
        // Stores "showTitleBar" = "1" through the base class put, the same key onViewCreated later
        // reads from getArguments with "1" as the default.
        put("showTitleBar", "1");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        return inflater.inflate(R.layout.express_export_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle args) {
        super.onViewCreated(view, args);
        countEdit = ViewFindUtils.findView(view, R.id.express_export_count);
        exportFileTextView = ViewFindUtils.findView(view, R.id.express_export_path);
        // The simple break strategy is applied only on Android Q and later, for the long path text
        // in this view.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            exportFileTextView.setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE);
        }

        // The title bar is shown only when the argument equals "1"; any other value hides it.
        String showTitleBar = BundleUtils.getExtra(getArguments(), "showTitleBar", "1");
        TitleBar titleBar = ViewFindUtils.findView(view, R.id.titlebar);
        titleBar.setTitle(R.string.express_export_title);
        titleBar.setLeftAction(new TitleBar.BackAction(activity));
        titleBar.setVisible(TextUtils.equals(showTitleBar, "1"));

        ViewFindUtils.setOnClickListener(view, R.id.express_export_state, this);
        ViewFindUtils.setOnClickListener(view, R.id.express_export_company, this);
        ViewFindUtils.setOnClickListener(view, R.id.express_export_day_type, this);
        ViewFindUtils.setOnClickListener(view, R.id.express_export_count, this);
        ViewFindUtils.setOnClickListener(view, R.id.express_export_on_pc, this);
        ViewFindUtils.setOnClickListener(view, R.id.express_export_button, this);

        // The seven day labels and the seven day values are added in matching order, so a picker
        // position indexes both lists.
        dayTypeList = new ArrayList<>();
        dayTypeList.add(getString(R.string.express_export_day_type_0));
        dayTypeList.add(getString(R.string.express_export_day_type_1));
        dayTypeList.add(getString(R.string.express_export_day_type_2));
        dayTypeList.add(getString(R.string.express_export_day_type_3));
        dayTypeList.add(getString(R.string.express_export_day_type_4));
        dayTypeList.add(getString(R.string.express_export_day_type_5));
        dayTypeList.add(getString(R.string.express_export_day_type_6));
        dayTypeValueList = new ArrayList<>();
        dayTypeValueList.add(getString(R.string.express_export_day_type_value_0));
        dayTypeValueList.add(getString(R.string.express_export_day_type_value_1));
        dayTypeValueList.add(getString(R.string.express_export_day_type_value_2));
        dayTypeValueList.add(getString(R.string.express_export_day_type_value_3));
        dayTypeValueList.add(getString(R.string.express_export_day_type_value_4));
        dayTypeValueList.add(getString(R.string.express_export_day_type_value_5));
        dayTypeValueList.add(getString(R.string.express_export_day_type_value_6));

        // typeList comes from the shared tab helper; the branches below fill typeValueList to line
        // up with it by index, and which value set is used depends on the "setting_home_tab_mode"
        // config (2, 1, or anything else).
        typeList = ExpressUtils.expressTabList(activity, null);
        typeValueList = new ArrayList<>();
        if(UserBaseUtils.getVipConfig(activity, "setting_home_tab_mode", 0) == 2) {
            typeValueList.add("5");
            typeValueList.add("100");
            typeValueList.add("200");
            typeValueList.add("202");
            typeValueList.add("3");
            typeValueList.add("4");
        } else if(UserBaseUtils.getVipConfig(activity, "setting_home_tab_mode", 0) == 1) {
            typeValueList.add("2");
            typeValueList.add("200");
            typeValueList.add("202");
            typeValueList.add("3");
            typeValueList.add("4");
        } else {
            typeValueList.add("1");
            typeValueList.add("2");
            typeValueList.add("3");
            typeValueList.add("4");
        }

        // The first entry of each picker is the default; the company shows the express_tab_1 label
        // with an empty shipperCode, the same reset used in onActivityResult.
        ViewFindUtils.setText(view, R.id.express_export_state, typeList.get(0));
        type = typeValueList.get(0);
        ViewFindUtils.setText(view, R.id.express_export_company, R.string.express_tab_1);
        shipperCode = "";
        ViewFindUtils.setText(view, R.id.express_export_day_type, dayTypeList.get(0));
        dayType = dayTypeValueList.get(0);
        // The default limit is 5000 for VIP users and 200 for others, which gives 25 pages or 1
        // page of 200 at export time.
        ViewFindUtils.setText(view, R.id.express_export_count, "" + (UserBaseUtils.isVip(activity)?5000:200));

        // The first file name always ends in .txt; setExportMode("txt") below then builds a fresh
        // timestamped name with the same extension.
        exportFileDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath();
        exportFileName = "Export_" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + ".txt";
        ViewFindUtils.setText(view, R.id.express_export_path, exportFileDir + File.separator + exportFileName);

        setExportMode("txt");
        ViewFindUtils.setOnClickListener(view, R.id.express_export_mode_txt_layout, this);
        ViewFindUtils.setOnClickListener(view, R.id.express_export_mode_excel_layout, this);
        // The Excel option is hidden when isStoreVerify is true; the click handler makes the
        // matching exception to its user-type check.
        ViewFindUtils.setVisible(view, R.id.express_export_mode_excel_layout, !EasyPreferences.isStoreVerify(activity));

        activity.setNavigationBar(Color.WHITE, null, null);
    }

    /**
     * Changes the radio images and builds a new file name from the current time, using ".txt" for
     * "txt" and ".xlsx" otherwise. For example, switching at 2024-01-02 03:04:05 gives
     * "Export_20240102030405.xlsx", and the path view is updated so it shows the file the export
     * will write.
     */
    public void setExportMode(String mode) {
        if(TextUtils.equals(mode, "txt")) {
            this.exportMode = "txt";
            ViewFindUtils.setImageResource(view, R.id.express_export_mode_txt_image, cn.drabevex.android.R.drawable.ic_radio_checked);
            ViewFindUtils.setImageResource(view, R.id.express_export_mode_excel_image, cn.drabevex.android.R.drawable.ic_radio_normal);

            exportFileName = "Export_" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + ".txt";
            ViewFindUtils.setText(view, R.id.express_export_path, exportFileDir + File.separator + exportFileName);
        } else {
            this.exportMode = "excel";
            ViewFindUtils.setImageResource(view, R.id.express_export_mode_excel_image, cn.drabevex.android.R.drawable.ic_radio_checked);
            ViewFindUtils.setImageResource(view, R.id.express_export_mode_txt_image, cn.drabevex.android.R.drawable.ic_radio_normal);

            exportFileName = "Export_" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + ".xlsx";
            ViewFindUtils.setText(view, R.id.express_export_path, exportFileDir + File.separator + exportFileName);
        }
    }

    @Override
    public void onInitData() {
        // Loads a banner ad into the ad container once the fragment's data is set up.
        new AdPlus().vipGet(true).loadBannerAd(activity, ViewFindUtils.findView(view, R.id.express_export_ad_layout), null);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.express_export_state) {
            // Each dialog position indexes both typeList and typeValueList, so the label shown and
            // the value sent stay in step.
            EasyAlertDialogFragment.newInstance().title(R.string.express_export_state).items(typeList.toArray(new String[typeList.size()])
                    , new EasyAlertDialogFragment.OnClickListener(){
                        @Override
                        public void onClick(EasyAlertDialogFragment dialog, int position) {
                            ViewFindUtils.setText(view, R.id.express_export_state, typeList.get(position));
                            type = typeValueList.get(position);
                        }
                    }).show(activity);
        }

        if(v.getId() == R.id.express_export_company) {
            // The selected company is returned as JSON in the "company" extra, which
            // onActivityResult parses under REQUEST_COMPANY.
            activity.startActivityForResult(new Intent(activity, CompanyListActivity.class).putExtra("showDelete", 1), CompanyListActivity.REQUEST_COMPANY);
        }

        if(v.getId() == R.id.express_export_day_type) {
            EasyAlertDialogFragment.newInstance().title(R.string.express_export_day_type).items(dayTypeList.toArray(new String[dayTypeList.size()])
                    , new EasyAlertDialogFragment.OnClickListener(){
                        @Override
                        public void onClick(EasyAlertDialogFragment dialog, int position) {
                            ViewFindUtils.setText(view, R.id.express_export_day_type, dayTypeList.get(position));
                            dayType = dayTypeValueList.get(position);
                        }
                    }).show(activity);
        }

        if(v.getId() == R.id.express_export_count) {
            // The count view does not open an editor; tapping it shows the free-for-function
            // prompt instead.
            AdPlusUtils.showFreeForFunction(activity);
        }

        if(v.getId() == R.id.express_export_mode_txt_layout) {
            setExportMode("txt");
        }

        if(v.getId() == R.id.express_export_mode_excel_layout) {
            // Users whose type is below 22 get an upgrade dialog when the store-verify flag is
            // off; otherwise the mode switches to Excel. The negative button's listener does
            // nothing, so it only closes the dialog.
            if(UserBaseUtils.getUserType(activity) < 22 && !EasyPreferences.isStoreVerify(activity)) {
                EasyAlertDialogFragment.newInstance().title(cn.drabevex.android.R.string.tips_notice).content(R.string.tips_only_svip)
                        .positiveButton(cn.drabevex.android.R.string.user_vip_buy_now, new EasyAlertDialogFragment.OnClickListener() {
                            @Override
                            public void onClick(EasyAlertDialogFragment dialog, int position) {
                                EasyTypeAction.startAction(activity, "", "class", "cn.drabevex.android.user.UserVipInfoActivity", "cacheOnly=1");
                            }
                        })
                        .negativeButton(cn.drabevex.android.R.string.user_vip_dialog_button2, new EasyAlertDialogFragment.OnClickListener() {
                            @Override
                            public void onClick(EasyAlertDialogFragment dialog, int position) {
                            }
                        })
                        .show(activity);
            } else {
                setExportMode("excel");
            }
        }

        if(v.getId() == R.id.express_export_on_pc) {
            // Copies the batch web address to the clipboard, and the toast appears only when the
            // callback reports result 1 with non-empty text.
            ClipboardUtils.copyToClipboard(activity, "https://appsite.example/express/batch", new ClipboardUtils.ClipboardListener<CharSequence>() {
                @Override
                public void onClipboard(int result, CharSequence text) {
                    if(result == 1 && !TextUtils.isEmpty(text)) {
                        ToastUtils.show(activity, activity.getString(R.string.tool_express_website_copy_success));
                    }
                }
            });
        }

        if(v.getId() == R.id.express_export_button) {
            // The loading dialog stays up until one of the two subscriber callbacks dismisses it.
            LoadingDialogFragment.newInstance().text(cn.drabevex.android.R.string.tips_waiting).show(activity);
            // The count is parsed on the main thread before the pipeline starts; the map body then
            // runs on Schedulers.io(), so the sleeps and the blocking HTTP calls inside it stay
            // off the UI thread.
            Observable.just(Integer.parseInt(countEdit.getText().toString())).<EasyBaseEvent>map(new Function<Integer, EasyBaseEvent>() {
                @Override
                public EasyBaseEvent apply(Integer count) throws Throwable {
                    // path is the public target, and file is a temp file with the same name in the
                    // app cache; the data is written to the cache file and copied to path only at
                    // the end.
                    File path = new File(exportFileDir + File.separator + exportFileName);
                    File file = new File(CacheUtils.getCacheTmpDir(activity) + File.separator + exportFileName);
                    FileUtils.mkDirs(activity, file.getParentFile());
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    // Emptying the temp file here matters because the txt branch opens it in
                    // append mode, so old content with the same name would otherwise stay at the
                    // front.
                    FileUtils.writeTextFile(activity, "", file);

                    if(TextUtils.equals(exportMode, "txt")) {
                        // All lines are kept in memory in spanny and written to the file in one go
                        // after the page loop.
                        Spanny spanny = new Spanny();
                        FileWriter fileWriter = new FileWriter(file, true);
                        // Integer division sets the number of 200-record pages: 5000 gives 25
                        // pages, 450 gives 2 pages (the last 50 are never requested), and anything
                        // under 200 gives 0, so an empty file is exported.
                        int pageCount = count / 200;
                        for (int i = 1; i <= pageCount; i++) {
                            // Each page request waits first, 50 ms for VIP users and 100 ms for
                            // others, which spaces out requests to the list endpoint.
                            Thread.sleep(UserBaseUtils.isVip(activity) ? 50 : 100);

                            ArrayMap<String, String> params = new ArrayMap<>();
                            params.put("shipperCode", "" + shipperCode);
                            params.put("dayType", "" + dayType);
                            params.put("type", "" + type);
                            params.put("count", "200");
                            params.put("page", "" + i);
                            // Runs the request synchronously on the io thread with cacheTime 0, so
                            // each page is fetched fresh.
                            EasyListEvent<Express> listEvent = EasyHttp.post(activity)
                                    .url("/api/express/userExpressList")
                                    .params(params)
                                    .cacheTime(0)
                                    .encrypt(false)
                                    .executeToEasyList(Express.class);
                            // Each record becomes one line of fields separated by two tabs. The
                            // first transport entry adds its time and content, and without
                            // transports two empty fields keep the column count the same.
                            if (listEvent.code == 0 && listEvent.list != null && listEvent.list.size() > 0) {
                                // An exception while building lines is caught, so the rest of that
                                // page is dropped but the loop still goes on to the end and break
                                // checks.
                                try {
                                    for (int li = 0; li < listEvent.list.size(); li++) {
                                        Express express = listEvent.list.get(li);
                                        Spanny newLine = new Spanny();
                                        newLine.append(express.getExpressNo()).append("\t\t");
                                        newLine.append(express.getCompany() != null ? express.getCompany().getName() : "").append("\t\t");
                                        newLine.append(express.getPhone4Code()).append("\t\t");
                                        newLine.append(express.getRemark()).append("\t\t");
                                        newLine.append(express.getRemarkImage()).append("\t\t");
                                        newLine.append(express.getStateDesc()).append("\t\t");
                                        newLine.append(express.getDayHourDesc()).append("\t\t");
                                        if (express.getTransports() != null && express.getTransports().size() > 0) {
                                            newLine.append(express.getTransports().get(0).getTime()).append("\t\t");
                                            newLine.append(express.getTransports().get(0).getContent()).append("\t\t");
                                        } else {
                                            newLine.append("").append("\t\t");
                                            newLine.append("").append("\t\t");
                                        }
                                        spanny.append(newLine).append("\n");
                                    }
                                } catch (Exception e) {
                                }
                            }

                            // A non-zero code stops the export: the writer is closed and the
                            // server message is thrown, which sends control to the error consumer
                            // and its failure toast.
                            if (listEvent.code != 0) {
                                fileWriter.close();
                                throw new Exception(listEvent.message);
                            }

                            // A page with no list or fewer than 200 records is taken as the last
                            // one, so the loop can stop before pageCount.
                            if (listEvent.code == 0 && (listEvent.list == null || listEvent.list.size() < 200)) {
                                break;
                            }
                        }
                        fileWriter.write(spanny.toString());
                        fileWriter.flush();
                        fileWriter.close();

                        // The copy runs only after the writer is closed, so the target gets the
                        // complete text.
                        FileUtils.copyFile(file, path);
                    } else {
                        // The workbook is built entirely in memory and written to the temp file
                        // only after all pages are fetched.
                        XSSFWorkbook wb = new XSSFWorkbook();
                        Sheet sheet = wb.createSheet("快递导出");
                        // POI column widths are in 1/256 of a character, so 20*256 makes a column
                        // about 20 characters wide.
                        sheet.setColumnWidth(0, 20*256);
                        sheet.setColumnWidth(1, 15*256);
                        sheet.setColumnWidth(2, 15*256);
                        sheet.setColumnWidth(3, 15*256);
                        sheet.setColumnWidth(4, 15*256);
                        sheet.setColumnWidth(5, 20*256);
                        sheet.setColumnWidth(6, 15*256);
                        sheet.setColumnWidth(7, 15*256);
                        // Row 0 holds the eight header labels, in the same order as the data cells
                        // written below.
                        Row row = sheet.createRow(0);
                        row.createCell(0).setCellValue("快递单号");
                        row.createCell(1).setCellValue("快递公司");
                        row.createCell(2).setCellValue("手机后四位");
                        row.createCell(3).setCellValue("备注信息");
                        row.createCell(4).setCellValue("备注图片");
                        row.createCell(5).setCellValue("状态");
                        row.createCell(6).setCellValue("耗时");
                        row.createCell(7).setCellValue("物流");
                        // Opening the stream truncates the temp file, so this branch does not
                        // depend on the earlier empty-text write.
                        OutputStream out = new FileOutputStream(file);

                        // ridx is the last row written; it starts at the header row 0 and is
                        // increased before each record, so the first data row is 1 and rows
                        // continue across pages without gaps.
                        int ridx = 0;
                        int pageCount = count / 200;
                        for (int i = 1; i <= pageCount; i++) {
                            Thread.sleep(UserBaseUtils.isVip(activity) ? 50 : 100);

                            ArrayMap<String, String> params = new ArrayMap<>();
                            params.put("shipperCode", "" + shipperCode);
                            params.put("dayType", "" + dayType);
                            params.put("type", "" + type);
                            params.put("count", "200");
                            params.put("page", "" + i);
                            EasyListEvent<Express> listEvent = EasyHttp.post(activity)
                                    .url("/api/express/userExpressList")
                                    .params(params)
                                    .cacheTime(0)
                                    .encrypt(false)
                                    .executeToEasyList(Express.class);
                            if (listEvent.code == 0 && listEvent.list != null && listEvent.list.size() > 0) {
                                try {
                                    for (int li = 0; li < listEvent.list.size(); li++) {
                                        Express express = listEvent.list.get(li);
                                        ridx ++;
                                        Row dataRow = sheet.createRow(ridx);
                                        dataRow.createCell(0).setCellValue(express.getExpressNo());
                                        dataRow.createCell(1).setCellValue(express.getCompany() != null ? express.getCompany().getName() : "");
                                        dataRow.createCell(2).setCellValue(express.getPhone4Code());
                                        dataRow.createCell(3).setCellValue(express.getRemark());
                                        dataRow.createCell(4).setCellValue(express.getRemarkImage());
                                        // The state cell shows just stateDesc when it equals
                                        // stateDescEx, and otherwise "stateDesc(stateDescEx)", for
                                        // example "A(B)".
                                        if(TextUtils.equals(express.getStateDesc(), express.getStateDescEx())) {
                                            dataRow.createCell(5).setCellValue(express.getStateDesc());
                                        } else {
                                            dataRow.createCell(5).setCellValue(express.getStateDesc() + "(" + express.getStateDescEx() + ")");
                                        }
                                        // The duration and the "time | content" of the first
                                        // transport are written only when transports exist;
                                        // otherwise a fixed zero-duration text and an empty cell
                                        // are used. The text export writes dayHourDesc in both
                                        // cases.
                                        if (express.getTransports() != null && express.getTransports().size() > 0) {
                                            dataRow.createCell(6).setCellValue(express.getDayHourDesc());
                                            dataRow.createCell(7).setCellValue(express.getTransports().get(0).getTime() + " | " + express.getTransports().get(0).getContent());
                                        } else {
                                            dataRow.createCell(6).setCellValue("0天0时0分");
                                            dataRow.createCell(7).setCellValue("");
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }

                            // As in the text branch, a non-zero code closes the stream and throws
                            // the server message, so the failure toast is shown.
                            if (listEvent.code != 0) {
                                out.close();
                                throw new Exception(listEvent.message);
                            }

                            // Fewer than 200 records, or no list, ends paging early.
                            if (listEvent.code == 0 && (listEvent.list == null || listEvent.list.size() < 200)) {
                                break;
                            }
                        }
                        // wb.write sends the whole in-memory workbook to the temp file; it is
                        // flushed and closed before the copy to the public path.
                        wb.write(out);
                        out.flush();
                        out.close();
                        FileUtils.copyFile(file, path);
                    }

                    // Reaching this point always gives code 0; every failure leaves the map by
                    // throwing.
                    return new EasyBaseEvent(0, "");
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<EasyBaseEvent>() {
                        @Override
                        public void accept(EasyBaseEvent event) throws Throwable {
                            // Runs on the main thread because of observeOn; the loading dialog
                            // closes before any result dialog opens.
                            LoadingDialogFragment.dismissCurrent(activity);

                            if (event.code == 0) {
                                // 通知图库更新
                                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(exportFileDir + File.separator + exportFileName))));

                                // The file is rebuilt from exportFileDir and exportFileName as
                                // they are at completion time, the same fields the export used to
                                // pick its target.
                                File file = new File(exportFileDir + File.separator + exportFileName);
                                Intent intent = FileUtils.getFileIntent(activity, file);
                                // The open button is offered only when some activity can handle
                                // the file's intent; otherwise a plain notice with a single
                                // acknowledge button is shown.
                                if (ActivityUtils.hasIntentActivity(activity, intent)) {
                                    EasyAlertDialogFragment.newInstance().title(cn.drabevex.android.R.string.dialog_notice)
                                            .message(R.string.express_export_success)
                                            .positiveButton(R.string.express_export_open, new EasyAlertDialogFragment.OnClickListener() {
                                                @Override
                                                public void onClick(EasyAlertDialogFragment dialog, int position) {
                                                    activity.startActivity(intent);
                                                }
                                            })
                                            .negativeButton(cn.drabevex.android.R.string.dialog_cancel, null).show(activity);

                                } else {
                                    EasyAlertDialogFragment.newInstance().title(cn.drabevex.android.R.string.dialog_notice)
                                            .message(R.string.express_export_success)
                                            .positiveButton(cn.drabevex.android.R.string.dialog_know, null).show(activity);
                                }
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Throwable {
                            // Every failure ends here, including a non-zero server code, an I/O
                            // error, or an interrupted sleep: it is logged, the dialog is closed,
                            // and a generic failure toast is shown.
                            LogUtils.e(throwable, throwable.getMessage());
                            LoadingDialogFragment.dismissCurrent(activity);

                            ToastUtils.show(activity, R.string.express_export_fail);
                        }
                    });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the activity is already destroyed the result goes only to the base class, and no
        // views or fields are touched.
        if(ActivityUtils.isDestroyed(activity)) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        // Only a successful REQUEST_COMPANY result changes the filter; other request codes and
        // cancelled results leave the company unchanged.
        if(!ActivityUtils.isDestroyed(activity) && requestCode == CompanyListActivity.REQUEST_COMPANY && resultCode == Activity.RESULT_OK) {
            // A result with a non-empty "company" JSON that parses to a Company sets the label and
            // shipperCode. An empty string or a null parse leaves them unchanged, while a result
            // with no extra at all resets to the default label and an empty shipperCode.
            if(data != null && data.hasExtra("company")) {
                String companyJson = data.getStringExtra("company");
                if(!TextUtils.isEmpty(companyJson)) {
                    Company company = GsonUtils.fromJson(companyJson, Company.class);
                    if(company != null) {
                        ViewFindUtils.setText(view, R.id.express_export_company, company.getName());
                        shipperCode = company.getShipperCode();
                    }
                }
            } else {
                ViewFindUtils.setText(view, R.id.express_export_company, R.string.express_tab_1);
                shipperCode = "";
            }
        }
    }
}
