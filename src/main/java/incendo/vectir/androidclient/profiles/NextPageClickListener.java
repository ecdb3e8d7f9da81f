/*
 * Moves the profile menu forward one page. It pushes a synthetic "Next page" item as a child of
 * the current item, saves the list state on it, rebuilds the menu path and opens the item. For
 * indexed menus it then advances the page number and hides the next button on the last page.
 */
package incendo.vectir.androidclient.profiles;

import android.view.View;
import android.widget.ListView;

import incendo.vectir.androidclient.profiles.controls.ProfileMenuItem;

final class NextPageClickListener implements View.OnClickListener
{
	final ProfileMenuActivity activity;

	NextPageClickListener(final ProfileMenuActivity activity)
	{
		super();

		this.activity = activity;
	}

	@Override
	public final void onClick(final View v)
	{
		final ListView listView = this.activity.menuList;

		final ProfileMenuItem nextItem = new ProfileMenuItem();
		// Category 5 is also the value ProfileMenuRefreshTimerTask checks to skip polling until
		// this item has children.
		nextItem.setCategory(5);
		nextItem.setParent(this.activity.currentItem);
		nextItem.setName("  Next page >");

		this.activity.currentItem = nextItem;

		this.activity.menu.setCurrentItem(this.activity.currentItem);

		// The list state is captured before openMenuItem changes the list, and it is stored on the
		// new item.
		this.activity.currentItem.setParcelableData(listView.onSaveInstanceState());

		this.activity.menuPath = this.activity.buildMenuPath();

		this.activity.openMenuItem(this.activity.currentItem, false, true);

		if (this.activity.indexedMenu)
        {
			final int nextPage = this.activity.getMenuPosition() + 1;

			this.activity.setMenuPosition(nextPage);

			this.activity.adapter.setPage(nextPage);

        	this.activity.showPageIndicator(nextPage, this.activity.getMenuCount());

        	// Pages count from zero. With a count of 3, moving to page 2 gives 2 + 1 == 3, so the
        	// next button hides on the last page.
        	if (nextPage + 1 == this.activity.getMenuCount())
            {
	    		this.activity.nextButton.setVisibility(View.INVISIBLE);
            }
        }
	}
}
