package com.norlelix.km;

import static com.alribex.km.MileageTest.answer;
import static com.alribex.km.MileageTest.open;
import static com.alribex.km.MileageTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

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

/** J21: the standalone mileage screens (file-stored paths). */
@RunWith(AppTestRunner.class)
@Config(shadows = Places.class)
public class StandaloneMileageTest {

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
        ActivityController<KMMainActivity> main = Robolectric.buildActivity(KMMainActivity.class).setup();
        shadowOf(main.get()).clickMenuItem(R.id.km_action_share);
        assertEquals(main.get().getString(R.string.km_share_noKM), ShadowToast.getTextOfLatestToast());

        ActivityController<KMNewPathActivity> path = newPath(main, "Mai", 2024, 4, 2);
        pick(path, R.id.km_add1, "Paris");
        pick(path, R.id.km_add2, "Lyon");
        shadowOf(path.get()).clickMenuItem(R.id.km_action_done);
        shadowOf(newPath(main, "Mars", 2024, 2, 10).get()).clickMenuItem(R.id.km_action_done);
        main.pause().resume();
        LinearLayout list = main.get().findViewById(R.id.KMButtonContainer);
        assertEquals(2, list.getChildCount());
        assertTrue(((Button) list.getChildAt(0)).getText().toString().contains("Mars"));
        list.getChildAt(1).performClick();
        assertEquals("Mai", MileageTest.text(open(main.get()).get(), R.id.km_title));

        shadowOf(main.get()).clickMenuItem(R.id.km_action_share);
        answer(DialogInterface.BUTTON_POSITIVE);
        Intent send = shadowOf(main.get()).getNextStartedActivity();
        File xls = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals("Relevé_kilométrique_10-3-2024_2-5-2024.xls", xls.getName());
        try (HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(xls))) {
            Sheet sheet = book.getSheetAt(0);
            assertEquals("10/3/2024", sheet.getRow(7).getCell(0).getStringCellValue());
            assertEquals(111.2, sheet.getRow(8).getCell(2).getNumericCellValue(), 0);
            assertEquals("111.2", sheet.getRow(4).getCell(1).getStringCellValue());
        }
    }
}
