/*
 * Runs one context-menu file command for the menu item at a given position off the UI thread, then
 * updates the menu. onPreExecute picks a message from the operation code and shows a progress
 * dialog. doInBackground sends the command and records success, and onPostExecute dismisses the
 * dialog and applies the outcome. Codes 2, 3 and 4 act as copy, cut and paste through the
 * activity's copiedItem and cutItem, and code 5 removes the context item; failures show an alert.
 */
package incendo.vectir.androidclient.profiles;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import incendo.vectir.androidclient.R;
import incendo.vectir.androidclient.profiles.controls.ProfileMenuItem;

final class ProfileFileOperationTask extends AsyncTask
{
	/**
	 * Written on the background thread and read in onPostExecute; it starts false, so the task
	 * counts as failed unless runMenuItem returns true.
	 */
	private Boolean succeeded;

    /**
     * Index into activity.menuItems of the item whose command and name are sent.
     */
    private int position;

    private int operation;

    private int actionIndex;

    private int contextMenuIndex;

    private String title;

    final ProfileMenuActivity activity;

    public ProfileFileOperationTask(final ProfileMenuActivity activity, final int position, final int contextMenuIndex, final int actionIndex, final int operation)
    {
        super();

        this.activity = activity;
        this.position = position;
        this.contextMenuIndex = contextMenuIndex;
        this.actionIndex = actionIndex;
        this.operation = operation;
        this.succeeded = false;
    }

    @Override
    protected final Object doInBackground(final Object... params)
    {
        // Reads menuItems on the background thread, so the entry at position must still be there
        // when this runs; the returned empty string plays no part in onPostExecute.
        this.succeeded = this.activity.networkClient.runMenuItem(this.activity.profileName,
    		((ProfileMenuItem) this.activity.menuItems.get(this.position)).getCommand(),
    		this.activity.menu.getName(),
    		((ProfileMenuItem) this.activity.menuItems.get(this.position)).getName(),
            this.contextMenuIndex,
            this.actionIndex,
            true);

        return "";
    }

    @Override
    protected final void onPostExecute(final Object result)
    {
        // Dismisses the dialog that onPreExecute stored, so the spinner is gone before any alert
        // appears.
        this.activity.progressDialog.dismiss();

        // Delete (5): a failure shows the delete alert, and a success removes contextItem from the
        // list and refreshes the adapter.
        if (!this.succeeded && this.operation == 5)
        {
            new AlertDialog.Builder(this.activity)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.delete_file)
                .setMessage(this.activity.getResources().getString(R.string.delete_failed))
                .setPositiveButton(R.string.ok, new DeleteFailedDialogListener(this))
                .show();
        }
        else if (this.operation == 5)
        {
        	this.activity.menuItems.remove(this.activity.contextItem);

        	this.activity.adapter.notifyDataSetChanged();
        }

        // For operations other than delete, the list changes only on success.
        if (this.succeeded && this.operation != 5)
        {
        	if (this.operation == 4)
            {
        		// Paste: an item copied earlier is added once when the paste target's category is
        		// not 3; the contains check prevents a duplicate entry.
        		if (this.activity.copiedItem != null &&
        				this.activity.contextItem.getCategory() != 3 &&
        				!this.activity.menuItems.contains(this.activity.copiedItem))
                {
        			this.activity.menuItems.add(this.activity.copiedItem);

	        		this.activity.adapter.notifyDataSetChanged();
                }

        		// A cut item leaves this list when pasted onto a category-3 target and is added
        		// when pasted onto any other; the two tests use opposite categories, so at most
        		// one fires.
        		if (this.activity.cutItem != null &&
        				this.activity.contextItem.getCategory() == 3 &&
        				this.activity.menuItems.contains(this.activity.cutItem))
                {
        			this.activity.menuItems.remove(this.activity.cutItem);

	        		this.activity.adapter.notifyDataSetChanged();
                }

        		if (this.activity.cutItem != null &&
        				this.activity.contextItem.getCategory() != 3 &&
        				!this.activity.menuItems.contains(this.activity.cutItem))
                {
        			this.activity.menuItems.add(this.activity.cutItem);

	        		this.activity.adapter.notifyDataSetChanged();
                }

        		// Both held items are cleared after any successful paste, whether or not the list
        		// changed.
        		this.activity.copiedItem = null;
        		this.activity.cutItem = null;
            }
	        else if (this.operation == 2)
            {
	        	// Copy and cut only remember the context item; the list stays as it is until a
	        	// paste.
	        	this.activity.copiedItem = this.activity.contextItem;
            }
	        else if (this.operation == 3)
            {
	        	this.activity.cutItem = this.activity.contextItem;
            }
        }
        else if (!this.succeeded && this.operation != 5)
        {
            // title was set in onPreExecute, so this alert carries the same heading as the
            // progress message.
            new AlertDialog.Builder(this.activity)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(this.title)
                .setMessage(this.activity.getResources().getString(R.string.command_failed))
                .setPositiveButton(R.string.ok, new CommandFailedDialogListener(this))
                .show();
        }
    }

    @Override
    protected final void onPreExecute()
    {
        // Fallback text for any code other than 2 to 5.
        String process = "Running command";

        switch (this.operation)
        {
        case 2:
            process = this.activity.getResources().getString(R.string.copying_file);
            break;
        case 3:
            process = this.activity.getResources().getString(R.string.cutting_file);
            break;
        case 4:
            process = this.activity.getResources().getString(R.string.pasting_file);
            break;
        case 5:
            process = this.activity.getResources().getString(R.string.deleting_file);
            break;
        default:
            break;
        }

        this.title = process;

        // Indeterminate progress dialog with an empty title, kept on the activity so onPostExecute
        // can dismiss it.
        this.activity.progressDialog = ProgressDialog.show(this.activity, "", process, true);
    }
}
