/*
 * Starts whatever activity the manifest marks as the launcher, then prints the URL its WebView
 * loaded, the object registered as JSReceiver and the resource name of every view that shares a
 * parent with the show/hide button.
 */
package app.talritra.minirockets;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The README's start command, not a test: starts the launcher activity and prints its screen. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // Robolectric decodes no audio: each track is taken to last a second.
        ShadowMediaPlayer.setMediaInfoProvider(track -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Context app = RuntimeEnvironment.getApplication();
        // Resolving through the launch intent follows the manifest rather than naming MainActivity
        // directly.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        WebView page = screen.findViewById(R.id.mainWebView);
        System.out.println(screen.getLocalClassName() + " loaded " + shadowOf(page).getLastLoadedUrl()
                + " with JSReceiver " + shadowOf(page).getJavascriptInterface("JSReceiver"));
        // The tabs are found as the children of the show/hide button's parent, so the printed list
        // includes that button too.
        ViewGroup tabs = (ViewGroup) screen.findViewById(R.id.showHideUi).getParent();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            System.out.println("tab " + app.getResources().getResourceEntryName(tabs.getChildAt(i).getId()));
        }
    }
}
