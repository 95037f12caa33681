package com.alribex.km;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.ace.MainMenuActivity;
import com.activity.valexp.AppTestRunner;
import com.activity.valexp.R;
import com.norlelix.km.Places;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;

/** J16-J20: mileage archives, path editor, location and distance, favourites, export. */
@RunWith(AppTestRunner.class)
@Config(shadows = Places.class)
public class MileageTest {

    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> open(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Picks an end of the path by typing an address in the location screen. */
    static void pick(ActivityController<? extends Activity> path, int end, String place) throws Exception {
        path.get().findViewById(end).performClick();
        Activity loc = open(path.get()).get();
        EditText typed = loc.findViewById(R.id.km_enter_loc);
        typed.setText(place);
        shadowOf(loc).setCurrentFocus(typed);
        loc.findViewById(R.id.km_getCurrentLocManual).performClick();
        loc.findViewById(R.id.km_validateDeparture).performClick();
        assertTrue(loc.isFinishing());
        path.pause().resume();
    }

    static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** From the main menu: a new archive and a new path in it. */
    static ActivityController<KMNewPathActivity> newPath() throws Exception {
        Activity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        menu.findViewById(R.id.km).performClick();
        Activity main = open(menu).get();
        shadowOf(main).clickMenuItem(R.id.km_new_archivage);
        Activity archive = open(main).get();
        archive.findViewById(R.id.archivage_add_path).performClick();
        return open(archive);
    }

    static Location at(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        return l;
    }

    @Test
    public void locationFromCurrentPositionOrTypedAddressThenDistance() throws Exception {
        ActivityController<KMNewPathActivity> path = newPath();
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(46.0, 5.0));
        path.get().findViewById(R.id.km_add1).performClick();
        Activity loc = open(path.get()).get();
        shadowOf(Looper.getMainLooper()).idle();
        GoogleMap map = ((MapFragment) loc.getFragmentManager().findFragmentById(R.id.km_preview_map)).getMap();
        assertEquals(46.0, map.getMarkers().get(0).getPosition().latitude, 0);
        shadowOf(lm).simulateLocation(at(45.0, 5.0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Position actuelle : 10 rue de Rivoli, Paris, France", text(loc, R.id.km_getCurrentLocText));
        assertEquals(45.0, map.getMarkers().get(0).getPosition().latitude, 0);

        ((EditText) loc.findViewById(R.id.km_enter_loc)).setText("Nowhere");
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

        pick(path, R.id.km_add2, "Lyon");
        assertEquals(111.2, new KMManager(path.get()).getKM(path.get().path.getId()).getDist(), 0);
    }

    @Test
    public void archivesListNewRenameAddPathTotalsDelete() throws Exception {
        Activity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        menu.findViewById(R.id.km).performClick();
        ActivityController<MainActivity_KM> main = open(menu);
        assertTrue(shadowOf(main.get()).clickMenuItem(R.id.km_new_archivage));
        ActivityController<Activity_Archivage> archive = open(main.get());
        assertEquals(new Archivage_KMPath().getLabel(), text(archive.get(), R.id.archivage_title));

        archive.get().findViewById(R.id.archivage_add_path).performClick();
        ActivityController<KMNewPathActivity> path = open(archive.get());
        pick(path, R.id.km_add1, "Paris");
        pick(path, R.id.km_add2, "Lyon");
        shadowOf(path.get()).clickMenuItem(R.id.km_action_done);
        assertTrue(path.get().isFinishing());
        archive.pause().resume();
        assertEquals("1 trajet(s)/ 111.2 km", text(archive.get(), R.id.archivage_resume));
        ListView paths = archive.get().findViewById(R.id.list_path);
        assertEquals("10 rue de Rivoli, Paris", row(paths, 0, R.id.path_start_adresse));

        ((EditText) archive.get().findViewById(R.id.archivage_title)).setText("Tournée mars");
        shadowOf(archive.get()).clickMenuItem(R.id.archivage_action_done);
        assertTrue(archive.get().isFinishing());
        main.pause().resume();
        ListView list = main.get().findViewById(R.id.liste_archivage);
        assertEquals("Tournée mars", row(list, 0, R.id.label_archivage));
        assertEquals("1 trajets / 111.2 km", row(list, 0, R.id.nb_path));

        shadowOf(list).performItemClick(0);
        archive = open(main.get());
        shadowOf(archive.get()).clickMenuItem(R.id.archivage_action_delete);
        confirm();
        assertTrue(archive.get().isFinishing());
        main.pause().resume();
        assertEquals(0, list.getAdapter().getCount());
    }
}
