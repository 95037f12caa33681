/*
 * Drives the expense report screens under Robolectric from NFMainActivity: a report opens
 * CostListActivity, whose add button leads through FCatActivity to CostActivity. After each screen
 * change, next takes the intent the current screen started and builds the target activity with it.
 * answer clicks a button on the latest AlertDialog, and back replays the lifecycle of a screen
 * being returned to so that it reloads. The first two tests create, edit and delete through the
 * screens and check the summary strings. The third seeds storage through NoteDeFraisManager, then
 * checks the exported workbook, the PDF and the platform hand-off.
 */
package com.norlelix.ndf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.activity.valexp.AppTestRunner;
import com.activity.valexp.R;
import com.alribex.base.Login_km_ndf;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.norlelix.tools.MyCompanyFiles;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** J13 (reports), J14 (costs), J15 (export and send), each driven from NFMainActivity. */
@RunWith(AppTestRunner.class)
public class ExpenseReportTest {

    /**
     * External storage is reported as mounted before each test, so code that checks its state
     * before writing exports goes ahead.
     */
    @Before
    public void mount() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Fails unless the started intent targets cls. Because getNextStartedActivity consumes the
     * intent, each started screen can be followed only once. The target is built with that same
     * intent, so it keeps whatever extras the caller set.
     */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /**
     * Idling the main looper after the click runs anything the dialog's handler posted, so later
     * assertions see its effects.
     */
    static void answer(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pause, stop, restart, start and resume mimic returning to this screen from one opened on top
     * of it, which is what refreshes the lists between steps here.
     */
    static void back(ActivityController<?> screen) {
        screen.pause().stop().restart().start().resume();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The children of the container are expected to be TextViews or subclasses such as Button.
     */
    static String button(Activity a, int container, int i) {
        return ((TextView) ((LinearLayout) a.findViewById(container)).getChildAt(i)).getText().toString();
    }

    /**
     * Builds a Frais directly for seeding storage without the screens; dates are given in a
     * comma-separated year, month, day form.
     */
    static Frais frais(int id, int cat, String date, float ttc, float tva, int payBy) {
        Frais f = new Frais();
        f.setId(id); f.setCat(cat); f.setDate(date); f.setTtc(ttc); f.setTva(tva); f.setPayBy(payBy);
        return f;
    }

    @Test
    public void reportsNewRenameSaveDelete() {
        ActivityController<NFMainActivity> main = Robolectric.buildActivity(NFMainActivity.class).setup();
        assertTrue(shadowOf(main.get()).clickMenuItem(R.id.ndf_action_new));
        CostListActivity report = next(main.get(), CostListActivity.class).get();
        // A new report starts with zero costs and a 0.00€ total.
        assertEquals("0 frais / 0.00€", text(report, R.id.ndf_resume));
        ((EditText) report.findViewById(R.id.ndf_title)).setText("Mission Lyon");
        shadowOf(report).clickMenuItem(R.id.ndf_action_done);
        back(main);
        // The button text is the title, a space, a line break, then the report summary.
        assertEquals("Mission Lyon \n0 frais / 0.00€", button(main.get(), R.id.NDFButtonContainer, 0));

        ((LinearLayout) main.get().findViewById(R.id.NDFButtonContainer)).getChildAt(0).performClick();
        report = next(main.get(), CostListActivity.class).get();
        ((EditText) report.findViewById(R.id.ndf_title)).setText("Lyon");
        // Leaving with an edited title raises a dialog; confirming it saves the new title and
        // finishes the screen.
        shadowOf(report).clickMenuItem(android.R.id.home);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(report.isFinishing());
        back(main);
        assertEquals("Lyon \n0 frais / 0.00€", button(main.get(), R.id.NDFButtonContainer, 0));

        ((LinearLayout) main.get().findViewById(R.id.NDFButtonContainer)).getChildAt(0).performClick();
        report = next(main.get(), CostListActivity.class).get();
        // Deleting asks for confirmation, after which the main list has no buttons left.
        shadowOf(report).clickMenuItem(R.id.ndf_action_delete);
        answer(DialogInterface.BUTTON_POSITIVE);
        back(main);
        assertEquals(0, ((LinearLayout) main.get().findViewById(R.id.NDFButtonContainer)).getChildCount());
    }

    /**
     * The category screen must show three rows with two entries in the last one. cat goes straight
     * to findViewById, so callers select categories by the view ids 0 and 3. TVA is set to 1 and
     * the payment spinner to position 1, and the cost is returned unsaved.
     */
    static CostActivity newCost(CostListActivity report, int cat) {
        report.findViewById(R.id.ndf_addF).performClick();
        FCatActivity cats = next(report, FCatActivity.class).get();
        LinearLayout rows = cats.findViewById(R.id.ndf_CatCont);
        assertEquals(3, rows.getChildCount());
        assertEquals(2, ((LinearLayout) rows.getChildAt(2)).getChildCount());
        cats.findViewById(cat).performClick();
        CostActivity cost = next(cats, CostActivity.class).get();
        ((EditText) cost.findViewById(R.id.ndf_tvaText)).setText("1");
        ((Spinner) cost.findViewById(R.id.ndf_payBy)).setSelection(1);
        return cost;
    }

    @Test
    public void costsAddEditDeleteKeepTotals() throws Exception {
        ActivityController<NFMainActivity> main = Robolectric.buildActivity(NFMainActivity.class).setup();
        shadowOf(main.get()).clickMenuItem(R.id.ndf_action_new);
        ActivityController<CostListActivity> list = next(main.get(), CostListActivity.class);
        CostListActivity report = list.get();

        CostActivity cost = newCost(report, 0);
        ((EditText) cost.findViewById(R.id.ndf_ttc)).setText("12.50");
        // Clicking the picture button starts an activity for result. The test writes a real 40x60
        // JPEG into the cache folder and returns its file Uri as RESULT_OK data for that same
        // request.
        cost.findViewById(R.id.ndf_pic).performClick();
        File jpeg = new File(cost.getCacheDir(), "receipt.jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(cost).receiveResult(shadowOf(cost).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
        shadowOf(cost).clickMenuItem(R.id.ndf_action_done);
        back(list);

        cost = newCost(report, 3);
        String date = text(cost, R.id.ndf_costDate);
        // Opening the date dialog and confirming without a change must keep the shown date.
        cost.findViewById(R.id.ndf_changeDate).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(date, text(cost, R.id.ndf_costDate));
        ((EditText) cost.findViewById(R.id.ndf_ttc)).setText("40");
        shadowOf(cost).clickMenuItem(R.id.ndf_action_done);
        back(list);
        // The two costs add up as 12.50 + 40 = 52.50.
        assertEquals("2 frais / 52.50€", text(report, R.id.ndf_resume));

        ((LinearLayout) report.findViewById(R.id.FButtonContainer)).getChildAt(0).performClick();
        cost = next(report, CostActivity.class).get();
        // The stored amount comes back as 12.5, without the trailing zero that was typed.
        assertEquals("12.5", text(cost, R.id.ndf_ttc));
        ((EditText) cost.findViewById(R.id.ndf_ttc)).setText("15");
        // Changing the amount and leaving by home with a positive answer saves it, so the total
        // becomes 15 + 40 = 55.00.
        shadowOf(cost).clickMenuItem(android.R.id.home);
        answer(DialogInterface.BUTTON_POSITIVE);
        back(list);
        assertEquals("2 frais / 55.00€", text(report, R.id.ndf_resume));

        ((LinearLayout) report.findViewById(R.id.FButtonContainer)).getChildAt(1).performClick();
        cost = next(report, CostActivity.class).get();
        // The deleted cost is the 40 one, which leaves a single cost of 15.00.
        shadowOf(cost).clickMenuItem(R.id.ndf_action_delete);
        answer(DialogInterface.BUTTON_POSITIVE);
        back(list);
        assertEquals("1 frais / 15.00€", text(report, R.id.ndf_resume));
        assertEquals(1, ((LinearLayout) report.findViewById(R.id.FButtonContainer)).getChildCount());
        back(main);
        assertTrue(button(main.get(), R.id.NDFButtonContainer, 0).endsWith("\n1 frais / 15.00€"));
        // Report id 1 is the one created above; its remaining cost must keep 15 and a picture path
        // that names an existing file.
        Frais kept = new NoteDeFraisManager(new ContextWrapper(report)).listFrais(1).get(0);
        assertTrue(kept.getTtc() == 15f && new File(kept.getImgPath()).isFile());
    }

    @Test
    public void sendWritesXlsAndPdfThenPlatformGoesToLogin() throws Exception {
        // Seeds report 4, Salon, with two costs: 30 TTC with 5 TVA and a saved 30x30 picture, and
        // 20 TTC with no TVA.
        NoteDeFraisManager m = new NoteDeFraisManager(new ContextWrapper(RuntimeEnvironment.getApplication()));
        NoteDeFrais ndf = new NoteDeFrais();
        ndf.setId(4); ndf.setName("Salon");
        m.createOrModifyNoteDeFrais(ndf);
        Frais withPic = frais(1, 0, "2026,3,2", 30f, 5f, 1);
        withPic.setImgPath(m.savePic(4, 1, Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888)));
        m.saveFrais(4, withPic);
        m.saveFrais(4, frais(2, 2, "2026,3,1", 20f, 0f, 3));

        ActivityController<NFMainActivity> main = Robolectric.buildActivity(NFMainActivity.class).setup();
        ((LinearLayout) main.get().findViewById(R.id.NDFButtonContainer)).getChildAt(0).performClick();
        CostListActivity report = next(main.get(), CostListActivity.class).get();
        // Sharing with a positive answer sends both exports at once: the first stream is the
        // workbook named after the report and the second is the PDF.
        shadowOf(report).clickMenuItem(R.id.ndf_action_share);
        answer(DialogInterface.BUTTON_POSITIVE);
        Intent send = shadowOf(report).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals("NDF-Salon.xls", new File(files.get(0).getPath()).getName());

        Sheet sheet = new HSSFWorkbook(new FileInputStream(files.get(0).getPath())).getSheetAt(0);
        // Row 2 shows the earlier cost date, row 5 the cost count of 2, and row 6 the total 30 +
        // 20 = 50.
        assertEquals("1/3/2026", sheet.getRow(2).getCell(0).getStringCellValue());
        assertEquals(2.0, sheet.getRow(5).getCell(1).getNumericCellValue(), 0);
        assertEquals(50.0, sheet.getRow(6).getCell(1).getNumericCellValue(), 0);
        assertEquals("Carte bancaire personnelle", sheet.getRow(9).getCell(0).getStringCellValue());
        assertEquals("Espèces", sheet.getRow(10).getCell(0).getStringCellValue());
        assertEquals("Transport", sheet.getRow(13).getCell(2).getStringCellValue());
        // Row 14 is the cost with the picture: its picture name cell reads PIC_1.JPEG and column 3
        // holds 30 TTC minus 5 TVA = 25.
        assertEquals(25.0, sheet.getRow(14).getCell(3).getNumericCellValue(), 0);
        assertEquals("PIC_1.JPEG", sheet.getRow(14).getCell(9).getStringCellValue());
        PdfReader pdf = new PdfReader(files.get(1).getPath());
        // The PDF page must name the picture and contain the Do operator, which paints an image or
        // other XObject on the page.
        assertTrue(PdfTextExtractor.getTextFromPage(pdf, 1).contains("PIC_1.JPEG"));
        assertTrue(new String(pdf.getPageContent(1)).contains(" Do"));
        // Sending marks the report as sent in storage.
        assertTrue(m.getNoteDeFrais(4).isEnvoyer());

        shadowOf(report).clickMenuItem(R.id.ndf_action_share);
        // A negative answer sends the same files with the same action to Login_km_ndf instead, and
        // leaves the application's type at 1.
        answer(DialogInterface.BUTTON_NEGATIVE);
        Intent platform = shadowOf(report).getNextStartedActivity();
        assertEquals(Login_km_ndf.class.getName(), platform.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND_MULTIPLE, platform.getAction());
        assertEquals(files, platform.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        assertEquals(1, ((MyCompanyFiles) report.getApplication()).getType());
    }
}
