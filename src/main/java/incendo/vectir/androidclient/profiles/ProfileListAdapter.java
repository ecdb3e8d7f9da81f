/*
 * Builds list rows for ProfileData showing the title, an optional description taken from genre,
 * and the cover. While a session is active or suspended, entries past index 10 and any FOLDER
 * entry get a key icon drawn over a copy of their cover; otherwise every cover is shown as is.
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

public final class ProfileListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private List items = new ArrayList();
	/**
	 * Scaled once from the first overlaid cover's height and reused for all later rows.
	 */
	private Bitmap keyBitmap;
	private VectirApplication app;
	
	public ProfileListAdapter(Context context, List items, LayoutInflater inflater) {
		this.context = context;
		this.items = items;
		this.inflater = inflater;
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
		View view = inflater.inflate(R.layout.profile_list_item, null);
		final ProfileData item = (ProfileData) items.get(index);
		((TextView) view.findViewById(R.id.list_item_text)).setText(item.title);
		TextView descText = (TextView) view.findViewById(R.id.list_item_description);
		// The description line is hidden when genre is null or empty.
		if (item.genre == null || item.genre.length() <= 0)
			descText.setVisibility(View.GONE);
		else
			descText.setText(((ProfileData) items.get(index)).genre);
		ImageView imageView = (ImageView) view.findViewById(R.id.list_item_image);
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
					// Example: a 128-pixel-high cover gives an 85-pixel key, since 0.67 × 128 =
					// 85.76 is truncated, drawn from x 0 at y 128 - 85 = 43.
					int size = (int) (.67 * origThumb.getHeight());
					keyBitmap = Bitmap.createScaledBitmap(keyBitmap, size, size, true);
				}
				Paint alphaPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
				canvas.drawBitmap(keyBitmap, 0, origThumb.getHeight() - keyBitmap.getHeight(), alphaPaint);
				imageView.setImageBitmap(thumb);
			}
		}
		return view;
	}
}
