/*
 * Tests the private space screen by screen, starting from the launcher: openLogin, submit and
 * login drive the login form, open and click turn recorded intents into real Robolectric
 * activities, loaded waits for a list's adapter, and row and find flatten a list row into " |
 * "-separated text. tapAndDownload answers the download question and returns the single
 * DownloadManager request it queued. Each test logs in again, because intents and screens are
 * rebuilt rather than kept. Saved login choices and server data persist between steps inside one
 * test, and some checks use find because rows from other tests can come first.
 */
package com.activity.ace;

import static com.activity.valexp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.activity.valexp.AppTestRunner;
import com.activity.valexp.R;
import com.google.gson.Gson;
import com.norlelix.ws.v1.WSConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

/** The private space (J2-J9), run from the launcher against the back-end stand-in. */
@RunWith(AppTestRunner.class)
public class PrivateSpaceTest {

    /**
     * The two test accounts: a provider and a customer. The boolean passed to submit and login
     * chooses which account and which login button are used.
     */
    static final String PROVIDER = "cabinet@cabinet-exemple.example", CUSTOMER = "alice@boulangerie-martin.example";

    /** The login screen as the launcher's "private space" button opens it. */
    static LoginActivity openLogin() {
        MainMenuActivity main = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        main.findViewById(R.id.bprivate).performClick();
        return Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Types e-mail and password, clicks a login button and returns the popup's text, or null once the next screen starts. */
    static String submit(LoginActivity login, String email, String pwd, boolean provider) {
        // The latest popup is recorded first, so a popup left over from an earlier submit is not
        // taken as this attempt's answer.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.mdp)).setText(pwd);
        login.findViewById(provider ? R.id.connectionProvider : R.id.connectionCustomer).performClick();
        // peekNextStartedActivity leaves the intent in place, so login and the tests can still
        // consume it afterwards.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before || shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).peekNextStartedActivity() != null ? null
                : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Signs in through the login screen; returns the intent that opens the private menu. */
    static Intent login(boolean provider) {
        LoginActivity login = openLogin();
        submit(login, provider ? PROVIDER : CUSTOMER, provider ? "Cabinet-2024" : "Alice-2024", provider);
        // This consumes the recorded intent, so a second call on the same login screen would
        // return null.
        return shadowOf(login).getNextStartedActivity();
    }

    /** Starts the screen an intent names, as the system would. */
    static Activity open(Intent intent) throws Exception {
        // The intent must be explicit: the screen's class is loaded from the component name and
        // must be an Activity subclass.
        Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** Clicks a button and opens the screen it starts. */
    static Activity click(Activity from, int button) throws Exception {
        from.findViewById(button).performClick();
        return open(shadowOf(from).getNextStartedActivity());
    }

    /** The list once its data has arrived. */
    static ListView loaded(Activity a, int list) {
        // Screens set their adapter only after the data arrives, so a non-null adapter means the
        // list is filled.
        waitFor(() -> ((ListView) a.findViewById(list)).getAdapter() != null);
        return a.findViewById(list);
    }

    /** The texts of row i as the adapter draws it. */
    static String row(ListView list, int i) {
        StringBuilder out = new StringBuilder();
        texts(list.getAdapter().getView(i, null, list), out);
        // Each text is followed by " | " and the final space is trimmed off, so a single "Bilans"
        // becomes "Bilans |".
        return out.toString().trim();
    }

    static void texts(View v, StringBuilder out) {
        // Empty TextViews are skipped, so blank fields leave no gap in the joined text.
        if (v instanceof TextView && ((TextView) v).length() > 0) {
            out.append(((TextView) v).getText()).append(" | ");
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The first row whose texts start so (uploads made by other test classes come on top of the seeded feed). */
    static int find(ListView list, String start) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (row(list, i).startsWith(start)) {
                return i;
            }
        }
        // Fails the test, quoting the missing prefix, when no row matches.
        throw new AssertionError(start + " not listed");
    }

    /** Taps a list row; the answer "Oui" to a download question queues the download, whose request is returned. */
    static DownloadManager.Request tapAndDownload(ListView list, int i, String question) {
        ShadowDownloadManager dm = shadowOf((DownloadManager) list.getContext().getSystemService(Context.DOWNLOAD_SERVICE));
        // The count before the tap identifies the new request by its index.
        int queued = dm.getRequestCount();
        // With a null view the list still calls its item click listener for position i.
        list.performItemClick(null, i, i);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(question, shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button posted to the main looper, so the request is queued
        // before it is counted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(queued + 1, dm.getRequestCount());
        return dm.getRequest(queued);
    }

    @Test
    public void j2LoginPopupsRememberAndMenu() {
        LoginActivity login = openLogin();
        // A malformed address gives the mail popup; an empty or wrong password gives the same
        // generic login popup.
        assertEquals(login.getString(R.string.PopUpLogMail), submit(login, "cabinet@example", "x", true));
        assertEquals(login.getString(R.string.PopUpLog), submit(login, PROVIDER, "", true));
        assertEquals(login.getString(R.string.PopUpLog), submit(login, PROVIDER, "wrong", true));
        ((CheckBox) login.findViewById(R.id.remember)).setChecked(true);
        assertEquals(null, submit(login, PROVIDER, "Cabinet-2024", true));
        Intent menu = shadowOf(login).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals("PROVIDER", menu.getStringExtra("type"));
        assertNotEquals("", new Gson().fromJson(menu.getStringExtra("connectData"), WSConnection.class).getUserKey());
        // The password field is cleared after a successful login.
        assertEquals("", ((EditText) login.findViewById(R.id.mdp)).getText().toString());

        LoginActivity again = openLogin();
        assertEquals(PROVIDER, ((EditText) again.findViewById(R.id.email)).getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.remember)).isChecked());
        ((CheckBox) again.findViewById(R.id.remember)).setChecked(false);
        // Logging in with remember unticked makes the login screen forget, so the third login
        // screen shows an empty e-mail field.
        assertEquals(null, submit(again, CUSTOMER, "Alice-2024", false));
        menu = shadowOf(again).getNextStartedActivity();
        assertEquals("CUSTOMER", menu.getStringExtra("type"));
        // A customer menu also carries its provider's id.
        assertEquals("1207", menu.getStringExtra("providerID"));
        assertEquals("", ((EditText) openLogin().findViewById(R.id.email)).getText().toString());
    }

    @Test
    public void j3PushMessageSignsInByGuidAndOpensNews() throws Exception {
        // Each case lists user type, guid and the expected start of the first news row for that
        // account.
        String[][] cases = {{"ProviderUser", "7d1c2e0a-5b1f-4c3e-9a77-0f2b6c1d1207", "Nouvelle version du porta..."},
                {"CustomerUser", "3f6e9b52-8a41-4d0c-b2c7-5001a1ce5001", "TVA : échéance du 24"}};
        for (String[] c : cases) {
            // the push service's broadcast, which the manifest's receiver hands on to the app's push service
            Context app = RuntimeEnvironment.getApplication();
            // The broadcast carries the app's package as its category so that the manifest's
            // receiver accepts it; idling the looper delivers it.
            app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                    .putExtra("title", "Nouveau document").putExtra("alert", "Bilan déposé").putExtra("alertType", "FileUploaded")
                    .putExtra("guid", c[1]).putExtra("userType", c[0]).putExtra("PROVIDER_ID", "1207"));
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Intent started = shadowOf((android.app.Application) app).getNextStartedService();
            assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
            // Robolectric only records the service start, so the service is created and
            // onStartCommand is called by hand with the recorded intent.
            ServiceController<GCMIntentService> service = Robolectric.buildService(GCMIntentService.class, started).create();
            service.get().onStartCommand(started, 0, 1);
            NotificationManager nm = (NotificationManager) service.get().getSystemService(Context.NOTIFICATION_SERVICE);
            // The wait for exactly one notification relies on cancelAll at the end of each case.
            waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
            Notification n = shadowOf(nm).getAllNotifications().get(0);
            assertEquals("Nouveau document", n.extras.getString(Notification.EXTRA_TITLE));
            // The saved intent is the one the notification's PendingIntent would fire when tapped.
            Intent tap = shadowOf(n.contentIntent).getSavedIntent();
            assertEquals(c[1], tap.getStringExtra("MY_GUID"));
            // Two hops: the tapped screen signs in with the guid and starts the news list.
            Activity news = open(shadowOf(open(tap)).getNextStartedActivity());
            assertTrue(news instanceof ListNewsActivity);
            assertTrue(row(loaded(news, R.id.newsList), 0).startsWith(c[2]));
            nm.cancelAll();
        }
    }

    @Test
    public void j4MenuButtonsOpenScreensAndDisconnect() throws Exception {
        // Buttons and expected screens are paired by index.
        int[] buttons = {R.id.actuality, R.id.activity, R.id.files, R.id.contacts, R.id.settings};
        Class<?>[] screens = {ListNewsActivity.class, ActivityActivity.class, FilesActivity.class, ContactActivity.class, SettingsActivity.class};
        for (boolean provider : new boolean[] {true, false}) {
            Activity menu = open(login(provider));
            for (int i = 0; i < buttons.length; i++) {
                menu.findViewById(buttons[i]).performClick();
                Intent next = shadowOf(menu).getNextStartedActivity();
                assertEquals(screens[i].getName(), next.getComponent().getClassName());
                assertEquals(provider ? "PROVIDER" : "CUSTOMER", next.getStringExtra("type"));
                assertNotNull(next.getStringExtra("connectData"));
                // Only customer screens carry the provider id; provider screens have no such
                // extra.
                assertEquals(provider ? null : "1207", next.getStringExtra("providerID"));
            }
            menu.findViewById(R.id.disconnecting).performClick();
            assertTrue(menu.isFinishing());
            Intent result = shadowOf(menu).getResultIntent();
            // Disconnecting finishes the menu; only the customer menu returns a result, with
            // "DECO" in it.
            assertEquals(provider ? null : "DECO", result == null ? null : result.getStringExtra("result"));
        }
    }

    @Test
    public void j5NewsListAndDetail() throws Exception {
        ListView list = loaded(click(open(login(false)), R.id.actuality), R.id.newsList);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Bilan 2024 disponible | 10/01/2025 | Votre bilan 2024 est disponible dans le dossier Comptabilité. |", row(list, 1));
        View bilan = list.getAdapter().getView(1, null, list);
        // The news row's image must load for the drawable to be set.
        assertNotNull(((ImageView) bilan.findViewById(R.id.listNewsImage)).getDrawable());
        list.performItemClick(null, 1, 1);
        Activity detail = open(shadowOf((Activity) list.getContext()).getNextStartedActivity());
        assertEquals("Bilan 2024 disponible", ((TextView) detail.findViewById(R.id.listNewsTitleChild)).getText().toString());
        assertEquals("Votre bilan 2024 est disponible dans le dossier Comptabilité.",
                ((TextView) detail.findViewById(R.id.listNewsContentChild)).getText().toString().trim());
        assertNotNull(((ImageView) detail.findViewById(R.id.listNewsImageChild)).getDrawable());
    }

    @Test
    public void j6ActivityFeedAndFileDownload() throws Exception {
        // For the provider only the presence of a row is checked; the customer list is tested in
        // detail.
        find(loaded(click(open(login(true)), R.id.activity), R.id.activityList), "Dossier modifié | 05/01/2025");
        ListView list = loaded(click(open(login(false)), R.id.activity), R.id.activityList);
        // find is used because rows added by other tests can sit above the seeded ones.
        int moved = find(list, "Fichier déplacé | 11/01/2025 09:15 | Grand-livre-2024.txt | Comptabilité | Cabinet Exemple |");
        DownloadManager.Request r = tapAndDownload(list, moved, "Souhaitez-vous télécharger le fichier: \"Grand-livre-2024.txt\" ?");
        assertEquals("Grand-livre-2024.txt", shadowOf(r).getTitle());
        // The MIME type follows from the .txt extension.
        assertEquals("text/plain", shadowOf(r).getMimeType());
        assertEquals("https://ws.files-portal.example/files/102", shadowOf(r).getUri().toString());
        // The file is saved under the public Download directory with its own name.
        assertTrue(shadowOf(r).getDestination().getPath().endsWith("/Download/Grand-livre-2024.txt"));
        // a deleted file is offered too; its address is kept, the server no longer holds it
        r = tapAndDownload(list, find(list, "Fichier supprimé | 12/01/2025 17:40 | Brouillon.txt"),
                "Souhaitez-vous télécharger le fichier: \"Brouillon.txt\" ?");
        assertEquals("https://ws.files-portal.example/files/105", shadowOf(r).getUri().toString());
    }

    @Test
    public void j7FoldersThenFilesAndDownload() throws Exception {
        // replace drops the " |" separators, leaving just the folder name.
        assertEquals("Documents du cabinet", row(loaded(click(open(login(true)), R.id.files), R.id.filesList), 0).replace(" |", ""));
        Activity menu = open(login(false));
        Activity root = click(menu, R.id.files);
        ListView list = loaded(root, R.id.filesList);
        assertEquals(2, list.getAdapter().getCount());
        // Tapping a folder row starts a new files screen for that folder, titled with the folder's
        // name.
        list.performItemClick(null, 0, 0);
        Activity compta = open(shadowOf(root).getNextStartedActivity());
        list = loaded(compta, R.id.filesList);
        assertEquals("Comptabilité", compta.getActionBar().getTitle());
        // Folder rows come before file rows, as FilesAdapter orders them.
        assertEquals("Bilans |", row(list, 0));
        assertEquals("Grand-livre-2024.txt |", row(list, 1));
        DownloadManager.Request r = tapAndDownload(list, 1, "Souhaitez-vous télécharger le fichier: \"Grand-livre-2024.txt\" ?");
        assertEquals("https://ws.files-portal.example/files/102", shadowOf(r).getUri().toString());
        // left before the listing arrives, the screen loads it again on return; a failed listing lets go of its dialog
        menu.findViewById(R.id.files).performClick();
        Intent files = shadowOf(menu).getNextStartedActivity();
        // The screen is paused, stopped and restarted right after setup, before its listing
        // arrives; the list must still load and its dialog must close.
        loaded(Robolectric.buildActivity(FilesActivity.class, files).setup().pause().stop().restart().resume().get(), R.id.filesList);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Folder id 999 makes the listing fail; the test only requires that the loading dialog
        // closes.
        Robolectric.buildActivity(FilesActivity.class, files.putExtra("folderID", 999)).setup();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void j8ContactsDetailAndCall() throws Exception {
        assertEquals("Bruno Durand |", row(loaded(click(open(login(true)), R.id.contacts), R.id.contactList), 0));
        ListView list = loaded(click(open(login(false)), R.id.contacts), R.id.contactList);
        // The expected order agrees with Contact.compareTo, which compares last names first.
        assertEquals("Denis Bernard |", row(list, 0));
        assertEquals("Claire Petit |", row(list, 1));
        list.performItemClick(null, 1, 1);
        Activity claire = open(shadowOf((Activity) list.getContext()).getNextStartedActivity());
        assertEquals("claire.petit@cabinet-exemple.example", ((TextView) claire.findViewById(R.id.contactEmailChild)).getText().toString());
        assertNotNull(((ImageView) claire.findViewById(R.id.contactImageChild)).getDrawable());
        TableLayout table = claire.findViewById(R.id.LinLayContactChild);
        // One table row per extra entry; row 1 holds the phone label and its value.
        assertEquals(3, table.getChildCount());
        TextView phone = (TextView) ((TableRow) table.getChildAt(1)).getChildAt(1);
        assertEquals("01 23 45 67 80", phone.getText().toString());
        phone.performClick();
        Intent call = shadowOf(claire).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel://01 23 45 67 80", call.getData().toString());
        list.performItemClick(null, 0, 0);
        Activity denis = open(shadowOf((Activity) list.getContext()).getNextStartedActivity());
        // A contact with no extra entries shows the NoInformation message instead of a table.
        assertEquals(claire.getString(R.string.NoInformation), ((TextView) denis.findViewById(R.id.contactMessageChild)).getText().toString());
    }

    @Test
    public void j9SettingsLoadAndSave() throws Exception {
        int[] switches = {R.id.DownloadSettingsSwitch, R.id.UploadSettingsSwitch, R.id.NewsSettingsSwitch};
        for (boolean provider : new boolean[] {true, false}) {
            Activity menu = open(login(provider));
            Activity settings = click(menu, R.id.settings);
            boolean[] before = new boolean[3];
            for (int i = 0; i < 3; i++) {
                before[i] = ((Switch) settings.findViewById(switches[i])).isChecked();
                ((Switch) settings.findViewById(switches[i])).setChecked(i == 1 ? before[i] : !before[i]);
            }
            settings.findViewById(R.id.SaveSettings).performClick();
            // Saving answers with the confirmation popup.
            assertEquals(settings.getString(R.string.PopUpSettings), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            // A fresh settings screen loads the states again, so it must show exactly what was
            // saved.
            Activity again = click(menu, R.id.settings);
            for (int i = 0; i < 3; i++) {
                assertEquals(i == 1 ? before[i] : !before[i], ((Switch) again.findViewById(switches[i])).isChecked());
            }
        }
    }
}
