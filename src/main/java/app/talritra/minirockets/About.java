/*
 * Shows the app name with its installed version and turns each credit and policy entry into a tap
 * that opens a fixed web address in whatever app can view it, while the back icon closes the
 * screen. Every link tap goes through openAppUrl, which reports a missing handler with a toast
 * instead of letting the launch fail.
 */
package app.talritra.minirockets;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class About extends AppCompatActivity {

    Resources res;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        res = getResources();

        TextView appVersionText = findViewById(R.id.appVersion);
        TextView privacyPolicyTab = findViewById(R.id.privacyPolicyTab);
        TextView flatIconTab = findViewById(R.id.flatIcon);
        TextView aakashGandhiTab = findViewById(R.id.aakashGandhi);
        TextView freepikTab = findViewById(R.id.freepik);
        TextView unsplashTab = findViewById(R.id.unsplash);
        ImageView backTab = findViewById(R.id.backTab);
        TextView gerardFerrandezTab = findViewById(R.id.gerardFerrandez);

        String versionName;
        // Reads the version name for this app's own package from the package manager; if that
        // lookup throws, the label falls back to 1.0.
        try {
            versionName = getApplicationContext()
                    .getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "1.0";
        }
        // The label joins the two strings as "name: version", so a version of 2.3 shows the app
        // name followed by ": 2.3".
        appVersionText.setText(String.format("%s: %s", res.getString(R.string.app_name), versionName));

        privacyPolicyTab.setOnClickListener(view -> openAppUrl("https://docs.google.com/document/d/e/PRIVACY_POLICY_DOC_ID/pub"));

        flatIconTab.setOnClickListener(view -> openAppUrl("https://www.flaticon.com/"));

        aakashGandhiTab.setOnClickListener(view -> openAppUrl("https://www.youtube.com/user/example_composer"));

        freepikTab.setOnClickListener(view -> openAppUrl("https://www.freepik.com/free-vector/set-different-rocket-spaceship-transparent-background_18175167.htm#query=rocket%20icon&position=44&from_view=keyword"));

        unsplashTab.setOnClickListener(view -> openAppUrl("https://unsplash.com/s/photos/space"));

        gerardFerrandezTab.setOnClickListener(view -> openAppUrl("https://twitter.com/example_artist"));

        // Finishing only closes this activity, which returns the user to the previous activity in
        // the task.
        backTab.setOnClickListener(view -> finish());
    }

    /**
     * Wraps the address in a view intent; startActivity throws when no installed app can resolve
     * it, and any exception from it becomes a long toast so the screen stays open.
     */
    private void openAppUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        try {
            startActivity(intent);
        } catch (Exception ex) {
            Toast.makeText(this, "No app found to handle this request", Toast.LENGTH_LONG).show();
        }
    }
}
