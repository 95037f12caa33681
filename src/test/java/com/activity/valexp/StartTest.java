/*
 * Checks that each of the six main-menu buttons, and the same ids used as options-menu items on
 * another screen, start the expected activity. It also checks that the charts screen loads an HTML
 * page with three bar charts. IDS and SCREENS are parallel arrays that both loops read by index.
 */
package com.activity.valexp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.activity.ace.LoginActivity;
import com.activity.ace.MainMenuActivity;
import com.activity.ace.PresentationActivity;
import com.activity.ace.RecommendationActivity;
import com.alribex.km.MainActivity_KM;
import com.norlelix.alerterh.Main_Alerte_RH;
import com.norlelix.chart.ChartsMainActivity;
import com.norlelix.ndf.NFMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** J1 (main menu and the shared options menu) and J24 (charts page). */
@RunWith(AppTestRunner.class)
public class StartTest {

    /**
     * IDS[i] must start SCREENS[i], so the two arrays must change together and keep the same
     * length.
     */
    private static final int[] IDS = {R.id.bprivate, R.id.ndf, R.id.km, R.id.alerte_rh, R.id.presentation, R.id.recommendation};
    private static final Class<?>[] SCREENS = {LoginActivity.class, NFMainActivity.class, MainActivity_KM.class,
            Main_Alerte_RH.class, PresentationActivity.class, RecommendationActivity.class};

    @Test
    public void mainMenuButtonsAndBaseMenuOpenTheirScreens() {
        Activity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(menu);
        for (int i = 0; i < IDS.length; i++) {
            // getNextStartedActivity removes the intent it returns, so each assertion sees only
            // the activity started by this click.
            menu.findViewById(IDS[i]).performClick();
            assertEquals(SCREENS[i].getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        }
        // A second screen is built to reach the shared options menu; clickMenuItem returns true
        // only when the item was handled.
        Activity screen = Robolectric.buildActivity(NFMainActivity.class).setup().get();
        ShadowActivity base = shadowOf(screen);
        for (int i = 0; i < IDS.length; i++) {
            assertTrue(base.clickMenuItem(IDS[i]));
            assertEquals(SCREENS[i].getName(), base.getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void chartsPageHoldsThreeCharts() {
        ChartsMainActivity charts = Robolectric.buildActivity(ChartsMainActivity.class).setup().get();
        WebView view = charts.findViewById(R.id.chart_view);
        // The WebView's last loadDataWithBaseURL call holds the whole page; each chart must have
        // both its container div and a Bar chart built on that div.
        String page = shadowOf(view).getLastLoadDataWithBaseURL().data;
        for (String chart : new String[] {"chart1", "chart2", "chart3"}) {
            assertTrue(chart, page.contains("new google.charts.Bar(document.getElementById('" + chart + "'))"));
            assertTrue(chart, page.contains("<div id=\"" + chart + "\""));
        }
    }
}
