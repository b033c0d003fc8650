/*
 * Checks the buttons on the Settings and About screens: sharing through a chooser, opening
 * external links, the toast shown when nothing can open a link, closing through the back tabs, and
 * the version text. JUnit builds a fresh instance per test, so each test gets newly set up
 * Settings and About activities. click() taps a view and returns the intent the screen started, or
 * null if it started none.
 */
package app.talritra.minirockets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndAboutTest {

    private final Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
    private final About about = Robolectric.buildActivity(About.class).setup().get();

    private static Intent click(Activity screen, int tab) {
        screen.findViewById(tab).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void shareTabOffersTheStoreLinkThroughAChooser() {
        Intent chooser = click(settings, R.id.shareTab);
        assertEquals("Share App", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Mini Rockets", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("\n https://play.google.com/store/apps/details?id=com.example.minirockets",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void linkTabsOpenTheirUrlsOrToastWhenNoAppCan() {
        Intent view = click(settings, R.id.instagramTab);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.instagram.com/example_maker/", view.getDataString());
        assertEquals("https://unsplash.com/s/photos/space", click(about, R.id.unsplash).getDataString());

        // From here Robolectric resolves each started intent against installed activities; none
        // handles these links, so the app's fallback toast shows instead of an intent being
        // recorded.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(settings, R.id.rateTab);
        assertEquals("No app found to open this request", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        // About's message says handle where Settings says open, so the two screens are checked
        // separately.
        click(about, R.id.flatIcon);
        assertEquals("No app found to handle this request", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutOpensOnTopOfSettingsAndBackTabsClose() {
        assertEquals(About.class.getName(), click(settings, R.id.aboutTab).getComponent().getClassName());
        // Opening About must not close Settings; only the back tab does.
        assertFalse(settings.isFinishing());
        click(settings, R.id.backTab);
        assertTrue(settings.isFinishing());
        click(about, R.id.backTab);
        assertTrue(about.isFinishing());
    }

    @Test
    public void versionLineNamesTheAppAndTheInstalledVersion() {
        assertEquals("Mini Rockets: 1.2", ((TextView) about.findViewById(R.id.appVersion)).getText().toString());
    }
}
