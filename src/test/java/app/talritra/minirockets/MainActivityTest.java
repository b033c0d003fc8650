/*
 * Drives MainActivity under Robolectric and checks its launch counter, web page setup, background
 * music rotation and lifecycle, mute persistence and tab buttons. setUp fakes every track as one
 * second long and records each MediaPlayer the activity creates, so player() can look at the
 * newest one and track() can map its data source back to a position in TRACKS. The activity builds
 * its player on a thread of its own, so each launch goes through waitForPlayer, which joins that
 * thread and then runs the main looper so posted work lands before any assertion.
 */
package app.talritra.minirockets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.util.DataSource.toDataSource;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Order matters: track() returns an index into this table, and the music test expects playback
     * to advance one slot per finished track, wrapping to the start.
     */
    private static final int[] TRACKS = {R.raw.spenta_mainyu, R.raw.invisible_beauty,
            R.raw.sea_of_memory, R.raw.heavenly, R.raw.kiss_the_sky};
    /**
     * Copy-on-write because the create listener fires on the activity's player thread while the
     * test thread reads the list.
     */
    private final List<MediaPlayer> players = new CopyOnWriteArrayList<>();
    private SharedPreferences settings;

    @Before
    public void setUp() {
        // The 1000 ms duration is what lets idleFor(1001 ms) in the music test carry each track
        // just past its end.
        ShadowMediaPlayer.setMediaInfoProvider(track -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        settings = RuntimeEnvironment.getApplication().getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
    }

    /** Starts the screen and waits for its player. */
    private ActivityController<MainActivity> launch() throws InterruptedException {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        waitForPlayer();
        return screen;
    }

    /** Waits for the thread that creates the player, then for the main thread that takes it. */
    private void waitForPlayer() throws InterruptedException {
        // Only threads whose class is declared inside MainActivity are joined, so the test blocks
        // until the activity's own worker finishes and leaves Robolectric's threads alone.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getEnclosingClass() == MainActivity.class) thread.join();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MediaPlayer player() {
        // The newest player recorded belongs to the latest launch.
        return players.get(players.size() - 1);
    }

    private int track() {
        String playing = "android.resource://app.talritra.minirockets/";
        // Compares the player's source with the app's android.resource URI for each track in turn;
        // a source outside the table runs the index off the end and throws, failing the test.
        for (int i = 0; ; i++) if (shadowOf(player()).getDataSource().equals(toDataSource(playing + TRACKS[i]))) return i;
    }

    @Test
    public void eachStartCountsTheLaunchAndLoadsThePageWithItsStoredSettings() throws Exception {
        String url = "https://appassets.androidplatform.net/assets/index.html";
        WebView page = launch().get().findViewById(R.id.mainWebView);
        // The first start leaves the counter at 2, and the second start below raises it to 3, so
        // each start adds one.
        assertEquals(2, settings.getInt("noOfTimesAppUsed", 0));
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        assertTrue(page.getSettings().getJavaScriptEnabled());
        assertTrue(page.getSettings().getDomStorageEnabled());
        // The proxy answers every method with the page Uri, which is enough for the client to
        // serve the bundled index.html.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
        try (InputStream served = page.getWebViewClient().shouldInterceptRequest(page, request).getData()) {
            assertTrue(new String(served.readAllBytes()).contains("showRocketsList"));
        }
        JavaScriptReceiver receiver = (JavaScriptReceiver) shadowOf(page).getJavascriptInterface("JSReceiver");
        // Before anything is stored, the receiver hands back the text null.
        assertEquals("null", receiver.getOptionAllSettings());
        receiver.setOptionAllSettings("{\"rocket\":2}");

        // A second launch must read back the JSON stored through the first screen's receiver.
        page = launch().get().findViewById(R.id.mainWebView);
        assertEquals(3, settings.getInt("noOfTimesAppUsed", 0));
        receiver = (JavaScriptReceiver) shadowOf(page).getJavascriptInterface("JSReceiver");
        assertEquals("{\"rocket\":2}", receiver.getOptionAllSettings());
    }

    @Test
    public void musicPlaysTheTracksInTurnAndFollowsTheLifecycle() throws Exception {
        ActivityController<MainActivity> screen = launch();
        int first = track();
        for (int played = 1; played <= TRACKS.length; played++) {
            assertTrue(player().isPlaying());
            // 1001 ms passes the one-second track length, so completion moves to the next track;
            // after five steps the index has wrapped back to first, e.g. first 3 gives 4, 0, 1, 2,
            // 3.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1001));
            assertEquals((first + played) % TRACKS.length, track());
        }
        screen.pause();
        assertFalse(player().isPlaying());
        screen.resume();
        assertTrue(player().isPlaying());
        screen.pause().stop().destroy();
        // Destroying the screen must release the player, leaving it in END rather than just
        // stopped.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player()).getState());
    }

    @Test
    public void muteTabStopsTheMusicAndTheNextLaunchKeepsItMuted() throws Exception {
        ImageView mute = launch().get().findViewById(R.id.musicAudioTab);
        mute.performClick();
        assertFalse(player().isPlaying());
        assertTrue(settings.getBoolean("pauseBackgroundMusic", false));

        mute = launch().get().findViewById(R.id.musicAudioTab);
        assertEquals(R.drawable.ic_baseline_volume_off_24, shadowOf(mute.getDrawable()).getCreatedFromResId());
        assertFalse(player().isPlaying());
        mute.performClick();
        assertTrue(player().isPlaying());
        assertEquals(R.drawable.ic_baseline_volume_up_24, shadowOf(mute.getDrawable()).getCreatedFromResId());
        assertFalse(settings.getBoolean("pauseBackgroundMusic", true));

        // A tap before the player exists is kept, and the player follows it.
        Semaphore tapped = new Semaphore(0);
        // This listener holds the player thread until the tap below is done, so the click lands
        // while no player exists yet.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            tapped.acquireUninterruptibly();
            players.add(player);
        });
        try {
            Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.musicAudioTab).performClick();
        } finally {
            // Released in finally so the blocked player thread can finish even if the click
            // throws; otherwise waitForPlayer would join forever.
            tapped.release();
        }
        waitForPlayer();
        assertFalse(player().isPlaying());
        assertTrue(settings.getBoolean("pauseBackgroundMusic", false));
    }

    @Test
    public void showHideTabHidesTheFiveTabsAndBringsThemBack() throws Exception {
        MainActivity main = launch().get();
        View button = main.findViewById(R.id.showHideUi);
        int[] tabs = {R.id.musicAudioTab, R.id.appInfoTab, R.id.rocketSettingsTab, R.id.rocketsTab, R.id.bgImagesTab};
        button.performClick();
        for (int tab : tabs) assertEquals(View.INVISIBLE, main.findViewById(tab).getVisibility());
        assertEquals(0.4f, button.getAlpha(), 0);
        button.performClick();
        for (int tab : tabs) assertEquals(View.VISIBLE, main.findViewById(tab).getVisibility());
        assertEquals(1f, button.getAlpha(), 0);
    }

    @Test
    public void pageTabsRunTheirFunctionsAndInfoTabOpensSettings() throws Exception {
        MainActivity main = launch().get();
        WebView page = main.findViewById(R.id.mainWebView);
        int[] tabs = {R.id.rocketSettingsTab, R.id.rocketsTab, R.id.bgImagesTab};
        String[] calls = {"showSettingsContainer", "showRocketsList", "showBgImagesList"};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            // Each page tab calls its JavaScript function by loading a javascript: URL into the
            // WebView.
            assertEquals("javascript:" + calls[i] + "()", shadowOf(page).getLastLoadedUrl());
        }

        main.findViewById(R.id.appInfoTab).performClick();
        assertEquals(Settings.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
