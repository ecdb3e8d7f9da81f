package incendo.vectir.androidclient.profiles;

import incendo.vectir.androidclient.NetworkLog;

/**
 * Runnable that sends one context-menu command for the activity's profile and logs whether it was
 * sent. sendFlag is always false for these commands.
 */
final class ProfileMenuCommandTask implements Runnable
{
    final int commandId;

    final String command;

    final String argument;

    final int sourceIndex;

    final int targetIndex;

    final boolean sendFlag;

    final ProfileMenuActivity activity;

    final boolean refreshAfter;

    ProfileMenuCommandTask(final ProfileMenuActivity activity, final int commandId, final String command, final String argument, final int sourceIndex, final int targetIndex, final boolean refreshAfter)
    {
        super();

        this.activity = activity;
        this.commandId = commandId;
        this.command = command;
        this.argument = argument;
        this.sourceIndex = sourceIndex;
        this.targetIndex = targetIndex;
        sendFlag = false;
        this.refreshAfter = refreshAfter;
    }

    @Override
	public final void run()
    {
        boolean result = this.activity.networkClient.runMenuItem(this.activity.profileName,
        		this.commandId,
        		this.command,
        		this.argument,
                this.sourceIndex,
                this.targetIndex,
                sendFlag);

        if (result)
        {
            NetworkLog.appendLog("Context menu command sent", this.activity);
        }
        else
        {
            NetworkLog.appendLog("Context menu command failed", this.activity);
        }

        // The menu is hidden after the send whether it succeeded or failed.
        if (refreshAfter)
        {
            NetworkLog.appendLog("startRefreshTimer 3", this.activity);
            this.activity.hideMenu();
        }
    }
}
