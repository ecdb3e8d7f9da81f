/*
 * Holds the shortcut settings chosen when the dialog was built. On OK it reads the name field,
 * trims it and passes everything to the owner's createShortcut.
 */
package incendo.utility;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.widget.EditText;

import java.util.Map;

final class ShortcutOkClickListener implements DialogInterface.OnClickListener 
{
	final ShortcutHelper owner;
	final EditText name;
	final String activityName;
	final Bitmap icon;
	final Map<String, String> extraSettings;
	
	ShortcutOkClickListener( ShortcutHelper owner, EditText name, String activityName, Bitmap icon, 
			Map<String, String> extraSettings )
	{
		this.owner = owner;
		this.name = name;
		this.activityName = activityName;
		this.icon = icon;
		this.extraSettings = extraSettings;
	}
	
	@Override
	public final void onClick( DialogInterface dialog, int which ) 
	{
		// Read at click time; an entry of only spaces becomes an empty name.
		final String shortcutName = name.getText().toString().trim();

		owner.createShortcut( shortcutName, activityName, icon, extraSettings );
	}
}
