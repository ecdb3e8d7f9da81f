/*
 * Builds home-screen shortcuts that reopen an activity of the client app. showShortcutDialog asks
 * for a name, and its OK listener passes the trimmed text to createShortcut. createShortcut wraps
 * a launch intent carrying the given extras, a badged icon from makeIcon and the name into an
 * install-shortcut broadcast, then shows a toast. The context given to the constructor supplies
 * the resources, system services and broadcast for every step.
 */
package incendo.utility;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import incendo.vectir.androidclient.R;

import java.util.Map;

public final class ShortcutHelper 
{
	Context context;
	
	public ShortcutHelper( Context context ) 
	{
		this.context = context;
	}

	/**
	 * The homeScreenLaunch flag is set before the caller's extras, so a setting with that same key
	 * replaces the boolean with its string value.
	 */
	void createShortcut( String shortcutName, String activityName, Bitmap icon, 
			Map<String, String> extraSettings )
	{
		Intent launcher = new Intent();
		launcher.setClassName( "incendo.vectir.androidclient", activityName );
		launcher.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
		// With CLEAR_TOP, activities stacked above an existing instance of the target are closed,
		// so the shortcut brings back that instance instead of piling a new one on top.
		launcher.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
		launcher.putExtra( "homeScreenLaunch", true );
		for ( Map.Entry<String, String> setting : extraSettings.entrySet() ) {
			launcher.putExtra( setting.getKey(), setting.getValue() );
		}

		Intent shortcutIntent = new Intent();
		shortcutIntent.putExtra( Intent.EXTRA_SHORTCUT_INTENT, launcher );
		shortcutIntent.putExtra( Intent.EXTRA_SHORTCUT_NAME, shortcutName );

		//set icon
		int baseLaunchIconSize = (int) context.getResources()
				.getDimension( android.R.dimen.app_icon_size );
		// Stays 0 before Honeycomb, so the comparison below keeps the standard size there.
		int largeIconSize = 0;

		if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB ) {
			//running HC or higher - so we can use larger icons on home screen

			ActivityManager actManager = (ActivityManager) context
					.getSystemService( Context.ACTIVITY_SERVICE );
			largeIconSize = actManager.getLauncherLargeIconSize();
		}

		//use the larger of the two icon sizes
		if ( largeIconSize > baseLaunchIconSize ) {
			// For example, a 48 px standard size and a 72 px launcher size give a 72 px icon. The
			// dimension is truncated to whole pixels by the int cast above.
			baseLaunchIconSize = largeIconSize;
		}

		shortcutIntent.putExtra( Intent.EXTRA_SHORTCUT_ICON,
				makeIcon( icon, baseLaunchIconSize ) );
		// Launchers that accept this action read the intent, name and icon extras set above; the
		// toast below is shown whether or not any launcher handles it.
		shortcutIntent.setAction( "com.android.launcher.action.INSTALL_SHORTCUT" );
		context.sendBroadcast( shortcutIntent );
		
		final String created = context.getText( R.string.shortcut_created ).toString();
		Toast.makeText( context, created, Toast.LENGTH_SHORT ).show();
	}

	/**
	 * Scales the icon to a square of the given side and copies it as a mutable ARGB_8888 bitmap,
	 * because a Canvas can only draw into a mutable one. The badge is then drawn at half the side
	 * in the bottom-left corner. With side 73, the badge is 36 px wide and is drawn at x 0, y 37.
	 */
	public final Bitmap makeIcon( Bitmap icon, int baseLaunchIconSize )
	{
		//make overlay
		Bitmap unscaledBadge = BitmapFactory.decodeResource( context.getResources(), 
				R.drawable.vectir_icon_48 );
		// Integer halving means a side below 2 gives a zero-sized badge, which createScaledBitmap
		// rejects with an IllegalArgumentException.
		Bitmap scaledBadge = Bitmap.createScaledBitmap( unscaledBadge, baseLaunchIconSize / 2, 
				baseLaunchIconSize / 2, true );

		//create base icon to add overlay to
		Bitmap baseIcon = Bitmap.createScaledBitmap( icon, baseLaunchIconSize,
				baseLaunchIconSize, true ).copy( Bitmap.Config.ARGB_8888, true );
		Canvas canvas = new Canvas( baseIcon );
		Paint paint = new Paint( Paint.FILTER_BITMAP_FLAG );

		//place overlay
		canvas.drawBitmap( scaledBadge, 0, 
				baseIcon.getHeight() - scaledBadge.getHeight(), paint );
		
		return baseIcon;
	}

	/**
	 * The dialog is not cancelable, so only OK or Cancel close it. The OK listener gets the
	 * EditText itself rather than its text, so edits made before pressing OK are used.
	 */
	public final void showShortcutDialog( String defaultName, 
			String activityName, Bitmap icon, Map<String, String> extraSettings ) 
	{
		final View layout = LayoutInflater.from( context )
				.inflate( R.layout.dialog_textbox_prompt, null );
		AlertDialog.Builder builder = new AlertDialog.Builder( context );
		builder.setView( layout );

		TextView label = (TextView) layout.findViewById( R.id.textview_label );
		// The label is the localized text with a colon appended, e.g. a name string shows as
		// "Shortcut name:".
		label.setText( context.getText( R.string.shortcut_name ) + ":" );
		
		final EditText name = (EditText) layout.findViewById( R.id.edittext_input );
		name.setText( defaultName );
		
		builder.setCancelable( false )
		 .setPositiveButton( context.getText( R.string.ok ),
		  new ShortcutOkClickListener( this, name, activityName, icon, extraSettings ) )
		 .setNegativeButton( context.getText( R.string.cancel ),
		  new CancelClickListener( this ) );
		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
