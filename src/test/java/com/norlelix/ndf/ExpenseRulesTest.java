/*
 * Robolectric tests of expense-report rules. Each test runs against report 7, "Mars", which
 * report() saves first with external storage mounted. One test checks the amount format. Two work
 * on the manager directly: totals, deleting a cost along with its picture, and the order of costs.
 * Three open the cost screen for report 7 and check what it records for clients and pictures.
 */
package com.norlelix.ndf;

import static com.norlelix.ndf.ExpenseReportTest.answer;
import static com.norlelix.ndf.ExpenseReportTest.frais;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.widget.Spinner;

import com.activity.valexp.AppTestRunner;
import com.activity.valexp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Rules of the expense reports: amounts, totals, order of costs, client list. */
@RunWith(AppTestRunner.class)
public class ExpenseRulesTest {

    NoteDeFraisManager m;

    @Before
    public void report() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        m = new NoteDeFraisManager(new ContextWrapper(RuntimeEnvironment.getApplication()));
        NoteDeFrais ndf = new NoteDeFrais();
        ndf.setId(7); ndf.setName("Mars");
        m.createOrModifyNoteDeFrais(ndf);
    }

    @Test
    public void amountsAreNumbersOnly() {
        // A leading minus passes; a decimal comma, a point without digits on both sides, an
        // exponent and an empty string all fail.
        for (String ok : new String[] {"12", "-3.25", "0.5"}) assertTrue(ok, CostActivity.isNumeric(ok));
        for (String bad : new String[] {"12,5", ".5", "3.", "1e3", ""}) assertFalse(bad, CostActivity.isNumeric(bad));
    }

    @Test
    public void deletingACostTakesItOffTheTotalsWithItsPicture() {
        Frais a = frais(1, 0, "2026,3,2", 10f, 1f, 1);
        // The picture is saved before the cost so that its path is stored with it; the last
        // assertion checks that deleting the cost removes the file.
        a.setImgPath(m.savePic(7, 1, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        m.saveFrais(7, a);
        m.saveFrais(7, frais(2, 1, "2026,3,3", 25.5f, 0f, 2));
        // 35.5 is 10 + 25.5, so the 1f of the first cost is not part of the total.
        assertEquals(35.5f, m.getNoteDeFrais(7).getTotal(), 0);
        m.deleteFrais(7, 1);
        assertEquals(1, m.getNoteDeFrais(7).getCostNb());
        assertEquals(25.5f, m.getNoteDeFrais(7).getTotal(), 0);
        assertEquals(Arrays.asList(2), m.listFraisId(7));
        assertFalse(new File(a.getImgPath()).exists());
    }

    @Test
    public void costsAreOrderedByDateThenId() {
        // As text, the first cost's date would sort before the others ('1' < '3' in "12" against
        // "3"), so the expected 3, 2, 4, 1 shows true date order; the equal dates of costs 2 and 4
        // fall back to the lower id first.
        m.saveFrais(7, frais(1, 0, "2026,12,1", 1f, 0f, 0));
        m.saveFrais(7, frais(4, 0, "2026,3,15", 1f, 0f, 0));
        m.saveFrais(7, frais(2, 0, "2026,3,15", 1f, 0f, 0));
        m.saveFrais(7, frais(3, 0, "2026,3,2", 1f, 0f, 0));
        List<Integer> ids = new ArrayList<>();
        for (Frais f : m.listFrais(7)) ids.add(f.getId());
        assertEquals(Arrays.asList(3, 2, 4, 1), ids);
    }

    @Test
    public void clientsStaySortedAndDeletingTheChosenOneFallsBackToNone() {
        Intent in = new Intent().putExtra("ndf_id", "7").putExtra("cat_id", "2").putExtra("f_id", "0");
        CostActivity cost = Robolectric.buildActivity(CostActivity.class, in).setup().get();
        Spinner clients = cost.findViewById(R.id.ndf_client);
        for (String name : new String[] {"Zeta", "Alpha"}) {
            // Choosing the last entry opens a dialog; idling the main looper lets the queued
            // selection work show that dialog before it is read.
            clients.setSelection(clients.getCount() - 1);
            shadowOf(Looper.getMainLooper()).idle();
            ((EditText) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView()).setText(name);
            answer(DialogInterface.BUTTON_POSITIVE);
        }
        // Alpha, added last, is the one selected, and Zeta sits at 2, so names stay sorted
        // whatever order they are added in.
        assertEquals("Alpha", clients.getSelectedItem());
        assertEquals("Zeta", clients.getItemAtPosition(2));
        // The entry before the last acts on the chosen client: confirming it leaves 4 entries and
        // falls back to position 0, whose client is the empty string.
        clients.setSelection(clients.getCount() - 2);
        shadowOf(Looper.getMainLooper()).idle();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(4, clients.getCount());
        assertEquals(0, clients.getSelectedItemPosition());
        assertEquals("", cost.setFrais().getClient());
    }

    @Test
    public void anEmptyOrDismissedClientDialogFallsBackToNone() {
        Intent in = new Intent().putExtra("ndf_id", "7").putExtra("cat_id", "2").putExtra("f_id", "0");
        CostActivity cost = Robolectric.buildActivity(CostActivity.class, in).setup().get();
        Spinner clients = cost.findViewById(R.id.ndf_client);
        clients.setSelection(clients.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", cost.setFrais().getClient());
        // The add entry and the one before it are then each cancelled in turn; neither may leave a
        // client set.
        for (int entry : new int[] {1, 2}) {
            clients.setSelection(clients.getCount() - entry);
            shadowOf(Looper.getMainLooper()).idle();
            // cancel() delivers its listener by a message, so the looper is idled again before the
            // client is read.
            ShadowDialog.getLatestDialog().cancel();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("", cost.setFrais().getClient());
        }
    }

    @Test
    public void anUnreadablePictureIsSkippedAndOnePickedBeforeLayoutIsKept() throws Exception {
        Intent in = new Intent().putExtra("ndf_id", "7").putExtra("cat_id", "2").putExtra("f_id", "0");
        // The activity is only created and started, not resumed, so the picture results arrive
        // before the screen is laid out.
        CostActivity cost = Robolectric.buildActivity(CostActivity.class, in).create().start().get();
        File jpeg = new File(cost.getCacheDir(), "receipt.jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // absent.jpg is never written, so the first result cannot be read; the second is a real
        // JPEG, and the saved cost must still point at a picture file.
        for (File pick : new File[] {new File(cost.getCacheDir(), "absent.jpg"), jpeg}) {
            cost.onActivityResult(CostActivity.PIC_REQUEST_ID, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pick)));
        }
        cost.saveF();
        assertTrue(new File(m.listFrais(7).get(0).getImgPath()).isFile());
    }
}
