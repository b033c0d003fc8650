/*
 * Offers share, rate, about, follow and related-app entries. Sharing builds a plain-text send
 * intent with the app name as subject and a store address as text, then shows a chooser. The about
 * entry opens the About screen, and the other entries open fixed addresses through openAppUrl,
 * which shows a toast when nothing can handle them. The back icon finishes the screen.
 */
package app.talritra.minirockets;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class Settings extends AppCompatActivity {

    Resources res;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        res = getResources();

        TextView shareTab = findViewById(R.id.shareTab);
        TextView rateTab = findViewById(R.id.rateTab);
        TextView aboutTab = findViewById(R.id.aboutTab);
        TextView tangleAppTab = findViewById(R.id.tangleAppTab);
        ImageView instagramTab = findViewById(R.id.instagramTab);
        ImageView backTab = findViewById(R.id.backTab);

        // Any failure while building or launching the share chooser is only printed to the log, so
        // the tap then does nothing visible.
        shareTab.setOnClickListener(view -> {
            try {
                String appPlayStoreUrl = "https://play.google.com/store/apps/details?id=com.example.minirockets";
                Intent shareAppIntent = new Intent(Intent.ACTION_SEND);
                shareAppIntent.setType("text/plain");
                shareAppIntent.putExtra(Intent.EXTRA_SUBJECT, res.getString(R.string.app_name));
                // The shared text is a newline and a space followed by the store address.
                shareAppIntent.putExtra(Intent.EXTRA_TEXT, "\n " + appPlayStoreUrl);
                startActivity(Intent.createChooser(shareAppIntent, "Share App"));
            } catch(Exception e) {
                e.printStackTrace();
            }
        });

        rateTab.setOnClickListener(view -> openAppUrl("https://play.google.com/store/apps/details?id=com.example.minirockets"));

        aboutTab.setOnClickListener(view -> startActivity(new Intent(Settings.this, About.class)));

        instagramTab.setOnClickListener(view -> openAppUrl("https://www.instagram.com/example_maker/"));

        tangleAppTab.setOnClickListener(view -> openAppUrl("https://play.google.com/store/apps/details?id=com.example.tanglefree"));

        backTab.setOnClickListener(view -> finish());
    }

    /**
     * An address with no matching viewer makes startActivity throw; the catch turns any such
     * exception into a long toast and keeps this screen open.
     */
    private void openAppUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        try {
            startActivity(intent);
        } catch (Exception ex) {
            Toast.makeText(this, "No app found to open this request", Toast.LENGTH_LONG).show();
        }
    }
}
