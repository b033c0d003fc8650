/*
 * Hosts the rocket scene as a local web page in a WebView and places icon buttons around it that
 * call functions in that page, open the settings screen, hide the icons or toggle background
 * music. onCreate counts launches, restores the mute choice, sets up the WebView with script, the
 * settings bridge and an asset loader, then loads the page and starts a thread that prepares the
 * first song. One MediaPlayer field is shared by the mute handler, the song chain and the
 * lifecycle callbacks, which pause, resume or release it along with the activity.
 */
package app.talritra.minirockets;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.webkit.WebViewAssetLoader;

public class MainActivity extends AppCompatActivity {

    SharedPreferences.Editor appSettingsEditor;
    Resources res;
    private WebView mainWebView;
    private MediaPlayer musicListPlayer;
    /**
     * Mute choice mirrored to the pauseBackgroundMusic preference; it decides whether the player
     * is started on resume and when it is first handed over.
     */
    private boolean pauseMusic = false;
    private boolean uiVisible = true;
    /**
     * Index into songsResId of the loaded song; it is picked at random first and then steps
     * forward with wrap-around.
     */
    private int currentSongIndex = 0;
    private final int[] songsResId = {
            R.raw.spenta_mainyu,
            R.raw.invisible_beauty,
            R.raw.sea_of_memory,
            R.raw.heavenly,
            R.raw.kiss_the_sky
    };
    private ImageView musicAudioTab, appInfoTab, bgImagesTab, rocketSettingsTab, rocketsTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        res = getResources();

        SharedPreferences appSettings = getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
        appSettingsEditor = appSettings.edit();

        pauseMusic = appSettings.getBoolean("pauseBackgroundMusic", false);

        // The default of 1 combined with the pre-increment means the first launch stores 2, and
        // each later launch adds one to the stored value.
        int noOfTimesAppUsed = appSettings.getInt("noOfTimesAppUsed", 1);
        appSettingsEditor.putInt("noOfTimesAppUsed", ++noOfTimesAppUsed).apply();

        musicAudioTab = findViewById(R.id.musicAudioTab);
        if(pauseMusic) {
            musicAudioTab.setImageResource(R.drawable.ic_baseline_volume_off_24);
        } else {
            musicAudioTab.setImageResource(R.drawable.ic_baseline_volume_up_24);
        }

        mainWebView = findViewById(R.id.mainWebView);
        WebSettings mainWebViewSettings = mainWebView.getSettings();
        // The page needs script for its scene and DOM storage for web storage, and the bridge
        // object is reachable from that script under the name JSReceiver.
        mainWebViewSettings.setJavaScriptEnabled(true);
        mainWebViewSettings.setDomStorageEnabled(true);
        JavaScriptReceiver jsReceiver = new JavaScriptReceiver(this);
        mainWebView.addJavascriptInterface(jsReceiver, "JSReceiver");

        // Serves bundled assets and resources under the appassets.androidplatform.net domain
        final WebViewAssetLoader assetLoader = new WebViewAssetLoader.Builder()
                .addPathHandler("/assets/", new WebViewAssetLoader.AssetsPathHandler(this))
                .addPathHandler("/res/", new WebViewAssetLoader.ResourcesPathHandler(this))
                .build();

        // Every request is offered to the asset loader first; when it returns null for an address
        // outside its paths, the WebView fetches that address normally.
        mainWebView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return assetLoader.shouldInterceptRequest(request.getUrl());
            }
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load each navigated address itself instead of
                // handing it to another app.
                return false;
            }
        });

        appInfoTab = findViewById(R.id.appInfoTab);
        rocketSettingsTab = findViewById(R.id.rocketSettingsTab);
        rocketsTab = findViewById(R.id.rocketsTab);
        bgImagesTab = findViewById(R.id.bgImagesTab);

        ImageView showHideUiButton = findViewById(R.id.showHideUi);
        // Each tap flips uiVisible; hidden icons keep their place in the layout, and the toggle
        // button dims to 40 percent opacity so it can still be found and tapped.
        showHideUiButton.setOnClickListener(view -> {
            uiVisible = !uiVisible;
            if(uiVisible) {
                showUi();
                showHideUiButton.setAlpha(1.0f);
            } else {
                hideUi();
                showHideUiButton.setAlpha(0.4f);
            }
        });

        appInfoTab.setOnClickListener(view ->
                startActivity(new Intent(MainActivity.this, Settings.class)));

        // These tabs call page functions through javascript: addresses, so those functions must
        // exist once index.html has loaded.
        rocketSettingsTab.setOnClickListener(view ->
                mainWebView.loadUrl("javascript:showSettingsContainer()"));

        rocketsTab.setOnClickListener(view ->
                mainWebView.loadUrl("javascript:showRocketsList()"));

        bgImagesTab.setOnClickListener(view ->
                mainWebView.loadUrl("javascript:showBgImagesList()"));

        // Toggling mute pauses or restarts the shared player only once it has been handed over,
        // and saves the choice so the next launch starts with the same icon and state.
        musicAudioTab.setOnClickListener(view -> {
            pauseMusic = !pauseMusic;
            if (pauseMusic) {
                if(musicListPlayer != null && musicListPlayer.isPlaying()) {musicListPlayer.pause();}
                musicAudioTab.setImageResource(R.drawable.ic_baseline_volume_off_24);
                appSettingsEditor.putBoolean("pauseBackgroundMusic", true).apply();
            } else {
                if(musicListPlayer != null) {musicListPlayer.start();}
                musicAudioTab.setImageResource(R.drawable.ic_baseline_volume_up_24);
                appSettingsEditor.putBoolean("pauseBackgroundMusic", false).apply();
            }
        });

        loadMainWebView();

        // Building the player on a separate thread keeps onCreate from waiting while
        // MediaPlayer.create prepares the audio resource.
        new Thread() {
            @Override
            public void run() {
                initializeMusicMediaPlayer();
            }
        }.start();
    }

    /**
     * Only the five side icons change; the show/hide button itself stays visible so the icons can
     * be brought back.
     */
    public void showUi() {
        appInfoTab.setVisibility(View.VISIBLE);
        musicAudioTab.setVisibility(View.VISIBLE);
        rocketSettingsTab.setVisibility(View.VISIBLE);
        rocketsTab.setVisibility(View.VISIBLE);
        bgImagesTab.setVisibility(View.VISIBLE);
    }

    public void hideUi() {
        appInfoTab.setVisibility(View.INVISIBLE);
        musicAudioTab.setVisibility(View.INVISIBLE);
        rocketSettingsTab.setVisibility(View.INVISIBLE);
        rocketsTab.setVisibility(View.INVISIBLE);
        bgImagesTab.setVisibility(View.INVISIBLE);
    }

    private void initializeMusicMediaPlayer(){
        // Math.random is below 1, so with five songs the truncated product is always 0 to 4; for
        // example, 0.83 gives 4.
        currentSongIndex = (int)(Math.random() * songsResId.length);
        MediaPlayer player = MediaPlayer.create(this, songsResId[currentSongIndex]);
        // The main thread takes the player, so one that comes after onPause waits for onResume and
        // one that comes after onDestroy is released.
        runOnUiThread(() -> {
            if(isDestroyed()) {player.release(); return;}
            musicListPlayer = player;
            if(!pauseMusic && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {musicListPlayer.start();}
            setOnCompleteListener();
        });
    }

    public void setOnCompleteListener(){
        // The listener has to be attached again to each new player, because playNextSong replaces
        // the object it was set on.
        musicListPlayer.setOnCompletionListener(mediaPlayer -> playNextSong());
    }

    public void playNextSong(){
        // Wraps around: after the last song, index 4 becomes 5, which equals the length and resets
        // to 0.
        currentSongIndex++;
        if (currentSongIndex == songsResId.length) {currentSongIndex = 0;}
        // The finished player is released before a player for the next resource is created, and
        // the new one starts at once.
        musicListPlayer.release();
        musicListPlayer = MediaPlayer.create(this, songsResId[currentSongIndex]);
        musicListPlayer.start();
        setOnCompleteListener();
    }

    private void loadMainWebView () {
        mainWebView.loadUrl("https://appassets.androidplatform.net/assets/index.html");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the track only when the user has not muted it and a player already exists; a
        // player handed over later is started by the handover code instead.
        if(musicListPlayer != null && !pauseMusic) {musicListPlayer.start();}
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing here keeps the music silent while another activity, such as the settings screen,
        // is in front.
        if(musicListPlayer != null && musicListPlayer.isPlaying()) {musicListPlayer.pause();}
    }

    @Override
    protected void onDestroy() {
        // Stopping and releasing frees the audio resources, and nulling the field makes the null
        // checks in the other handlers skip the released player.
        if(musicListPlayer != null){
            musicListPlayer.stop();
            musicListPlayer.release();
            musicListPlayer = null;
        }
        super.onDestroy();
    }
}
