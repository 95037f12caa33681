/*
 * Each test starts at the main menu, clicks a button and rebuilds the screen from the intent the
 * menu recorded, because Robolectric only records started activities and does not launch them. It
 * waits for the loading dialog to close, checks the loaded texts, then clicks buttons and inspects
 * the intents they start. Mail buttons start a chooser, so the mail itself is read from the
 * chooser's inner intent. The rate button is tested in three situations: the store app opens, the
 * store app is missing but a browser handles the web page, and nothing resolves.
 */
package com.activity.ace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import com.activity.valexp.AppTestRunner;
import com.activity.valexp.R;
import com.activity.valexp.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** J10 (firm presentation) and J11 (recommendation), started from the main menu, against the stand-in. */
@RunWith(AppTestRunner.class)
public class PresentationTest {

    /**
     * The store web page that the rate button falls back to; the last test expects exactly this
     * address as the started intent's data.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.activity.valexp";

    /**
     * setup runs the whole create-start-resume sequence, so the menu's click listeners are wired
     * before the click.
     */
    private static <T extends Activity> T fromMainMenu(int button, Class<T> screen) {
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        menu.findViewById(button).performClick();
        return Robolectric.buildActivity(screen, shadowOf(menu).getNextStartedActivity()).setup().get();
    }

    /** The mail composer inside the chooser the screen started last. */
    private static Intent mail(Activity screen) {
        // getNextStartedActivity consumes the recorded intent, so each call returns the next
        // screen started after the previous call.
        return shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static RecommendationActivity loadedRecommendation() {
        RecommendationActivity screen = fromMainMenu(R.id.recommendation, RecommendationActivity.class);
        // A closed dialog is the sign that the screen's data has arrived; reading the dialog field
        // relies on the test sharing the screen's package.
        TestSupport.waitFor(() -> !screen.dialog.isShowing());
        return screen;
    }

    @Test
    public void presentationShowsTheFirmAndMailsItsContact() {
        PresentationActivity screen = fromMainMenu(R.id.presentation, PresentationActivity.class);
        TestSupport.waitFor(() -> !screen.dialog.isShowing());
        // Only the start is compared because the presentation text is longer.
        assertTrue(text(screen, R.id.presentationText).startsWith("Cabinet Exemple accompagne les entreprises"));
        assertEquals("01 23 45 67 89", text(screen, R.id.presentationTel));
        assertEquals("https://www.cabinet-exemple.example", text(screen, R.id.presentationSite));
        screen.findViewById(R.id.recom).performClick();
        Intent mail = mail(screen);
        // For a mailto URI the scheme-specific part is the bare address.
        assertEquals("contact@cabinet-exemple.example", mail.getData().getSchemeSpecificPart());
        assertEquals("Prise de contact", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void recommendationMailsTheFirmSuggestsAndRates() {
        RecommendationActivity screen = loadedRecommendation();
        screen.findViewById(R.id.recomNous).performClick();
        Intent mail = mail(screen);
        assertEquals("Cabinet Exemple Expertise - Recommandation", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body is read as a CharSequence because it may be styled text rather than a plain
        // String.
        String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        for (String value : new String[] {"12 rue des Comptes, 75002 Paris", "01 23 45 67 89",
                "https://www.cabinet-exemple.example", STORE, "https://apps.apple.example/cabinet-exemple"}) {
            // The value doubles as the failure message, so a failing run names the missing piece.
            assertTrue(value, body.contains(value));
        }
        screen.findViewById(R.id.suggestButton).performClick();
        mail = mail(screen);
        assertEquals("contact@cabinet-exemple.example", mail.getData().getSchemeSpecificPart());
        assertEquals("Suggestion Application Mobile", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        screen.findViewById(R.id.rateButton).performClick();
        // With no activity check enabled, the market URI is recorded as started even though
        // nothing handles it.
        assertEquals("market://details?id=com.activity.valexp", shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void rateFallsBackToTheWebPageThenToAToast() {
        RecommendationActivity screen = loadedRecommendation();
        // With this flag, starting an intent that nothing resolves throws
        // ActivityNotFoundException, so both the market intent and the web fallback fail and the
        // screen shows the toast.
        shadowOf(screen.getApplication()).checkActivities(true);
        screen.findViewById(R.id.rateButton).performClick();
        assertEquals("Could not open Android market, please install the market app.", ShadowToast.getTextOfLatestToast());

        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Browser";
        // Only the web page intent is made to resolve; the market intent still fails, so the
        // second click takes the web fallback.
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE)), browser);
        screen.findViewById(R.id.rateButton).performClick();
        assertEquals(STORE, shadowOf(screen).getNextStartedActivity().getDataString());
    }
}
