/*
 * Turns an uncaught exception into a prefilled bug-report email that holds the full stack trace.
 */
package incendo.vectir.androidclient;

import android.content.Intent;
import android.net.Uri;

import java.io.PrintWriter;
import java.io.StringWriter;

final class CrashReportHandler implements Thread.UncaughtExceptionHandler {
	final VectirPowerActivity activity;
	
	CrashReportHandler(VectirPowerActivity activity) {
		this.activity = activity;
	}
	
	public final void   uncaughtException  (Thread thread, Throwable ex) {
    	StringWriter sw = new StringWriter();
    	// The trace is printed into a StringWriter so it can be placed in the email body as a
    	// string.
    	ex.printStackTrace(new PrintWriter(sw));

    	Uri emailUri = Uri.parse("mailto:bugreport@app-vendor.example");
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, emailUri);

        // modeFooter picks one platform suffix; any other mode gets the Android one.
        String platform = (VectirApplication.getDefaultMode() == VectirApplication.modeFooter) ? " BB10" : " Android";
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Vectir Remote Crash " + activity.app.getVersionName() + platform);
        // The body is the bug_report_mssg string, a blank line, then the trace.
        sendIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.bug_report_mssg) + '\n' + '\n' + sw.toString());
        activity.startActivity(sendIntent);    	
	}

}
