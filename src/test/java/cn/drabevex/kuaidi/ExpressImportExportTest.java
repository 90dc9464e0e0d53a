/*
 * Tests file import into the identify screen, export of the user's list, and the rules for reading
 * text files and spreadsheets. Both import buttons and Excel export first show the tips_only_svip
 * dialog, or start AdPlusActivity, until paid is called. After payment, the import test returns a
 * file URI for ACTION_OPEN_DOCUMENT, taps import and waits for the identify rows. The export test
 * uploads two waybills, filters by one company, and checks the text file and then the workbook
 * written to the path the screen shows. The last test calls ExpressUtils.txtRead, xlsxRead and
 * xlsxRowCount directly, on workbooks built by the xlsx helper.
 */
package cn.drabevex.kuaidi;

import static cn.drabevex.kuaidi.ExpressBatchTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.adplus.AdPlusActivity;
import cn.drabevex.easyandroid.eventbus.bean.EasyBaseEvent;
import cn.drabevex.easyandroid.util.file.FileUtils;
import cn.drabevex.kuaidi.ui.express.Express;
import cn.drabevex.kuaidi.ui.express.ExpressExportActivity;
import cn.drabevex.kuaidi.ui.express.ExpressHttpClient;
import cn.drabevex.kuaidi.ui.express.ExpressIdentifyActivity;
import cn.drabevex.kuaidi.ui.express.ExpressImportActivity;
import cn.drabevex.kuaidi.util.ExpressUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ExpressImportExportTest extends AppTestBase {
    @Test
    public void txtAndXlsxFilesReachIdentifyBehindTheGate() throws Exception {
        signIn("import10");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.express_home_import_export).performClick();
        Activity screen = Robolectric.buildActivity(ExpressImportActivity.class, next(main, ExpressImportActivity.class)).setup().get();
        // Before payment, the txt button starts AdPlusActivity and the xlsx button shows the gate
        // dialog.
        screen.findViewById(R.id.express_import_file_txt).performClick();
        next(screen, AdPlusActivity.class);
        screen.findViewById(R.id.express_import_file_xlsx).performClick();
        assertGate();
        paid("import10");

        File txt = new File(context.getCacheDir(), "numbers.txt");
        // The quoted first number is followed by a tab and a carrier word, which leaves it with no
        // remark row; "门卫" stays as the remark of the second line.
        FileUtils.writeTextFile(context, "\"SF1234567890123\"\t迅丰\nYT1234567890123 门卫\n", txt);
        // A title row and then two data rows; the empty remark in the last row gives no remark
        // line in the expected rows.
        String[][] sheet = {{"快递单号", "快递公司", "备注信息"}, {"KY1234567890", "凯越", "仓库"}, {"731234567890", "中运快递", ""}};
        File xlsx = xlsx(sheet);
        String[] expected = {"Xunfeng SF1234567890123\nYuantong YT1234567890123\n门卫\n", "Kaiyue KY1234567890\n仓库\nZhongyun 731234567890\n"};
        int[] buttons = {R.id.express_import_file_txt, R.id.express_import_file_xlsx};
        File[] files = {txt, xlsx};
        for (int i = 0; i < 2; i++) {
            screen.findViewById(buttons[i]).performClick();
            // Each file button starts the document picker; its result gives back a plain file URI.
            Intent picker = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
            shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(files[i])));
            screen.findViewById(R.id.express_import_button).performClick();
            Activity identify = Robolectric.buildActivity(ExpressIdentifyActivity.class, next(screen, ExpressIdentifyActivity.class)).setup().get();
            RecyclerView list = identify.findViewById(cn.drabevex.android.R.id.swipe_target);
            // The index is copied into an effectively final local so that the lambda can use it.
            int at = i;
            waitFor(() -> ExpressIdentifyTest.rows(list).equals(expected[at]));
        }
    }

    @Test
    public void listIsWrittenAsTxtAndBehindTheGateAsXlsx() throws Exception {
        signIn("export11");
        List<Express> seed = new ArrayList<>();
        // Two waybills whose remarks are "r" plus the first two characters: "rSF" and "rYT".
        for (String no : new String[]{"SF1234567890123", "YT1234567890123"}) {
            Express express = new Express();
            express.setExpressNo(no);
            express.setRemark("r" + no.substring(0, 2));
            seed.add(express);
        }
        EasyBaseEvent[] uploaded = new EasyBaseEvent[1];
        ExpressHttpClient.userExpressUpload(context, seed, event -> uploaded[0] = event);
        waitFor(() -> uploaded[0] != null);

        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tab bar is taken by position: the second child of the first child of the content
        // view, with the export button reached through its third tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        tabs.getChildAt(2).performClick();
        main.findViewById(R.id.user_mine_export).performClick();
        Activity export = Robolectric.buildActivity(ExpressExportActivity.class, next(main, ExpressExportActivity.class)).setup().get();
        export.findViewById(R.id.express_export_company).performClick();
        // Choosing the company with code SF filters the export, so only one of the two uploaded
        // waybills is written.
        shadowOf(export).receiveResult(shadowOf(export).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("company", "{\"shipperCode\":\"SF\",\"name\":\"迅丰速运\"}"));
        String txt = exported(export);
        // The text line holds the number, the company name and the remark, separated by tabs with
        // empty fields between them.
        assertTrue(txt, txt.startsWith("SF1234567890123\t\t迅丰速运\t\t\t\trSF\t\t"));
        assertEquals(1, txt.split("\n").length);

        // Before payment, choosing Excel mode shows the gate; after paid, the same tap selects it.
        export.findViewById(R.id.express_export_mode_excel_layout).performClick();
        assertGate();
        paid("export11");
        export.findViewById(R.id.express_export_mode_excel_layout).performClick();
        try (XSSFWorkbook book = new XSSFWorkbook(new FileInputStream(exportedFile(export)))) {
            Sheet sheet = book.getSheetAt(0);
            // getLastRowNum is zero-based, so 1 means the title row plus one data row.
            assertEquals(1, sheet.getLastRowNum());
            // Cells 0, 1 and 3 hold the number, company and remark titles; cell 2 is not checked.
            assertEquals("快递单号 快递公司 备注信息", sheet.getRow(0).getCell(0) + " " + sheet.getRow(0).getCell(1) + " " + sheet.getRow(0).getCell(3));
            assertEquals("SF1234567890123 迅丰速运 rSF", sheet.getRow(1).getCell(0) + " " + sheet.getRow(1).getCell(1) + " " + sheet.getRow(1).getCell(3));
        }
    }

    @Test
    public void txtReadAndXlsxReadRules() throws Exception {
        File txt = new File(context.getCacheDir(), "rules.txt");
        // The line with the quoted number and quoted carrier is read; the "12345" line gives no
        // waybill, so the list has one entry.
        FileUtils.writeTextFile(context, "\"JD0012345678901\"\t\"京达物流\"\n12345 短号\n", txt);
        List<Express> fromTxt = ExpressUtils.txtRead(context, txt.getPath());
        assertEquals(1, fromTxt.size());
        assertEquals("JD", fromTxt.get(0).getShipperCode());
        assertEquals("", fromTxt.get(0).getRemark());
        // A path with no file gives an empty list.
        assertEquals(0, ExpressUtils.txtRead(context, new File(context.getCacheDir(), "none.txt").getPath()).size());

        // columns found by their titles in any order; a company cell may be part of a full name
        String[][] rows = {{"备注信息", "手机后四位", "快递公司", "快递单号"}, {"门口", "1234", "远通", "YT1234567890123"}, {"", "", "无此公司", "999999"}};
        // The second data row is still read although its company matches nothing; "1234" was
        // written as a numeric cell and comes back as "1234".
        List<Express> fromXlsx = ExpressUtils.xlsxRead(context, xlsx(rows).getPath());
        assertEquals(2, fromXlsx.size());
        Express first = fromXlsx.get(0);
        assertEquals("YT1234567890123 YTO 1234 门口", first.getExpressNo() + " " + first.getShipperCode() + " " + first.getPhone4Code() + " " + first.getRemark());
        assertEquals(null, fromXlsx.get(1).getCompany());
        // a single data row is read and counted too
        File single = xlsx(new String[][]{{"快递单号", "快递公司"}, {"YT1234567890123", "远通"}});
        assertEquals(1, ExpressUtils.xlsxRead(context, single.getPath()).size());
        // xlsxRowCount counts data rows only, so one title row and one data row give 1.
        assertEquals(1, ExpressUtils.xlsxRowCount(single.getPath()));
        // a missing remark cell reads as empty, a blank company cell matches no company
        List<Express> gaps = ExpressUtils.xlsxRead(context, xlsx(new String[][]{{"快递单号", "快递公司", "备注信息"}, {"YT1234567890123", "远通"}, {"SF1234567890123", ""}}).getPath());
        // "YTO  null": the short row gives an empty remark, and the blank company cell leaves the
        // second waybill with no company.
        assertEquals("YTO  null", gaps.get(0).getShipperCode() + " " + gaps.get(0).getRemark() + " " + gaps.get(1).getCompany());
        // without the number and company titles nothing is read
        assertEquals(0, ExpressUtils.xlsxRead(context, xlsx(new String[][]{{"单号", "快递公司"}, {"YT1234567890123", "远通"}, {"SF1234567890123", "迅丰"}}).getPath()).size());
    }

    /**
     * Checks the latest dialog's message and dismisses it, so later lookups of the latest dialog
     * do not find the gate.
     */
    private static void assertGate() {
        AlertDialog gate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(gate.getContext().getString(R.string.tips_only_svip), ((TextView) gate.findViewById(android.R.id.message)).getText().toString());
        gate.dismiss();
    }

    /** Runs the export and gives the file it wrote. */
    private static File exportedFile(Activity export) throws Exception {
        // The target comes from the path the screen shows; deleting it first means exists() proves
        // that this run wrote the file.
        File file = new File(((TextView) export.findViewById(R.id.express_export_path)).getText().toString());
        file.delete();
        export.findViewById(R.id.express_export_button).performClick();
        // Waits until the file exists and the latest dialog is showing with a message view.
        waitFor(() -> file.exists() && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);
        return file;
    }

    private String exported(Activity export) throws Exception {
        return FileUtils.readTextFile(context, exportedFile(export));
    }

    private File xlsx(String[][] rows) throws Exception {
        // createTempFile gives a new name on every call, so one test can build several workbooks.
        File file = File.createTempFile("numbers", ".xlsx", context.getCacheDir());
        try (XSSFWorkbook book = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(file)) {
            Sheet sheet = book.createSheet();
            for (int r = 0; r < rows.length; r++) {
                Row row = sheet.createRow(r);
                for (int c = 0; c < rows[r].length; c++) {
                    // digits go in as a number, as Excel keeps them when typed
                    if (rows[r][c].matches("[0-9]+")) {
                        row.createCell(c).setCellValue(Double.parseDouble(rows[r][c]));
                    } else {
                        row.createCell(c).setCellValue(rows[r][c]);
                    }
                }
            }
            book.write(out);
        }
        return file;
    }
}
