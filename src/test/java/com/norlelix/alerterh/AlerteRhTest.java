/*
 * Exercises the alert screens: the stored alert list with its icons and reopening, the type list
 * and its form, login with typed or remembered credentials, PDF generation and upload, and the
 * store's pruning and sharing rules. fillAndLogIn drives one alert from the list's add button
 * through form, picture, date and login to the storage screen, and keeps the list controller in
 * shown so tests can resume it later. Network steps run asynchronously, so tests wait with
 * TestSupport.waitFor before reading the next screen, and stored() reads the uploaded PDFs back
 * from the remote activity feed.
 */
package com.norlelix.alerterh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.ace.MainMenuActivity;
import com.activity.valexp.AppTestRunner;
import com.activity.valexp.R;
import com.activity.valexp.TestSupport;
import com.alribex.km.MileageTest;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

/** J22 (alert list, type list, reopening) and J23 (form, login, PDF, upload), then their rules. */
@RunWith(AppTestRunner.class)
public class AlerteRhTest {

    static final String ALICE = "alice@boulangerie-martin.example", BRUNO = "bruno@garage-durand.example";
    /**
     * Alert store over the application context, recreated before each test so that tests can add
     * and read alerts without going through the screens.
     */
    Alerte_Manager_File store;
    /**
     * Set by fillAndLogIn to the alert list's controller so that a test can pause and resume that
     * list after the upload.
     */
    ActivityController<Main_Alerte_RH> shown;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
        store = new Alerte_Manager_File(new ContextWrapper(RuntimeEnvironment.getApplication()));
    }

    /**
     * Pops the next started intent, asserts its target class and sets that activity up with it; if
     * nothing was started the intent is null and this throws.
     */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * daysAgo counts whole days back from now; the pruning checks use 29, 31 and 35.
     */
    static Alerte alerte(int id, String type, int daysAgo) {
        Alerte a = new Alerte(type);
        a.setId(id);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -daysAgo);
        a.setDate(c.getTime());
        return a;
    }

    /**
     * Fills each pixel with a seeded random colour. Noise keeps PNG compression low, so a
     * 150-pixel image (67 500 bytes raw) stays well above a 20 000-byte storage, and the seed
     * makes each file reproducible.
     */
    static File picture(int size, long seed) throws Exception {
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(seed);
        for (int i = 0; i < size * size; i++)
            img.setRGB(i % size, i / size, random.nextInt());
        File f = File.createTempFile("justificatif", ".png");
        ImageIO.write(img, "png", f);
        return f;
    }

    /** From "add" on the alert list up to the storage screen: the type's option, a picture, the date, then the login. */
    Activity_choisir_storage fillAndLogIn(int typeRow, String option, String value, File pic, int daysAgo, String email, String pwd) {
        shown = Robolectric.buildActivity(Main_Alerte_RH.class).setup();
        Main_Alerte_RH main = shown.get();
        main.findViewById(R.id.add_alerte).performClick();
        List_evenement types = next(main, List_evenement.class);
        ((ListView) types.findViewById(R.id.list_type)).performItemClick(null, typeRow, 0);
        Evenement form = next(types, Evenement.class);
        type(form, R.id.alerte_societe, "Boulangerie Martin");
        // The surname carries typeRow as a suffix, so stored() can later find this alert's PDF by
        // name.
        type(form, R.id.alerte_nom, "Petit" + typeRow);
        type(form, R.id.alerte_prenom, "Léa");
        type(form, R.id.alerte_comment, "Comment " + typeRow);
        // Alerte.vues is a static map from option label to its field, filled when the form is
        // built; the option is set through it rather than by view id.
        if (option != null)
            Alerte.vues.get(option).setText(value);
        if (pic != null) {
            // The picture button starts a picker, and receiveResult answers that very intent with
            // the file's URI as if the user had chosen it.
            form.findViewById(R.id.alerte_pic).performClick();
            shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(pic)));
        }
        // The date changes only when daysAgo is positive; 0 keeps the form's default.
        if (daysAgo > 0) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DATE, -daysAgo);
            form.findViewById(R.id.alerte_date).performClick();
            MileageTest.date(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        }
        form.findViewById(R.id.alerte_valider).performClick();
        Activity_Login_password login = next(form, Activity_Login_password.class);
        // A null password leaves the fields empty and relies on credentials remembered by an
        // earlier login.
        if (pwd != null) {
            type(login, R.id.email, email);
            type(login, R.id.mdp, pwd);
            ((CheckBox) login.findViewById(R.id.remember)).setChecked(true);
        }
        login.findViewById(R.id.alerte_valider).performClick();
        // Login is asynchronous; peekNextStartedActivity checks without consuming the intent that
        // next() then pops. The storage screen then either finishes on its own or shows a list of
        // storages to choose from.
        TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Activity_choisir_storage storage = next(login, Activity_choisir_storage.class);
        TestSupport.waitFor(() -> storage.isFinishing() || ((ListView) storage.findViewById(R.id.list_storage)).getAdapter() != null);
        return storage;
    }

    /** The alert PDF of this employee the stand-in stored: its text, whether it holds a picture, the upload's note. */
    static String[] stored(String userkey, String nom) throws Exception {
        // Fetches the user key's activity feed as JSON; the entry whose title contains _AlerteRH_
        // followed by the surname is the one sent.
        String feed = IOUtils.toString(new URL("https://ws.service.example/CustomerService.svc/activities?userkey=" + userkey
                + "&providerid=1207"), StandardCharsets.UTF_8);
        for (JsonElement e : JsonParser.parseString(feed).getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("elementTitle").getAsString().contains("_AlerteRH_" + nom + "_")) {
                byte[] pdf = IOUtils.toByteArray(new URL(o.get("elementURL").getAsString()));
                // ISO-8859-1 maps each byte to one char, so searching the raw bytes for
                // /Subtype/Image tells whether the PDF embeds an image. That flag comes back as a
                // string next to page 1's text and the upload message; when no entry matches, the
                // method returns null.
                return new String[] {PdfTextExtractor.getTextFromPage(new PdfReader(pdf), 1),
                        "" + new String(pdf, StandardCharsets.ISO_8859_1).contains("/Subtype/Image"), o.get("message").getAsString()};
            }
        }
        return null;
    }

    /**
     * Builds a fresh row view for the position without recycling, so it reflects the current data.
     */
    static View row(Main_Alerte_RH main, int position) {
        ListView list = main.findViewById(R.id.list_alerte);
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void j22_listTypesAndReopen() {
        // Alert 1 is shared and alert 2 is not; rows are told apart by their id text because the
        // list order is not asserted.
        Alerte shared = alerte(1, Alerte.Arret, 2);
        shared.setIsShared(true);
        Alerte open = alerte(2, Alerte.Fin, 1);
        open.setNom("Durand");
        open.setComment("Départ le 3");
        open.setFirstElement("Démission");
        store.add_alerte(shared);
        store.add_alerte(open);

        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        menu.findViewById(R.id.alerte_rh).performClick();
        Main_Alerte_RH main = next(menu, Main_Alerte_RH.class);
        assertEquals(2, ((ListView) main.findViewById(R.id.list_alerte)).getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            View row = row(main, i);
            boolean isShared = ((TextView) row.findViewById(R.id.id_alerte)).getText().toString().equals("1");
            assertEquals(isShared ? Alerte.Arret : Alerte.Fin, ((TextView) row.findViewById(R.id.type_alerte)).getText());
            assertEquals(isShared ? R.drawable.ic_alertrh_arret : R.drawable.ic_alertrh_fin,
                    shadowOf(((ImageView) row.findViewById(R.id.image_alerte_instance)).getDrawable()).getCreatedFromResId());
            assertEquals(isShared ? R.drawable.ic_alertrh_shared : R.drawable.ic_alertrh_non_shared,
                    shadowOf(row.findViewById(R.id.image_alerte_states).getBackground()).getCreatedFromResId());
            // Clicking the shared row starts nothing, while the unshared row opens its form, which
            // next() below collects whichever row came first.
            row.performClick();
            if (isShared)
                assertNull(shadowOf(main).getNextStartedActivity());
        }
        Evenement reopened = next(main, Evenement.class);
        assertEquals("Durand", ((TextView) reopened.findViewById(R.id.alerte_nom)).getText().toString());
        assertEquals("Départ le 3", ((TextView) reopened.findViewById(R.id.alerte_comment)).getText().toString());
        // Reopened fields come from the stored alert: the first option element fills the Motif
        // field, and the date label follows the alert type.
        assertEquals("Démission", Alerte.vues.get("Motif").getText().toString());
        assertEquals("Date de départ : ", ((TextView) reopened.findViewById(R.id.alerte_date_label)).getText());

        main.findViewById(R.id.add_alerte).performClick();
        List_evenement types = next(main, List_evenement.class);
        ListView list = types.findViewById(R.id.list_type);
        // There are six alert types; the fourth builds a form with its own date label and exactly
        // two option fields.
        assertEquals(6, list.getAdapter().getCount());
        list.performItemClick(null, 3, 0);
        Evenement form = next(types, Evenement.class);
        assertEquals("Date de l'accident : ", ((TextView) form.findViewById(R.id.alerte_date_label)).getText());
        assertEquals(2, Alerte.vues.size());
    }

    @Test
    public void j23_twoAlertsSentAndShared() throws Exception {
        String[][] sent = {{"Type de contrat", " CDI"}, {"Motif", "Maladie"}};
        String userkey = null;
        for (int n = 0; n < 2; n++) {
            // the first login is typed and remembered, the second one uses the stored hash
            Activity_choisir_storage storage = fillAndLogIn(n, sent[n][0], sent[n][1], picture(40, n), 0, ALICE, n == 0 ? "Alice-2024" : null);
            // The storage screen finishing on its own means the upload ended without a storage
            // choice; its user key is kept for reading the feed.
            assertTrue(storage.isFinishing());
            userkey = storage.userkey;
        }
        // back on the list the second alert was added from
        Main_Alerte_RH main = shown.pause().resume().get();
        // After the uploads, both new alerts are listed with the shared icon.
        assertEquals(2, ((ListView) main.findViewById(R.id.list_alerte)).getAdapter().getCount());
        for (int n = 0; n < 2; n++)
            assertEquals(R.drawable.ic_alertrh_shared,
                    shadowOf(row(main, n).findViewById(R.id.image_alerte_states).getBackground()).getCreatedFromResId());

        for (int n = 0; n < 2; n++) {
            String[] pdf = stored(userkey, "Petit" + n);
            // Each PDF lists the option as label, colon and value, along with the comment and the
            // sender's email, and embeds the picture. The upload message names the alert type:
            // NoveauContrat for row 0 and Arret for row 1.
            assertTrue(pdf[0], pdf[0].contains(sent[n][0] + " : " + sent[n][1]));
            assertTrue(pdf[0], pdf[0].contains("Commentaire : Comment " + n));
            assertTrue(pdf[0], pdf[0].contains("Emise par : " + ALICE));
            assertEquals("true", pdf[1]);
            assertEquals("Alerte RH : " + new String[] {Alerte.NoveauContrat, Alerte.Arret}[n], pdf[2]);
        }

        // an alert dated 35 days back is sent, then pruned: the upload ends and the list keeps the two others
        assertTrue(fillAndLogIn(5, null, null, null, 35, ALICE, null).isFinishing());
        assertEquals("Alerte RH : " + Alerte.RAS, stored(userkey, "Petit5")[2]);
        assertEquals(2, ((ListView) shown.pause().resume().get().findViewById(R.id.list_alerte)).getAdapter().getCount());
    }

    @Test
    public void rule_olderThan30DaysPruned() {
        // 31 days back is dropped by get_alertes and 29 is kept, so the limit lies in between. The
        // dropped alert's file, named by its id in the Alerte directory, is deleted too.
        store.add_alerte(alerte(1, Alerte.RAS, 31));
        store.add_alerte(alerte(2, Alerte.RAS, 29));
        List<Alerte> kept = store.get_alertes();
        assertEquals(1, kept.size());
        assertEquals(2, kept.get(0).getId());
        assertFalse(new File(RuntimeEnvironment.getApplication().getDir("Alerte", 0), "1").exists());
        // marking one shared after the pruning changes that alert's own file
        Alerte third = alerte(3, Alerte.RAS, 1);
        store.add_alerte(third);
        // modif_alerte with true marks only that alert shared; the earlier kept alert stays
        // unshared.
        store.modif_alerte(third, true);
        assertTrue(Alerte_Manager_File.get_alerte(store.get_alertes(), 3).getIsShared());
        assertFalse(Alerte_Manager_File.get_alerte(store.get_alertes(), 2).getIsShared());
    }

    @Test
    public void rule_reopenedOptionsKeepTheirValues() {
        Alerte a = alerte(1, Alerte.NoveauContrat, 0);
        a.setFirstElement("Oui");
        a.setSecondElement(" CDD");
        store.add_alerte(a);
        Robolectric.buildActivity(Evenement.class, new Intent().putExtra("Id", "1").putExtra("strType", Alerte.NoveauContrat)).setup();
        for (TextView field : Alerte.vues.values()) {
            String loaded = field.getText().toString();
            // Each option field keeps the value loaded from the stored alert after a click, so
            // opening an option does not reset it.
            field.performClick();
            assertEquals(loaded, field.getText().toString());
        }
    }

    @Test
    public void rule_loginRetriedAfterAStaleHashWithoutAlertId() {
        // A stored email with a stale password hash makes the first login attempt end in an alert
        // dialog. The button stays enabled, so a typed password can retry and reach the storage
        // screen.
        RuntimeEnvironment.getApplication().getSharedPreferences("dataAppFile", 0).edit()
                .putString("email", ALICE).putString("password", "0000").commit();
        Intent in = new Intent().putExtra("URI_IMAGE", "").putExtra("Type_Alerte_RH", Alerte.RAS)
                .putExtra("ALERTE", new Gson().toJson(alerte(1, Alerte.RAS, 0)));
        Activity_Login_password login = Robolectric.buildActivity(Activity_Login_password.class, in).setup().get();
        View valider = login.findViewById(R.id.alerte_valider);
        valider.performClick();
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(valider.isEnabled());
        type(login, R.id.mdp, "Alice-2024");
        valider.performClick();
        TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(Activity_choisir_storage.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rule_pdfWithoutOptionsNorPicture() throws Exception {
        Alerte a = alerte(1, Alerte.RAS, 0);
        a.setComment("Rien");
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        // create_interface builds the option fields into fresh, unfilled views, and getPdf returns
        // the PDF's URI. The page must end at the picture label and carry no embedded image.
        a.create_interface(new TextView(ctx), new LinearLayout(ctx), ctx);
        byte[] pdf = FileUtils.readFileToByteArray(new File(a.getPdf(Uri.fromFile(new File("")), ALICE).getPath()));
        String text = PdfTextExtractor.getTextFromPage(new PdfReader(pdf), 1);
        assertTrue(text, text.contains("Date de l'alerte : ") && text.contains("Commentaire : Rien") && text.endsWith("Justificatif :"));
        assertFalse(new String(pdf, StandardCharsets.ISO_8859_1).contains("/Subtype/Image"));
    }

    @Test
    public void rule_sharedOnlyWhenTheUploadSucceeds() throws Exception {
        // Bruno has two storages; "Alertes RH" holds 20 000 bytes, less than this PDF
        Activity_choisir_storage storage = fillAndLogIn(5, null, null, picture(150, 7), 0, BRUNO, "Bruno-2024");
        // The second of the two storages is chosen; the PDF exceeds its space, so the upload fails
        // with a toast and the stored alert stays unshared.
        ListView list = storage.findViewById(R.id.list_storage);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Alertes RH", ((TextView) row.findViewById(R.id.storage)).getText());
        list.performItemClick(row, 1, 0);
        TestSupport.waitFor(storage::isFinishing);
        assertEquals(storage.getString(R.string.FileNotUploaded), ShadowToast.getTextOfLatestToast());
        assertFalse(store.get_alertes().get(0).getIsShared());
    }
}
