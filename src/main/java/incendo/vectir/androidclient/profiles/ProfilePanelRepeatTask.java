/*
 * Auto-repeat timer tick that re-sends the pressed button id as a press, marks the panel as
 * repeating, and cancels the repeat once no buttons are held.
 */
package incendo.vectir.androidclient.profiles;

import java.util.TimerTask;

final class ProfilePanelRepeatTask extends TimerTask
{
	final ProfilePanel panel;

	ProfilePanel currentPanel;

	ProfilePanelRepeatTask(final ProfilePanel panel, final ProfilePanel currentPanel)
	{
		super();

		this.panel = panel;
		this.currentPanel = currentPanel;
	}

	@Override
	public final void run()
	{
		this.currentPanel.connection.sendButton(this.currentPanel.profileName, this.currentPanel.pressedId, true);

		this.currentPanel.repeating = true;

		// The press is sent before this check, so one more press goes out on the tick after the
		// last button is released.
		if (this.currentPanel.heldButtons.size() == 0)
		{
			this.currentPanel.cancelRepeat();
		}
	}
}
