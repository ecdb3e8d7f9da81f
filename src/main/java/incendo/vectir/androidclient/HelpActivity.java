/*
 * Builds the help page from a raw HTML resource. It inserts fixed links right after the body tag,
 * adds a mode-specific section before the closing body tag and replaces a fixed word with the
 * short app name. The result is loaded into a transparent WebView whose link clicks go to
 * HelpWebViewClient.
 */
package incendo.vectir.androidclient;

import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;

import incendo.vectir.androidclient.settings.SettingsStorage;

public class HelpActivity extends VectirBaseActivity 
{
	@Override
	protected final int getLayoutId() { return R.layout.activity_help; }

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setHeaderTitle( R.string.help );

		//get help web page
		String html = SettingsStorage.readRawResource( R.raw.help, getResources() );
		String builtinLinks = "<p><a href=\"http://www.vendor.example/support/\">Online help</a></p>" +
				"<p><a href=\"http://iap_activity.install\">License install instructions</a></p>";
		
		// Only the first opening body tag is used; if there is none, the fixed links are left out.
		int psnLoc = html.indexOf("<body>");
		
		if ( psnLoc >= 0 ) {
			// Moves past the tag, so the links come after it; for "<html><body>x" the index goes
			// from 6 to 12 and the links land just before "x".
			psnLoc += "<body>".length();
			html = html.substring( 0, psnLoc ) + builtinLinks + html.substring( psnLoc );
		}

		String htmlToAdd;
		
		//build strings
		if ( VectirApplication.getDefaultMode() == VectirApplication.modeFooter ) {
			StringBuilder footerBuilder = new StringBuilder();
			
			footerBuilder.append("<h3>" + getText(R.string.blackberry_10) + "</h3>");
			footerBuilder.append("<li>" + getText(R.string.bb10_mssg_1) + "</li>");
			footerBuilder.append("<li>" + getText(R.string.bb10_mssg_2) + "</li>");
			footerBuilder.append("<li>" + getText(R.string.bb10_mssg_3) + "</li>");
			
			// The list items are added without a surrounding list element.
			htmlToAdd = footerBuilder.toString();
		}
		else {
			StringBuilder androidBuilder = new StringBuilder();
			
			androidBuilder.append("<h3>" + getText(R.string.homescreen_shortcuts) + "</h3>");
			androidBuilder.append("<li>" + getText(R.string.help_server_shortcuts) + "</li>");
			androidBuilder.append("<li>" + getText(R.string.help_remote_shortcuts_body) + "</li>");
			
			//some padding at the bottom
			androidBuilder.append("<br>");
			androidBuilder.append("<br>");
			androidBuilder.append("<br>");
			androidBuilder.append("<br>");
			
			htmlToAdd = androidBuilder.toString();
		}
	
		//insert into help pattern
		psnLoc = html.indexOf("</body>");
		
		// Without a closing body tag, the mode-specific section is dropped rather than appended.
		if ( psnLoc >= 0 ) {
			//insert
			html = html.substring(0, psnLoc) + htmlToAdd + html.substring( psnLoc );
		}
		
		//swap in the short app name
		html = html.replace( "Vectir", getString( R.string.short_app_name ) );

		//load
		WebView view = (WebView) findViewById( R.id.webview_help );
		// Sets the default encoding; the load call below also passes UTF-8 explicitly.
		view.getSettings().setDefaultTextEncodingName( "utf-8" );
	
		view.setBackgroundColor( Color.TRANSPARENT );
		
		// A null base URL means relative links have no base to resolve against.
		view.loadDataWithBaseURL( null, html, "text/html", "UTF-8", null );
	
		//handle link clicks in the help page
		view.setWebViewClient( new HelpWebViewClient( this ) );
	}
}
