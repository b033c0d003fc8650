/*
 * Gives page script in the WebView two calls that read and replace a single settings string,
 * stored under AllSettings in the same AppSettings preferences file the main screen uses.
 */
package app.talritra.minirockets;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;

public class JavaScriptReceiver {

    private final SharedPreferences appSettings;
    private final SharedPreferences.Editor appSettingsEditor;

    JavaScriptReceiver(Context context) {
        appSettings = context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
        appSettingsEditor = appSettings.edit();
    }

    @JavascriptInterface
    public String getOptionAllSettings () {
        // When nothing has been saved, this returns the text "null" rather than a Java null.
        return appSettings.getString("AllSettings", "null");
    }

    @JavascriptInterface
    public void setOptionAllSettings (String allSettings) {
        appSettingsEditor.putString("AllSettings", allSettings);
        appSettingsEditor.apply();
    }
}
