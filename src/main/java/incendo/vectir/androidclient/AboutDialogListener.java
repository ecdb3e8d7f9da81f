/*
 * Shows the what's-new dialog from the About screen, building a new WhatsNewDialog around the
 * activity on every click.
 */
package incendo.vectir.androidclient;

import android.view.View;

import incendo.vectir.ui.WhatsNewDialog;

final class AboutDialogListener implements View.OnClickListener {
	final AboutActivity activity;
	
	AboutDialogListener(AboutActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(View v) {
		WhatsNewDialog dialog = new WhatsNewDialog(activity);
		dialog.showWhatsNew();
	}
}
