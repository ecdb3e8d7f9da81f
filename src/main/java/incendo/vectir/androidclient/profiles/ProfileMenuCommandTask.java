/*
 * Runnable that sends one context-menu command for a named menu item through the activity's
 * network client and logs whether it was sent. If refreshAfter is set, it then restarts the menu
 * refresh timer. All arguments are captured at construction, so the command reflects the menu as
 * it was when the task was built, not when it runs.
 */
package incendo.vectir.androidclient.profiles;

import incendo.vectir.androidclient.NetworkLog;

final class ProfileMenuCommandTask implements Runnable
{
    final int commandId;

    final String menuName;

    final String itemName;

    final int contextMenuIndex;

    final int actionIndex;

    final boolean sendFlag;

    final ProfileMenuActivity activity;

    final boolean refreshAfter;

    ProfileMenuCommandTask(final ProfileMenuActivity activity, final int commandId, final String menuName, final String itemName, final int contextMenuIndex, final int actionIndex, final boolean refreshAfter)
    {
        super();

        this.activity = activity;
        this.commandId = commandId;
        this.menuName = menuName;
        this.itemName = itemName;
        this.contextMenuIndex = contextMenuIndex;
        this.actionIndex = actionIndex;
        // Always false here, while ProfileFileOperationTask passes true as the same last argument
        // of runMenuItem.
        sendFlag = false;
        this.refreshAfter = refreshAfter;
    }

    @Override
	public final void run()
    {
        // Runs on whichever thread executes this Runnable; the result only chooses which log line
        // is written.
        boolean result = this.activity.networkClient.runMenuItem(this.activity.profileName,
        		this.commandId,
        		this.menuName,
        		this.itemName,
                this.contextMenuIndex,
                this.actionIndex,
                sendFlag);

        if (result)
        {
            NetworkLog.appendLog("Context menu command sent", this.activity);
        }
        else
        {
            NetworkLog.appendLog("Context menu command failed", this.activity);
        }

        // The refresh timer restarts after the send whether it succeeded or failed.
        if (refreshAfter)
        {
            NetworkLog.appendLog("startRefreshTimer 3", this.activity);
            this.activity.startRefreshTimer();
        }
    }
}
