/*
 * Tests rules of the mileage screens, reusing MileageTest's navigation helpers, with Places
 * registered as a shadow so that typed places resolve to fixed coordinates and addresses. The
 * tests cover the date order of stored paths, building a return trip from the edited path, the map
 * and navigation links built from a path's ends, and saving an archive's new title only through
 * the done action.
 */
package com.alribex.km;

import static com.alribex.km.MileageTest.addPath;
import static com.alribex.km.MileageTest.main;
import static com.alribex.km.MileageTest.newArchive;
import static com.alribex.km.MileageTest.pick;
import static com.alribex.km.MileageTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.activity.valexp.AppTestRunner;
import com.activity.valexp.R;
import com.google.gson.Gson;
import com.norlelix.km.Places;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Rules of the mileage screens: date order, return trip, map links, archive renaming. */
@RunWith(AppTestRunner.class)
@Config(shadows = Places.class)
public class MileageRulesTest {

    @Test
    public void pathsListedByDateEarliestFirst() {
        com.norlelix.km.KMManager files = new com.norlelix.km.KMManager(RuntimeEnvironment.getApplication());
        // Dates are year,month,day strings with unpadded numbers. Sorted as text, id 1 would come
        // before id 2 and give 3, 1, 2, so the expected 3, 2, 1 requires a chronological sort.
        String[] dates = {"2024,12,1", "2024,3,15", "2023,12,31"};
        for (int i = 0; i < dates.length; i++) {
            com.norlelix.km.KMPath p = new com.norlelix.km.KMPath();
            p.setId(i + 1);
            p.setDate(dates[i]);
            files.saveKM(p);
        }
        List<Integer> ids = new ArrayList<>();
        for (com.norlelix.km.KMPath p : files.listKMByDate()) {
            ids.add(p.getId());
        }
        assertEquals(List.of(3, 2, 1), ids);
    }

    @Test
    public void returnTripSwapsTheEndsOfTheEditedPath() throws Exception {
        ActivityController<Activity_Archivage> archive = newArchive(main().get());
        ActivityController<KMNewPathActivity> path = addPath(archive);
        ((EditText) path.get().findViewById(R.id.km_title)).setText("Aller");
        pick(path, R.id.km_add1, "Paris");
        pick(path, R.id.km_add2, "Lyon");
        // The return action finishes the editor and starts a new one whose Path extra is the
        // reversed path as JSON. Its name gets the retour_ prefix, the two addresses and latitudes
        // are swapped, and the distance is unchanged.
        path.get().findViewById(R.id.create_retour).performClick();
        assertTrue(path.get().isFinishing());
        Intent next = shadowOf(path.get()).getNextStartedActivity();
        KMPath back = new Gson().fromJson(next.getStringExtra("Path"), KMPath.class);
        assertEquals("retour_Aller", back.getName());
        assertEquals("5 place Bellecour, Lyon", back.getAdd_1());
        assertEquals("10 rue de Rivoli, Paris", back.getAdd_2());
        assertEquals(46.0, back.getLat_1(), 0);
        assertEquals(45.0, back.getLat_2(), 0);
        assertEquals(111.2, back.getDist(), 0);
        // The archive totals are read only after a pause and resume; 2 trips and 222.4 km, twice
        // 111.2, show that the outbound path was stored as well.
        archive.pause().resume();
        assertEquals("2 trajet(s)/ 222.4 km", text(archive.get(), R.id.archivage_resume));
    }

    /**
     * Registers a resolvable app for exactly this VIEW intent in the shadow package manager; it
     * only matters once checkActivities(true) makes starting an unresolvable intent fail.
     */
    static void installed(String uri) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "app";
        app.activityInfo.name = "App";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), app);
    }

    @Test
    public void mapsAndWazeLinks() throws Exception {
        ActivityController<KMNewPathActivity> path = addPath(newArchive(main().get()));
        // With no end chosen, clicking only shows a toast.
        path.get().findViewById(R.id.km_openMaps).performClick();
        assertEquals(path.get().getString(R.string.km_share_noKMMaps), ShadowToast.getTextOfLatestToast());
        pick(path, R.id.km_add1, "Paris");
        path.get().findViewById(R.id.km_openMaps).performClick();
        // As asserted here, Paris comes out at 45.0,5.0 and Lyon at 46.0,5.0; with one end only
        // saddr is set, and with both ends daddr follows.
        assertEquals("http://maps.google.com/maps?saddr=45.0,5.0", shadowOf(path.get()).getNextStartedActivity().getDataString());
        path.get().findViewById(R.id.km_openWazeMaps).performClick();
        // With only the first end set, the navigation link points at that end.
        assertEquals("waze://?ll=45.0,5.0&navigate=yes", shadowOf(path.get()).getNextStartedActivity().getDataString());
        pick(path, R.id.km_add2, "Lyon");
        path.get().findViewById(R.id.km_openMaps).performClick();
        assertEquals("http://maps.google.com/maps?saddr=45.0,5.0&daddr=46.0,5.0", shadowOf(path.get()).getNextStartedActivity().getDataString());

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Only the store link resolves, so the navigation button falls back to the app's store
        // page.
        installed("market://details?id=com.waze");
        path.get().findViewById(R.id.km_openWazeMaps).performClick();
        assertEquals("market://details?id=com.waze", shadowOf(path.get()).getNextStartedActivity().getDataString());
        // Once the second end exists, the navigation link targets it at 46.0,5.0, and it opens
        // directly only when an app resolves that exact URI.
        installed("waze://?ll=46.0,5.0&navigate=yes");
        path.get().findViewById(R.id.km_openWazeMaps).performClick();
        assertEquals("waze://?ll=46.0,5.0&navigate=yes", shadowOf(path.get()).getNextStartedActivity().getDataString());
    }

    @Test
    public void archiveRenameKeptOnlyByDone() throws Exception {
        ActivityController<MainActivity_KM> main = main();
        String month = new Archivage_KMPath().getLabel();
        ActivityController<Activity_Archivage> archive = newArchive(main.get());
        ((EditText) archive.get().findViewById(R.id.archivage_title)).setText("Client Dupont");
        // Back leaves the screen without keeping the typed title: the list row still shows the
        // default label that a new archive gets.
        archive.get().onBackPressed();
        main.pause().resume();
        ListView list = main.get().findViewById(R.id.liste_archivage);
        assertEquals(month, MileageTest.row(list, 0, R.id.label_archivage));

        shadowOf(list).performItemClick(0);
        archive = MileageTest.open(main.get());
        assertEquals(month, text(archive.get(), R.id.archivage_title));
        ((EditText) archive.get().findViewById(R.id.archivage_title)).setText("Client Dupont");
        // Done keeps the title, and the list still has one row, so the rename updates the existing
        // archive instead of adding another.
        shadowOf(archive.get()).clickMenuItem(R.id.archivage_action_done);
        main.pause().resume();
        assertEquals("Client Dupont", MileageTest.row(list, 0, R.id.label_archivage));
        assertEquals(1, list.getAdapter().getCount());
    }
}
