/*
 * Shows the network log in a scrollable view and copies it to the clipboard from either a button
 * handler or a menu item, both using the text read once in onCreate.
 */
package incendo.vectir.androidclient.log;

import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import incendo.vectir.androidclient.NetworkLog;
import incendo.vectir.androidclient.R;
import incendo.vectir.androidclient.VectirBaseActivity;

public class LogActivity extends VectirBaseActivity {
	/**
	 * Read once in onCreate, so both copy paths give the log as it stood when the screen opened.
	 */
	private String logText;

	@Override
	protected final int getLayoutId() {
		return R.layout.log_layout;
	}

	public void copyLogButtonClick(View v) {
		ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		cm.setText(logText);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHeaderTitle(R.string.pref_networklog);

		TextView logTextView = (TextView) findViewById(R.id.logTextView);
		// A plain TextView does not scroll on its own; this lets long logs be scrolled.
		logTextView.setMovementMethod(new ScrollingMovementMethod());
		logText = NetworkLog.getLogText(this);
		logTextView.setText(logText);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.log_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Other items go to the base class so its menu handling still runs.
		if (item.getItemId() == R.id.menu_item_clipboard) {
			ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			cm.setText(logText);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
