/*
 * List adapter that renders ProfileMenuItem rows in the colors, font and icons of one ProfileMenu
 * and tracks a single selected item. Callers set the page with setPage, pick an item by absolute
 * index with selectItem, and may turn on numbering. getView then highlights the selected row and,
 * when numbering is on, prints each row's absolute number.
 */
package incendo.vectir.androidclient.profiles;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import incendo.vectir.androidclient.R;
import incendo.vectir.androidclient.profiles.controls.ProfileMenu;
import incendo.vectir.androidclient.profiles.controls.ProfileMenuItem;

import java.util.ArrayList;

public final class ProfileMenuAdapter extends ArrayAdapter
{
	private ArrayList items = null;
	private ProfileMenu menu = null;
	private ProfileMenuItem selectedItem;
	private int page;
	private int padding;
	private int pageSize;
	private boolean numbered;

	public ProfileMenuAdapter(Context context, ArrayList objects, ProfileMenu menu)
	{
		super(context, R.layout.menu_row, objects);
		this.items = objects;
		this.menu = menu;
		// Fixed page size; selectItem and the numbering both use it to convert between
		// page-relative positions and absolute indices.
		this.pageSize = 300;
		
		// Row padding is the first icon's height divided by 8 (a 64 px icon gives 8 px), or half
		// the font size when there are no icons (30 px gives 15 px).
		if (this.menu.entries != null && this.menu.entries.size() > 0)
			this.padding = ((Bitmap) this.menu.entries.get(0)).getHeight() / 8;
		else this.padding = this.menu.getFontSize()/ 2;
	}
	
	public final ProfileMenuItem getSelectedItem()
	{
		return selectedItem;
	}

	public final void setPage(int page)
	{
		this.page = page;
	}

	public final void selectItem(int index, int page)
	{
		// Example: page 1 gives offset 300, so index 305 selects items[5] if the list is that
		// long; an index outside the range clears any selection, and the list redraws on a new
		// selection or when an existing one is cleared.
		int offset = page * pageSize;
		if (index >= offset && index < offset + items.size())
		{
			this.selectedItem = (ProfileMenuItem)items.get(index - offset);
			this.notifyDataSetChanged();
		}
		else if (this.selectedItem != null) 
		{
			this.selectedItem = null;
			this.notifyDataSetChanged();
		}
	}

	public final void enableNumbering()
	{
	    this.numbered = true;
	}
	
	@Override
	public final View getView(int position, View view, ViewGroup parent)
	{
		View vi = view;
		if (vi == null)
		{
			LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = inflater.inflate(R.layout.menu_row, null);
		}

		ProfileMenuItem item = (ProfileMenuItem)this.items.get(position);

		if (item != null)
		{
			TextView text1 = (TextView)vi.findViewById(R.id.item_text);

			if (text1 != null)
			{
			    if (this.numbered)
			    {
			        // Numbers are absolute: page 1, position 4 gives "305. " before the name.
			        text1.setText(String.valueOf((this.page * this.pageSize) + position + 1) + ". " + item.getName());
			    }
			    else
			    {
			        text1.setText(item.getName());
			    }

    			// Selection is matched by reference, and both branches set colors so a recycled
    			// row keeps no stale highlight.
    			if (item == this.selectedItem)
    			{
    			    text1.setTextColor(menu.getSelectedTextColor());
    			    vi.setBackgroundColor(menu.getSelectedBackgroundColor());
    			}
    			else
    			{
    			    text1.setTextColor(menu.getTextColor());
    				vi.setBackgroundColor(menu.getBackgroundColor());
    			}

    			text1.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.menu.getFontSize());
    			text1.setHapticFeedbackEnabled(true);
    			text1.setTypeface(this.menu.getTypeface());
			}

			if (menu.entries != null)
			{
				ImageView img = (ImageView)vi.findViewById(R.id.menu_image);
				// A selected item uses its selected icon when that index is in range, else falls
				// back to its normal icon, else clears the image.
				if (item == selectedItem && item.getSelectedIconIndex() >= 0 && item.getSelectedIconIndex() < menu.entries.size())
				{
					img.setImageBitmap((Bitmap) menu.entries.get(item.getSelectedIconIndex()));	
				}
				else if (item.getIconIndex() >= 0 && item.getIconIndex() < menu.entries.size())
				{
					img.setImageBitmap((Bitmap) menu.entries.get(item.getIconIndex()));	
				}
				else
				{
					img.setImageDrawable(null);
				}
			}
			
			if (text1 != null)
			{
				text1.setPadding(0, this.padding, 0, this.padding);		
			}
		}
		return vi;
	}
}
