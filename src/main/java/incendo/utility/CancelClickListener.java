/*
 * Cancels the dialog whose button was pressed, whatever the button index; it serves as the
 * shortcut dialog's negative button.
 */
package incendo.utility;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener
{
	final ShortcutHelper owner;
	
	CancelClickListener( ShortcutHelper owner )
	{
		this.owner = owner;
	}
	
	@Override
	public final void onClick( DialogInterface dialog, int which )
	{
		dialog.cancel();
	}
}
