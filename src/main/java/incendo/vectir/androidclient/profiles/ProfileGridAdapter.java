/*
 * Builds grid cells for a list of ProfileData, each showing the title and cover bitmap at no more
 * than maxSize pixels. While a session is active or suspended, entries past index 10 and any
 * FOLDER entry get a key icon drawn over a copy of their cover; otherwise every cover is shown as
 * is.
 */
package incendo.vectir.androidclient.profiles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import incendo.vectir.androidclient.R;
import incendo.vectir.androidclient.VectirApplication;

import java.util.ArrayList;
import java.util.List;

public final class ProfileGridAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Scaled once from the first overlaid cover's height and reused for all later cells, whatever
	 * their size.
	 */
	private Bitmap keyBitmap;
	private List items = new ArrayList();
	private VectirApplication app;
	private LayoutInflater inflater;
	private int maxSize;
	
	public ProfileGridAdapter(Context context, List items, LayoutInflater inflater, int maxSize) {
		this.context = context;
		this.items = items;
		this.inflater = inflater;
		this.maxSize = maxSize;
		this.app = (VectirApplication) context.getApplicationContext();
	}
	
	@Override
	public final int getCount() {
		return items.size();
	}
	
	@Override
	public final Object getItem(int index) {
		return items.get(index);
	}

	@Override
	public final long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}

	@Override
	public final View getView(int index, View convert, ViewGroup parent) {
		// A new view is inflated on each call; the recycled convert view is not reused.
		View view = inflater.inflate(R.layout.profile_grid_item, null);
		((TextView) view.findViewById(R.id.grid_item_text)).setText(((ProfileData) items.get(index)).title);
		ProfileData item = (ProfileData) items.get(index);
		ImageView imageView = (ImageView) view.findViewById(R.id.grid_item_image);
		if (!VectirApplication.isSessionActive() && !VectirApplication.isSessionSuspended()) {
			imageView.setImageBitmap(item.cover);
		}
		else {
			// Indices 0 to 10 that are not FOLDER show the plain cover.
			if (index <= 10 && !(item.position == ProfileKind.FOLDER)) {
				imageView.setImageBitmap(item.cover);
			}
			else {
				// overlay the key icon on the lower left of the thumbnail
				Bitmap origThumb = item.cover;
				// The cover must be non-null on this path; the overlay is drawn on a mutable ARGB
				// copy, leaving item.cover unchanged.
				Bitmap thumb = origThumb.copy(Bitmap.Config.ARGB_8888, true);
				Canvas canvas = new Canvas(thumb);
				if (keyBitmap == null) {
					keyBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.key_128);
					// Example: a 128-pixel-high cover gives a 76-pixel key, since 0.6 × 128 = 76.8
					// is truncated, drawn from x 0 at y 128 - 76 = 52.
					int size = (int) (.6 * origThumb.getHeight());
					keyBitmap = Bitmap.createScaledBitmap(keyBitmap, size, size, true);
				}
				Paint alphaPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
				canvas.drawBitmap(keyBitmap, 0, origThumb.getHeight() - keyBitmap.getHeight(), alphaPaint);
				imageView.setImageBitmap(thumb);
			}
		}
		imageView.setMaxHeight(maxSize);
		imageView.setMaxWidth(maxSize);
		return view;
	}
}
