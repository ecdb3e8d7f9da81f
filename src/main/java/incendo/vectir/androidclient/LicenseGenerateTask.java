/*
 * Requests a licence from the licensing service on a background thread while a progress dialog
 * blocks the screen, then routes the numeric reply to the IapActivity. onPreExecute shows the
 * dialog, doInBackground sends the first byte array from execute's arguments, and onPostExecute
 * closes the dialog and picks the next page. Any failure along the way becomes code 103.
 */
package incendo.vectir.androidclient;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.util.Vector;

final class LicenseGenerateTask extends AsyncTask {
	final IapActivity activity;
    private ProgressDialog progressDialog;
	
	private LicenseGenerateTask(IapActivity activity) {
		this.activity = activity;
	}
	
	LicenseGenerateTask(IapActivity activity, byte unused) {
		this(activity);
	}
	
	@Override
	protected final void onPreExecute() {
    	// Runs on the UI thread before doInBackground, so progressDialog is set before
    	// onPostExecute cancels it.
    	progressDialog = ProgressDialog.show(activity, activity.getString(R.string.please_wait), activity.getString(R.string.contacting_license_server), true);
    }

	@Override
    protected final Object doInBackground(Object... params) {
        // execute must be given arguments whose runtime array type is byte[][]; only params[0] is
        // sent.
        return requestLicense((byte[][])params);
    }

    @Override
    protected final void onPostExecute(Object result) {
        String responseStr = (String)result;
        progressDialog.cancel();
        
        // 103 stays as the code when the reply is not an integer, for example when it is null.
        int responseCode = 103;
        try {
        	responseCode = Integer.parseInt(responseStr);
        }
        catch (Exception e) {
        	// Do nothing
        }
        
        // Code 100 shows the online instructions; every other code, such as 103, is passed on to
        // the licence page.
        if (responseCode == 100)
        	activity.showOnlineInstructions();
        else
        	activity.showLicensePage(responseCode);
    }
    
    private static String requestLicense(byte[]... params) {
		final String url = "http://www.app-vendor.example/iwm/LicensingService.asmx";
		final String namespace = "http://app-vendor.example/webservices/";
		final String soapAction = namespace + "Generate";

		Object response = null;
		
		try {
			org.b.a.j request = new org.b.a.j(namespace, "Generate");

			org.b.a.i pi1 = new org.b.a.i();
			pi1.h = "input";
			// The first byte array becomes the value of the property named input.
			pi1.a(params[0]);
			pi1.l = org.b.a.h.a_3;
			request.a(pi1);

			org.b.a.l envelope = new org.b.a.l();
			envelope.o = true;
			new org.b.a.h().a(envelope);
			envelope.b = request;
			
			org.b.b.b transport = new org.b.b.b(url);
			transport.a(soapAction, envelope);

			// Unwrap the response body: none, a single property or a list of properties
			if (envelope.a == null)
				response = null;
			else if (envelope.a instanceof org.b.c)
				throw (org.b.c)envelope.a;
			else {
				org.b.a.f result = (org.b.a.f)envelope.a;

				if (result.g_() == 0)
					response = null;
				else if (result.g_() == 1)
					response = result.a(0);
				else {
					Vector j = new Vector();
					for (int i = 0; i < result.g_(); i++)
						j.add(result.a(i));
					response = j;
				}
			}
			
			// A null response makes toString throw; that exception, a thrown org.b.c body and any
			// other exception all end in the catch below.
			return ((org.b.a.k)response).toString();
		} catch (Exception e) {
			return "103";
		}
	} 
}
