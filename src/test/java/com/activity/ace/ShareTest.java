package com.activity.ace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.activity.valexp.AppTestRunner;
import com.activity.valexp.R;
import com.activity.valexp.TestSupport;
import com.alribex.base.Activity_choisir_storage_kn;
import com.alribex.base.Login_km_ndf;
import com.norlelix.tools.MyCompanyFiles;
import com.norlelix.ws.v1.WebService;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J12 (files shared into a portal folder through LoginActivityDepot) and the upload legs of J15/J20
 * (files shared to Login_km_ndf), against the stand-in; each file is delivered as another app does.
 */
@RunWith(AppTestRunner.class)
public class ShareTest {

    /**
     * The PROVIDER pair is always typed with the connectionProvider button and the other two pairs
     * with connectionCustomer, so each pair must match the button it is used with.
     */
    private static final String PROVIDER = "cabinet@cabinet-exemple.example", PROVIDER_PWD = "Cabinet-2024";
    public static final String ALICE = "alice@boulangerie-martin.example", ALICE_PWD = "Alice-2024";
    private static final String BRUNO = "bruno@garage-durand.example", BRUNO_PWD = "Bruno-2024";

    /**
     * Gives each test a fresh root, so files shared from it lie outside the app's own files
     * directory, unlike the file in filesInsideTheAppDataFolderAreSkipped.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The nanoTime prefix keeps repeated base names apart, while the content is only the base
     * name's bytes. For example, "facture-pneus.txt" writes 17 bytes, which is the length the
     * download check later compares.
     */
    private File file(File dir, String name) throws Exception {
        File file = new File(dir, System.nanoTime() + "-" + name);
        Files.write(file.toPath(), name.getBytes());
        return file;
    }

    /** A SEND (one file) or SEND_MULTIPLE intent, resolved through the manifest's filters to the given screen. */
    private static Intent send(Class<?> to, File... files) {
        // One file gives ACTION_SEND with a single Uri extra, and two or more give
        // ACTION_SEND_MULTIPLE with an ArrayList extra. The text/plain type takes part in
        // intent-filter matching during the query below.
        Intent intent = new Intent(files.length == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE).setType("text/plain");
        ArrayList<Uri> uris = new ArrayList<>();
        for (File f : files) {
            uris.add(Uri.fromFile(f));
        }
        if (files.length == 1) {
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        // Only when the target screen appears among the activities the filters resolve is the
        // intent made explicit. A screen that no longer accepts this action and type fails here
        // instead of being started directly.
        for (ResolveInfo r : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0)) {
            if (r.activityInfo.name.equals(to.getName())) {
                return intent.setClassName(r.activityInfo.packageName, r.activityInfo.name);
            }
        }
        throw new AssertionError(to.getName() + " takes no " + intent.getAction());
    }

    /** Logs in; returns the one screen the login starts. */
    public static Intent login(Activity screen, String email, String pwd, int button) {
        ((EditText) screen.findViewById(R.id.email)).setText(email);
        ((EditText) screen.findViewById(R.id.mdp)).setText(pwd);
        // The click starts the login asynchronously, so the helper waits until some activity has
        // been queued, takes it, and then asserts that no second start is queued.
        screen.findViewById(button).performClick();
        TestSupport.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertNull(shadowOf(screen).getNextStartedActivity());
        return next;
    }

    /**
     * Matches on toString and returns the first equal row; an absent item fails the test rather
     * than returning -1.
     */
    private static int position(Adapter adapter, String item) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).toString().equals(item)) {
                return i;
            }
        }
        throw new AssertionError(item + " not listed");
    }

    /** FilesActivity's list of a folder, the stand-in's listing. */
    private static ListView folder(Intent connected, int folder) {
        // Copies every extra of the intent the login started, then adds the folder and provider
        // ids under the keys FilesActivity reads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilesActivity.class).putExtras(connected)
                .putExtra("folderID", folder).putExtra("providerID", RuntimeEnvironment.getApplication().getString(R.string.providerId));
        ListView list = Robolectric.buildActivity(FilesActivity.class, intent).setup().get().findViewById(R.id.filesList);
        // The adapter is attached after the listing arrives, so callers must not read the list
        // before this wait returns.
        TestSupport.waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /** Names FilesActivity lists in a folder. */
    public static List<String> listed(Intent connected, int folder) {
        ListView list = folder(connected, folder);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(list.getAdapter().getItem(i).toString());
        }
        return names;
    }

    /** Logs in on LoginActivityDepot, opens the folders by name, validates and uploads; returns the picker intent. */
    private Intent shareIntoFolder(Intent send, String email, String pwd, int button, String... path) {
        // The root picker must come up with its validate button hidden. Each name tapped starts a
        // deeper SelectFolderActivity, which is built from that start, and validating the last one
        // starts ShareIntentActivity, which uploads and finishes itself.
        Intent next = login(Robolectric.buildActivity(LoginActivityDepot.class, send).setup().get(), email, pwd, button);
        ActivityController<SelectFolderActivity> root = Robolectric.buildActivity(SelectFolderActivity.class, next).setup();
        assertEquals(View.GONE, root.get().findViewById(R.id.validatefolderButton).getVisibility());
        SelectFolderActivity level = root.get();
        for (String name : path) {
            ListView list = level.findViewById(R.id.browseFolder);
            list.performItemClick(null, position(list.getAdapter(), name), 0);
            level = Robolectric.buildActivity(SelectFolderActivity.class, shadowOf(level).getNextStartedActivity()).setup().get();
        }
        level.findViewById(R.id.validatefolderButton).performClick();
        ShareIntentActivity upload = Robolectric.buildActivity(ShareIntentActivity.class,
                shadowOf(level).getNextStartedActivity()).setup().get();
        TestSupport.waitFor(upload::isFinishing);
        assertEquals(upload.getString(R.string.FileUploaded), ShadowToast.getTextOfLatestToast());
        assertTrue(((MyCompanyFiles) upload.getApplication()).isSend());
        // After the upload has set the application's send flag, pausing and resuming the root
        // picker must make it finish.
        assertTrue(root.pause().resume().get().isFinishing());
        // Returns the intent the login started, whose extras later let FilesActivity list folders.
        return next;
    }

    /** Another app's document provider: content://AUTHORITY/exports/n serves Exports.FILES[n] under its own name. */
    public static class Exports extends ContentProvider {
        static final String AUTHORITY = "com.example.documents";
        /**
         * Static, so indexes keep counting across calls within the run: a file's URI segment is
         * its position at the time it was added.
         */
        static final List<File> FILES = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            File f = FILES.get(Integer.parseInt(uri.getLastPathSegment()));
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[] {f.getName()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opened read-only; the test never expects the app to write back through the provider.
            return ParcelFileDescriptor.open(FILES.get(Integer.parseInt(uri.getLastPathSegment())), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "text/plain";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The content:// URI under which the document provider serves a file. */
    private static Uri document(File f) {
        Robolectric.setupContentProvider(Exports.class, Exports.AUTHORITY);
        Exports.FILES.add(f);
        return Uri.parse("content://" + Exports.AUTHORITY + "/exports/" + (Exports.FILES.size() - 1));
    }

    /** One file shared as a content:// URI from a document provider, then two as file:// URIs. */
    private void sharesOneThenTwoFiles(String email, String pwd, int button, int folder, String... path) throws Exception {
        File one = file(tmp.getRoot(), "facture-pneus.txt"), two = file(tmp.getRoot(), "deux.txt"), three = file(tmp.getRoot(), "trois.txt");
        shareIntoFolder(send(LoginActivityDepot.class, one).putExtra(Intent.EXTRA_STREAM, document(one)), email, pwd, button, path);
        // The second share walks the same path, so all three files should land in one folder.
        Intent connected = shareIntoFolder(send(LoginActivityDepot.class, two, three), email, pwd, button, path);
        assertTrue(listed(connected, folder).containsAll(List.of(one.getName(), two.getName(), three.getName())));
        ListView list = folder(connected, folder);
        DownloadManager.Request r = PrivateSpaceTest.tapAndDownload(list, position(list.getAdapter(), one.getName()),
                "Souhaitez-vous télécharger le fichier: \"" + one.getName() + "\" ?");
        assertEquals(one.length(), IOUtils.toByteArray(new URL(shadowOf(r).getUri().toString())).length);
    }

    @Test
    public void providerSharesOneThenTwoFilesIntoASubfolder() throws Exception {
        sharesOneThenTwoFiles(PROVIDER, PROVIDER_PWD, R.id.connectionProvider, 13, "Transferts", "Entrants");
    }

    @Test
    public void customerSharesOneThenTwoFilesIntoASubfolder() throws Exception {
        sharesOneThenTwoFiles(ALICE, ALICE_PWD, R.id.connectionCustomer, 24, "Dépôts", "Factures");
    }

    /** Shares to Login_km_ndf as a customer; returns the storage screen once it is up. */
    private static Activity_choisir_storage_kn toStorages(Intent send, String email, String pwd) {
        ((MyCompanyFiles) RuntimeEnvironment.getApplication()).setType(new WebService().ndf);
        Intent next = login(Robolectric.buildActivity(Login_km_ndf.class, send).setup().get(), email, pwd, R.id.connectionCustomer);
        return Robolectric.buildActivity(Activity_choisir_storage_kn.class, next).setup().get();
    }

    public static Intent uploaded(Activity_choisir_storage_kn screen) {
        // The storage screen finishes itself once the upload ends, and only then is the toast
        // read. Its intent is the one the login started, so it can serve as the connected intent
        // for listings.
        TestSupport.waitFor(screen::isFinishing);
        assertEquals(screen.getString(R.string.FileUploaded), ShadowToast.getTextOfLatestToast());
        return screen.getIntent();
    }

    @Test
    public void customerWithOneStorageUploadsWithNoChoice() throws Exception {
        File report = file(tmp.getRoot(), "ndf.xls"), shared = file(tmp.getRoot(), "rk.xls");
        Intent connected = uploaded(toStorages(send(Login_km_ndf.class, report), ALICE, ALICE_PWD));
        uploaded(toStorages(send(Login_km_ndf.class, shared).putExtra(Intent.EXTRA_STREAM, document(shared)), ALICE, ALICE_PWD));
        assertTrue(listed(connected, 23).containsAll(List.of(report.getName(), shared.getName())));
    }

    @Test
    public void aFileThatCannotBeSentIsToldSo() throws Exception {
        // The file is never written, so it does not exist and both upload paths must report
        // FileNotUploaded.
        File gone = new File(tmp.getRoot(), "disparu.xls");
        Activity_choisir_storage_kn storages = toStorages(send(Login_km_ndf.class, gone), ALICE, ALICE_PWD);
        TestSupport.waitFor(storages::isFinishing);
        assertEquals(storages.getString(R.string.FileNotUploaded), ShadowToast.getTextOfLatestToast());
        Intent next = login(Robolectric.buildActivity(LoginActivityDepot.class, send(LoginActivityDepot.class, gone)).setup().get(),
                ALICE, ALICE_PWD, R.id.connectionCustomer);
        // Reuses the login's intent but retargets it straight to ShareIntentActivity with a
        // folderId, skipping the folder picker.
        ShareIntentActivity upload = Robolectric.buildActivity(ShareIntentActivity.class,
                next.setClass(storages, ShareIntentActivity.class).putExtra("folderId", 24)).setup().get();
        TestSupport.waitFor(upload::isFinishing);
        assertEquals(upload.getString(R.string.FileNotUploaded), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void customerLoginOpenedWithNoSharedFileGoesOn() {
        // Without EXTRA_STREAM each login screen still starts its usual next screen: the folder
        // picker for LoginActivityDepot and the storage list for Login_km_ndf.
        Intent plain = new Intent(RuntimeEnvironment.getApplication(), LoginActivityDepot.class);
        Intent next = login(Robolectric.buildActivity(LoginActivityDepot.class, plain).setup().get(), ALICE, ALICE_PWD, R.id.connectionCustomer);
        assertEquals(SelectFolderActivity.class.getName(), next.getComponent().getClassName());
        // setClass changes plain in place, so the same extra-free intent now targets Login_km_ndf.
        next = login(Robolectric.buildActivity(Login_km_ndf.class, plain.setClass(RuntimeEnvironment.getApplication(), Login_km_ndf.class))
                .setup().get(), ALICE, ALICE_PWD, R.id.connectionCustomer);
        assertEquals(Activity_choisir_storage_kn.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void customerWithTwoStoragesUploadsToTheOneTapped() throws Exception {
        File report = file(tmp.getRoot(), "rk.xls");
        Activity_choisir_storage_kn screen = toStorages(send(Login_km_ndf.class, report), BRUNO, BRUNO_PWD);
        ListView list = screen.findViewById(R.id.list_storage);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // Taps whichever row has item id 402, so the check does not depend on the order the
        // adapter lists the two storages.
        list.performItemClick(null, list.getAdapter().getItemId(0) == 402 ? 0 : 1, 0);
        Intent connected = uploaded(screen);
        assertTrue(listed(connected, 32).contains(report.getName()));
        assertFalse(listed(connected, 33).contains(report.getName()));
    }

    @Test
    public void filesInsideTheAppDataFolderAreSkipped() throws Exception {
        // Both files go in one SEND_MULTIPLE; the one under getFilesDir must be left out while the
        // other is uploaded.
        File inside = file(RuntimeEnvironment.getApplication().getFilesDir(), "interne.xls");
        File outside = file(tmp.getRoot(), "externe.xls");
        Intent connected = uploaded(toStorages(send(Login_km_ndf.class, inside, outside), ALICE, ALICE_PWD));
        List<String> names = listed(connected, 23);
        assertTrue(names.contains(outside.getName()));
        assertFalse(names.contains(inside.getName()));
    }

    @Test
    public void providerOnLoginKmNdfReachesTheFolderPicker() throws Exception {
        File report = file(tmp.getRoot(), "ndf.pdf");
        Intent next = login(Robolectric.buildActivity(Login_km_ndf.class, send(Login_km_ndf.class, report)).setup().get(),
                PROVIDER, PROVIDER_PWD, R.id.connectionProvider);
        assertEquals(SelectFolderActivity.class.getName(), next.getComponent().getClassName());
        // The provider path carries the shared URI on to the picker under the file_uri extra,
        // unchanged.
        assertEquals(Uri.fromFile(report), next.getParcelableExtra("file_uri"));
    }

    private static String popup(Login_km_ndf screen, String email, String pwd, int button) {
        ((EditText) screen.findViewById(R.id.email)).setText(email);
        ((EditText) screen.findViewById(R.id.mdp)).setText(pwd);
        // The dialog shown before the click is kept, so the wait ends only when a new dialog
        // appears rather than on a stale one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // checkedPerformClick fails the test if the button is not clickable at that moment.
        shadowOf((View) screen.findViewById(button)).checkedPerformClick();
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.dismiss();
        // Waits for the button to be enabled again before the next popup call reuses the same
        // screen.
        TestSupport.waitFor(() -> screen.findViewById(button).isEnabled());
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void loginKmNdfChecksThenRemembersTheHashedPassword() throws Exception {
        Intent send = send(Login_km_ndf.class, file(tmp.getRoot(), "ndf.xls"));
        Login_km_ndf screen = Robolectric.buildActivity(Login_km_ndf.class, send).setup().get();
        // A malformed email, an empty password and a wrong password each raise a popup on the same
        // screen, in turn.
        assertEquals(screen.getString(R.string.PopUpLogMail), popup(screen, "alice.example", ALICE_PWD, R.id.connectionCustomer));
        assertEquals(screen.getString(R.string.PopUpLog), popup(screen, ALICE, "", R.id.connectionCustomer));
        assertEquals(screen.getString(R.string.PopUpLog), popup(screen, ALICE, "mauvais", R.id.connectionCustomer));
        ((CheckBox) screen.findViewById(R.id.remember)).setChecked(true);
        login(screen, ALICE, ALICE_PWD, R.id.connectionCustomer);

        // the next share signs in with the stored hash, the password never typed again
        Login_km_ndf again = Robolectric.buildActivity(Login_km_ndf.class, send).setup().get();
        String hash = ((EditText) again.findViewById(R.id.mdp)).getText().toString();
        // The reopened screen fills the password field itself, and the value must be neither empty
        // nor the typed password.
        assertFalse(hash.isEmpty() || hash.equals(ALICE_PWD));
        // Only the button is clicked, with no text entered, and this must still reach the storage
        // screen.
        again.findViewById(R.id.connectionCustomer).performClick();
        TestSupport.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(Activity_choisir_storage_kn.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
