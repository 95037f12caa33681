/*
 * Drives the mileage screens end to end under Robolectric: archive list, archive detail, path
 * editor, location picker, favourites, and export or sharing. Navigation means clicking a view or
 * menu item and then calling open(), which pops the intent that screen started and sets up the
 * target activity with it; MileageRulesTest and the alert tests reuse these static helpers. After
 * a child screen finishes, its parent is paused and resumed before its views are read, and the
 * tests rely on this to see refreshed lists and totals.
 */
package com.alribex.km;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.activity.ace.MainMenuActivity;
import com.activity.ace.ShareTest;
import com.activity.valexp.AppTestRunner;
import com.activity.valexp.R;
import com.alribex.base.Activity_choisir_storage_kn;
import com.alribex.base.Login_km_ndf;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.norlelix.km.Places;
import com.norlelix.tools.MyCompanyFiles;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

/** J16-J20: mileage archives, path editor, location and distance, favourites, export. */
@RunWith(AppTestRunner.class)
@Config(shadows = Places.class)
public class MileageTest {

    /**
     * Pops the next intent started by the given activity and builds its target class by name,
     * taking it through create to resume with that intent. T is an unchecked cast, so a mismatch
     * shows up as ClassCastException where the result is used; if nothing was started the intent
     * is null and this throws.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> open(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Clicks a button of the latest dialog. */
    public static AlertDialog answer(int button) {
        // The latest dialog must be an AlertDialog. Idling the main looper after the click runs
        // whatever the button's listener posted, so callers can assert on the result straight
        // away.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** Types text into the latest dialog's field and confirms. */
    public static void type(String text) {
        ((EditText) shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getView()).setText(text);
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * The latest dialog must be a DatePickerDialog; the month is zero-based as in Calendar, so a
     * month argument of 2 means March.
     */
    public static void date(int year, int month, int day) {
        ((DatePickerDialog) ShadowAlertDialog.getLatestDialog()).updateDate(year, month, day);
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    /** Picks an end of the path by typing an address in the location screen. */
    public static void pick(ActivityController<? extends Activity> path, int end, String place) throws Exception {
        // Opens the location screen for the chosen end, searches the typed place, validates and
        // asserts that the location screen finished. The editor is then paused and resumed so that
        // its views are read after it has taken the chosen place.
        path.get().findViewById(end).performClick();
        Activity loc = open(path.get()).get();
        ((EditText) loc.findViewById(R.id.km_enter_loc)).setText(place);
        loc.findViewById(R.id.km_getCurrentLocManual).performClick();
        loc.findViewById(R.id.km_validateDeparture).performClick();
        assertTrue(loc.isFinishing());
        path.pause().resume();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String row(ListView list, int position, int id) {
        // Builds a fresh row view for the position with nothing to recycle, so the text reflects
        // the adapter's current data rather than a row on screen.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** From the main menu: the archive list, then a new archive. */
    static ActivityController<MainActivity_KM> main() throws Exception {
        Activity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        menu.findViewById(R.id.km).performClick();
        return open(menu);
    }

    static ActivityController<Activity_Archivage> newArchive(Activity main) throws Exception {
        // A new archive is created from the options menu of the archive list, not from a button.
        shadowOf(main).clickMenuItem(R.id.km_new_archivage);
        return open(main);
    }

    static ActivityController<KMNewPathActivity> addPath(ActivityController<Activity_Archivage> archive) throws Exception {
        archive.get().findViewById(R.id.archivage_add_path).performClick();
        return open(archive.get());
    }

    /** A path from Paris to the city, saved with done. */
    static void fromParis(ActivityController<Activity_Archivage> archive, String city) throws Exception {
        ActivityController<KMNewPathActivity> path = addPath(archive);
        pick(path, R.id.km_add1, "Paris");
        pick(path, R.id.km_add2, city);
        // Done saves the path and finishes the editor; resuming the archive makes it show the new
        // path in its list and totals.
        shadowOf(path.get()).clickMenuItem(R.id.km_action_done);
        archive.pause().resume();
    }

    /**
     * A GPS-provider Location with only latitude and longitude set, used to feed the shadow
     * LocationManager.
     */
    static Location at(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        return l;
    }

    @Test
    public void archivesListNewRenameAddPathTotalsDelete() throws Exception {
        ActivityController<MainActivity_KM> main = main();
        ActivityController<Activity_Archivage> archive = newArchive(main.get());
        // A new archive is titled with the default label of a fresh Archivage_KMPath.
        assertEquals(new Archivage_KMPath().getLabel(), text(archive.get(), R.id.archivage_title));
        fromParis(archive, "Lyon");
        // Paris to Lyon here is one degree of latitude, 45.0 to 46.0 at the same longitude, which
        // the app records as 111.2 km.
        assertEquals("1 trajet(s)/ 111.2 km", text(archive.get(), R.id.archivage_resume));
        ListView paths = archive.get().findViewById(R.id.list_path);
        assertEquals("10 rue de Rivoli, Paris", row(paths, 0, R.id.path_start_adresse));
        fromParis(archive, "Villefranche"); // 133.4 km: the double sum is 244.60000000000002

        ((EditText) archive.get().findViewById(R.id.archivage_title)).setText("Tournée mars");
        shadowOf(archive.get()).clickMenuItem(R.id.archivage_action_done);
        assertTrue(archive.get().isFinishing());
        main.pause().resume();
        ListView list = main.get().findViewById(R.id.liste_archivage);
        assertEquals("Tournée mars", row(list, 0, R.id.label_archivage));
        // The list row uses different wording from the archive summary and shows the two-trip sum
        // as 244.6.
        assertEquals("2 trajets / 244.6 km", row(list, 0, R.id.nb_path));

        shadowOf(list).performItemClick(0);
        archive = open(main.get());
        // Deleting asks for confirmation; the positive button removes the archive and finishes the
        // screen, leaving the list empty.
        shadowOf(archive.get()).clickMenuItem(R.id.archivage_action_delete);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(archive.get().isFinishing());
        main.pause().resume();
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void pathEditorTitleDateClientDoneThenDelete() throws Exception {
        ActivityController<Activity_Archivage> archive = newArchive(main().get());
        KMNewPathActivity path = addPath(archive).get();
        ((EditText) path.findViewById(R.id.km_title)).setText("Visite");
        path.findViewById(R.id.km_changeDate).performClick();
        // Month index 2 is March: the editor shows day/month/year, while the archive row below
        // shows year/month/day for the same pick.
        date(2024, 2, 7);
        assertEquals("7/3/2024", text(path, R.id.km_txtDate));
        Spinner clients = path.findViewById(R.id.km_client);
        // The last spinner entry opens a text dialog. Idling the main looper delivers the
        // selection so that the dialog exists before type() answers it.
        clients.setSelection(clients.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        type("Acme");
        assertEquals("Acme", clients.getSelectedItem());
        shadowOf(path).clickMenuItem(R.id.km_action_done);
        assertTrue(path.isFinishing());
        archive.pause().resume();
        ListView paths = archive.get().findViewById(R.id.list_path);
        assertEquals("Visite", row(paths, 0, R.id.path_label));
        assertEquals("2024/3/7", row(paths, 0, R.id.path_date));
        assertEquals("Acme", row(paths, 0, R.id.path_client));

        // Reopening the saved path from the archive list shows its stored client selected.
        shadowOf(paths).performItemClick(0);
        path = (KMNewPathActivity) open(archive.get()).get();
        assertEquals("Acme", clients(path).getSelectedItem());
        // The second-to-last entry asks for confirmation; accepting leaves the spinner with three
        // entries.
        clients(path).setSelection(clients(path).getCount() - 2);
        shadowOf(Looper.getMainLooper()).idle();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(3, clients(path).getCount());
        shadowOf(path).clickMenuItem(R.id.km_action_delete);
        // Delete asks first: the negative button keeps the editor open, and the positive one
        // finishes it and removes the path from KMManager's storage.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(path.isFinishing());
        shadowOf(path).clickMenuItem(R.id.km_action_delete);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(path.isFinishing());
        assertFalse(new KMManager(path).existingKM(path.path.getId()));
        archive.pause().resume();
        // With the only path gone, the summary falls back to zero trips and 0.0 km.
        assertEquals("0 trajet(s)/ 0.0 km", text(archive.get(), R.id.archivage_resume));
    }

    static Spinner clients(Activity path) {
        return path.findViewById(R.id.km_client);
    }

    @Test
    public void deleteClientWithNoClientStoredGoesBackToNone() throws Exception {
        KMNewPathActivity path = addPath(newArchive(main().get())).get();
        // The same confirmation with no client stored puts the selection back at position 0.
        clients(path).setSelection(clients(path).getCount() - 2);
        shadowOf(Looper.getMainLooper()).idle();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, clients(path).getSelectedItemPosition());
    }

    @Test
    public void exportWithNoTripSavedGivesNoFile() {
        KMManager trips = new KMManager(RuntimeEnvironment.getApplication());
        // With no trip stored, both exports return null rather than an empty file.
        assertNull(trips.saveExcel());
        assertNull(trips.saveCSV());
    }

    @Test
    public void locationFromCurrentPositionOrTypedAddressThenDistance() throws Exception {
        ActivityController<KMNewPathActivity> path = addPath(newArchive(main().get()));
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The location screen starts from the shadow LocationManager's last known fix; idling runs
        // the map setup before the marker is read.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(46.0, 5.0));
        path.get().findViewById(R.id.km_add1).performClick();
        Activity loc = open(path.get()).get();
        shadowOf(Looper.getMainLooper()).idle();
        GoogleMap map = ((MapFragment) loc.getFragmentManager().findFragmentById(R.id.km_preview_map)).getMap();
        assertEquals(46.0, map.getMarkers().get(0).getPosition().latitude, 0);
        // A new fix moves the marker and is reverse-geocoded into the current-position text.
        shadowOf(lm).simulateLocation(at(45.0, 5.0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Position actuelle : 10 rue de Rivoli, Paris, France", text(loc, R.id.km_getCurrentLocText));
        assertEquals(45.0, map.getMarkers().get(0).getPosition().latitude, 0);

        ((EditText) loc.findViewById(R.id.km_enter_loc)).setText("Nowhere");
        // An unresolvable place shows an error toast. Validating in manual mode without a found
        // place shows another, while switching to automatic validates the current position and
        // finishes.
        loc.findViewById(R.id.km_getCurrentLocManual).performClick();
        assertEquals(loc.getString(R.string.km_findLocError), ShadowToast.getTextOfLatestToast());
        loc.findViewById(R.id.km_choose_location_manual).performClick();
        loc.findViewById(R.id.km_validateDeparture).performClick();
        assertEquals(loc.getString(R.string.km_validateError), ShadowToast.getTextOfLatestToast());
        loc.findViewById(R.id.km_choose_location_auto).performClick();
        loc.findViewById(R.id.km_validateDeparture).performClick();
        assertTrue(loc.isFinishing());
        path.pause().resume();
        assertTrue(text(path.get(), R.id.km_add1).contains("10 rue de Rivoli, Paris, France"));
        path.get().findViewById(R.id.km_add1).performClick();
        loc = open(path.get()).get();
        shadowOf(Looper.getMainLooper()).idle();
        // Reopening the same end starts in manual mode, with the marker on the stored point.
        assertTrue(((android.widget.RadioButton) loc.findViewById(R.id.km_choose_location_manual)).isChecked());
        map = ((MapFragment) loc.getFragmentManager().findFragmentById(R.id.km_preview_map)).getMap();
        assertEquals(45.0, map.getMarkers().get(0).getPosition().latitude, 0);

        pick(path, R.id.km_add2, "Lyon");
        // No done click has happened, yet KMManager already holds the path with its second end and
        // distance, so choosing an end stores the path.
        KMPath saved = new KMManager(path.get()).getKM(path.get().path.getId());
        assertEquals(46.0, saved.getLat_2(), 0);
        assertEquals(111.2, saved.getDist(), 0);
    }

    @Test
    public void favouriteSavedLoadedIntoAnotherPathAndDeleted() throws Exception {
        ActivityController<Activity_Archivage> archive = newArchive(main().get());
        ActivityController<KMNewPathActivity> path = addPath(archive);
        pick(path, R.id.km_add1, "Paris");
        pick(path, R.id.km_add2, "Lyon");
        // The favourite keeps the current path's ends under the name typed in the dialog, and a
        // toast confirms it.
        path.get().findViewById(R.id.km_addFav).performClick();
        type("Bureau");
        assertEquals(path.get().getString(R.string.km_saveFavDone), ShadowToast.getTextOfLatestToast());
        shadowOf(path.get()).clickMenuItem(R.id.km_action_done);

        path = addPath(archive);
        path.get().findViewById(R.id.km_loadFav).performClick();
        Activity favs = open(path.get()).get();
        LinearLayout rows = favs.findViewById(R.id.KMFavContainer);
        // Each favourite is a LinearLayout row in the container: child 0 is the name text that
        // loads it, and child 1 deletes it after confirmation.
        TextView fav = (TextView) ((LinearLayout) rows.getChildAt(0)).getChildAt(0);
        assertTrue(fav.getText().toString().startsWith("Bureau"));
        fav.performClick();
        assertTrue(favs.isFinishing());
        path.pause().resume();
        assertTrue(text(path.get(), R.id.km_add2).contains("5 place Bellecour, Lyon"));
        shadowOf(path.get()).clickMenuItem(R.id.km_action_done);
        archive.pause().resume();
        // The loaded favourite brings its distance along: two trips of 111.2 km make 222.4.
        assertEquals("2 trajet(s)/ 222.4 km", text(archive.get(), R.id.archivage_resume));

        path = addPath(archive);
        path.get().findViewById(R.id.km_loadFav).performClick();
        favs = open(path.get()).get();
        rows = favs.findViewById(R.id.KMFavContainer);
        ((LinearLayout) rows.getChildAt(0)).getChildAt(1).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, rows.getChildCount());
    }

    @Test
    public void archiveSentAsXlsByMailOrToThePlatform() throws Exception {
        ActivityController<MainActivity_KM> main = main();
        ActivityController<Activity_Archivage> archive = newArchive(main.get());
        shadowOf(archive.get()).clickMenuItem(R.id.archivage_action_share);
        answer(DialogInterface.BUTTON_POSITIVE);
        // Sharing an archive with no path gives an error toast instead of a file.
        assertEquals(archive.get().getString(R.string.km_share_newFileError), ShadowToast.getTextOfLatestToast());
        fromParis(archive, "Lyon");

        // The positive choice sends the workbook through ACTION_SEND, with the file as
        // EXTRA_STREAM.
        shadowOf(archive.get()).clickMenuItem(R.id.archivage_action_share);
        answer(DialogInterface.BUTTON_POSITIVE);
        Intent send = shadowOf(archive.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        File xls = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        try (HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(xls))) {
            Sheet sheet = book.getSheetAt(0);
            // POI rows and cells are zero-based: row 4 carries the distance as a string, and row 7
            // carries it as a number along with the arrival address.
            assertEquals("111.2", sheet.getRow(4).getCell(1).getStringCellValue());
            assertEquals(111.2, sheet.getRow(7).getCell(2).getNumericCellValue(), 0);
            assertEquals("5 place Bellecour, Lyon", sheet.getRow(7).getCell(4).getStringCellValue());
        }
        archive.pause().resume();
        // After the file is sent, the archive is stored in Database_IK with its sent flag set.
        assertTrue(new Database_IK(archive.get()).getAllArchivages().get(0).getSend());

        shadowOf(archive.get()).clickMenuItem(R.id.archivage_action_share);
        // The negative choice routes the same file to Login_km_ndf and sets the application's type
        // to 2 before the upload.
        answer(DialogInterface.BUTTON_NEGATIVE);
        Intent platform = shadowOf(archive.get()).getNextStartedActivity();
        assertEquals(Login_km_ndf.class.getName(), platform.getComponent().getClassName());
        assertEquals(xls.getPath(), ((Uri) platform.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(2, ((MyCompanyFiles) archive.get().getApplication()).getType());
        // ShareTest's helpers drive the upload: login, storage choice, then the remote listing
        // must contain the workbook's file name.
        Intent storages = ShareTest.login(Robolectric.buildActivity(Login_km_ndf.class, platform).setup().get(),
                ShareTest.ALICE, ShareTest.ALICE_PWD, R.id.connectionCustomer);
        Intent connected = ShareTest.uploaded(Robolectric.buildActivity(Activity_choisir_storage_kn.class, storages).setup().get());
        assertTrue(ShareTest.listed(connected, 23).contains(xls.getName()));
    }
}
