/*
 * Shows the release notes in an alert dialog. The HTML is read from a raw resource through
 * SettingsStorage, loaded into a WebView, and placed under a localized title with an OK button
 * that dismisses it.
 */
package incendo.vectir.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.webkit.WebView;

import incendo.vectir.androidclient.R;
import incendo.vectir.androidclient.settings.SettingsStorage;

public final class WhatsNewDialog {

    private Activity activity;

    public WhatsNewDialog(Activity anActivity) {
        activity = anActivity;
    }

    public final void showWhatsNew() {
        String title = activity.getString(R.string.whats_new);
        String positiveText = activity.getString(R.string.ok);
        String whatsNewText = SettingsStorage.readRawResource(R.raw.release_notes, activity.getResources());

        WebView webView = new WebView(activity);
        // The dialog background shows through the page.
        webView.setBackgroundColor(Color.TRANSPARENT);
        // loadData treats the text as the page itself rather than a URL, so the notes must already
        // be HTML.
        webView.loadData(whatsNewText, "text/html", "utf-8");

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(webView)
                .setPositiveButton(positiveText, new DismissClickListener(this))
                .create();

        dialog.show();
    }

}
