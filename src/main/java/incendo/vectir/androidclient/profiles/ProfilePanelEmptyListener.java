/*
 * Dialog button handler for a profile panel whose click does nothing, so the dialog simply closes.
 */
package incendo.vectir.androidclient.profiles;

import android.content.DialogInterface;

final class ProfilePanelEmptyListener implements DialogInterface.OnClickListener
{
	final ProfilePanel panel;

	ProfilePanelEmptyListener(final ProfilePanel panel)
	{
		super();

		this.panel = panel;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which)
	{
		// Do nothing
	}
}
