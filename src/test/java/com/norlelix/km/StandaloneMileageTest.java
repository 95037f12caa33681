/*
 * Runs the file-stored mileage screens under Robolectric with the Places geocoder shadow. It
 * drives KMMainActivity through its menu and follows each started screen with the MileageTest
 * helpers, then reads results back from the main list, toasts, the shared .xls workbook and
 * KMManager storage. newPath only fills a title and date, so each caller must click done to save.
 * Distances come from the fixed Places coordinates: Paris and Lyon lie one degree of latitude
 * apart on the same longitude, which gives 111.2 km.
 */
package com.norlelix.km;

import static com.alribex.km.MileageTest.answer;
import static com.alribex.km.MileageTest.open;
import static com.alribex.km.MileageTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.activity.valexp.AppTestRunner;
import com.activity.valexp.R;
import com.alribex.km.MileageTest;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.Locale;

/** J21: the standalone mileage screens (file-stored paths). */
@RunWith(AppTestRunner.class)
@Config(shadows = Places.class)
public class StandaloneMileageTest {

    /**
     * The month is zero-based as the date helper takes it: month 2, day 10 appears later as
     * 10-3-2024 in the export name.
     */
    static ActivityController<KMNewPathActivity> newPath(ActivityController<KMMainActivity> main, String title, int year, int month, int day) throws Exception {
        shadowOf(main.get()).clickMenuItem(R.id.km_action_new);
        ActivityController<KMNewPathActivity> path = open(main.get());
        ((EditText) path.get().findViewById(R.id.km_title)).setText(title);
        path.get().findViewById(R.id.km_changeDate).performClick();
        MileageTest.date(year, month, day);
        return path;
    }

    @Test
    public void pathsListedByDateCreatedReopenedAndShared() throws Exception {
        // Sharing before any path exists only raises the km_share_noKM toast.
        ActivityController<KMMainActivity> main = Robolectric.buildActivity(KMMainActivity.class).setup();
        shadowOf(main.get()).clickMenuItem(R.id.km_action_share);
        assertEquals(main.get().getString(R.string.km_share_noKM), ShadowToast.getTextOfLatestToast());

        ActivityController<KMNewPathActivity> path = newPath(main, "Mai", 2024, 4, 2);
        pick(path, R.id.km_add1, "Paris");
        pick(path, R.id.km_add2, "Lyon");
        shadowOf(path.get()).clickMenuItem(R.id.km_action_done);
        // The second path is dated earlier, has no addresses and is saved at once, so the list has
        // to order paths by date rather than by creation.
        shadowOf(newPath(main, "Mars", 2024, 2, 10).get()).clickMenuItem(R.id.km_action_done);
        // The pause and resume cycle makes the main screen show both saved paths before its list
        // is inspected.
        main.pause().resume();
        LinearLayout list = main.get().findViewById(R.id.KMButtonContainer);
        assertEquals(2, list.getChildCount());
        assertTrue(((Button) list.getChildAt(0)).getText().toString().contains("Mars"));
        // Index 0 is Mars (10 March), so index 1 reopens Mai (2 May), whose title must survive the
        // round trip.
        list.getChildAt(1).performClick();
        assertEquals("Mai", MileageTest.text(open(main.get()).get(), R.id.km_title));

        shadowOf(main.get()).clickMenuItem(R.id.km_action_share);
        answer(DialogInterface.BUTTON_POSITIVE);
        Intent send = shadowOf(main.get()).getNextStartedActivity();
        File xls = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals("Relevé_kilométrique_10-3-2024_2-5-2024.xls", xls.getName());
        try (HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(xls))) {
            Sheet sheet = book.getSheetAt(0);
            // Row 7 starts the path rows with the earliest date and row 8 holds Mai's 111.2 km.
            // The row 4 string equals that distance alone because Mars has no addresses to
            // measure.
            assertEquals("10/3/2024", sheet.getRow(7).getCell(0).getStringCellValue());
            assertEquals(111.2, sheet.getRow(8).getCell(2).getNumericCellValue(), 0);
            assertEquals("111.2", sheet.getRow(4).getCell(1).getStringCellValue());
        }
    }

    @Test
    public void emptyClientNameNotSavedAndFailedExportReported() throws Exception {
        ActivityController<KMMainActivity> main = Robolectric.buildActivity(KMMainActivity.class).setup();
        KMNewPathActivity path = newPath(main, "Mars", 2024, 2, 10).get();
        Spinner clients = path.findViewById(R.id.km_client);
        // Spinner selection callbacks are posted, so the looper is idled before the empty name is
        // typed.
        clients.setSelection(clients.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        MileageTest.type("");
        shadowOf(path).clickMenuItem(R.id.km_action_done);
        assertEquals("", new KMManager(path).getKM(path._id).getClient());

        // A folder of the export's name is in the way, so the workbook cannot be written.
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "Relevé_kilométrique_10-3-2024_10-3-2024.xls").mkdirs();
        // With a single path dated 10 March, the export name uses that date at both ends, which
        // the folder above blocks. Confirming the share must therefore end in the
        // km_share_newFileError toast.
        shadowOf(main.get()).clickMenuItem(R.id.km_action_share);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(main.get().getString(R.string.km_share_newFileError), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void oneLineAddressKeptFromPositionAndSearch() throws Exception {
        Address one = new Address(Locale.FRANCE);
        one.setAddressLine(0, "1 quai Perrière");
        one.setLocality("Annecy");
        one.setCountryName("France");
        one.setLatitude(45.9);
        one.setLongitude(6.1);
        Places.PLACES.add(one);
        KMNewPathActivity path = newPath(Robolectric.buildActivity(KMMainActivity.class).setup(), "Lac", 2024, 5, 1).get();
        path.findViewById(R.id.km_add1).performClick();
        Activity loc = open(path).get();
        shadowOf(Looper.getMainLooper()).idle();
        // The fix uses exactly 45.9 and 6.1 because the shadow's reverse lookup compares
        // coordinates with ==.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(45.9);
        here.setLongitude(6.1);
        shadowOf((LocationManager) loc.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();
        // The shown text joins the single address line, the locality and the country.
        assertEquals("Position actuelle : 1 quai Perrière, Annecy, France", MileageTest.text(loc, R.id.km_getCurrentLocText));

        ((EditText) loc.findViewById(R.id.km_enter_loc)).setText("Annecy");
        // The manual search matches because Places keeps any entry whose locality is contained in
        // the typed name.
        loc.findViewById(R.id.km_getCurrentLocManual).performClick();
        loc.findViewById(R.id.km_validateDeparture).performClick();
        // Only the address line itself is stored as the departure address.
        assertEquals("1 quai Perrière", new KMManager(path).getKM(path._id).getAdd_1());
    }
}
