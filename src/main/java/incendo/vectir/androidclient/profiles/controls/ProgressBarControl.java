package incendo.vectir.androidclient.profiles.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * The Class ProgressBarControl.
 */
public final class ProgressBarControl extends ControlElement {

	// Listener for position changes
	/** The listener. */
	private PositionListener listener;

	/** The thumb image id. */
	private int thumbImageId;

	/** The vertical. */
	private boolean vertical;

	/** The progress. */
	private double progress;

	/** The dragging. */
	private boolean dragging = false;

	/** The thumb bitmap. */
	private Bitmap thumbBitmap;

	/** The thumb x. */
	private int thumbX = 0;

	/** The thumb y. */
	private int thumbY = 0;

	/** The thumb left. */
	private int thumbLeft = 0;

	/** The thumb top. */
	private int thumbTop = 0;

	/** The last touch x. */
	private int lastTouchX = 0;

	/** The last touch y. */
	private int lastTouchY = 0;

	/** The channel. */
	private int channel;

	/** The last update time. */
	private long lastUpdateTime = 0;

	/** The fill color. */
	private int fillColor;

	/** Whether the bar has a thumb image. */
	private boolean hasThumbImage;

	/** The thumb travel. */
	private int thumbTravel;

	/** The track width. */
	private int trackWidth;
	/** The track height. */
	private int trackHeight;

	@Override
	public String getTypeName() {
		return "ProgressBar";
	}

	/**
	 * Sets the progress.
	 * 
	 * @param progress
	 *            the new progress
	 */
	public void setProgress(double progress) {
		// ignore updates while dragging and for two seconds after the last user change
		if (!dragging && (System.currentTimeMillis() - lastUpdateTime) > 2000) {
			// lastUpdateTime starts at 0, so the first incoming value is accepted as long as no
			// drag is in progress.
			this.progress = progress;
		}
	}

	/**
	 * Sets the fill color.
	 * 
	 * @param fillColor
	 *            the new fill color
	 */
	public void setFillColor(int fillColor) {
		this.fillColor = fillColor;
	}

	/**
	 * Handle press.
	 * 
	 * @param x
	 *            the x
	 * @param y
	 *            the y
	 */
	public void handlePress(int x, int y) {

		// check for touch on thumb
		if (thumbBitmap != null && x > thumbLeft - 5
				&& x < thumbLeft + thumbBitmap.getWidth() + 5 && y > thumbTop - 5
				&& y < thumbTop + thumbBitmap.getHeight() + 5) {
			// A hit within 5 px of the thumb starts a drag. The touch point and the thumb's last
			// drawn position are stored so handleDrag can move the thumb by deltas.
			dragging = true;
			lastTouchX = x;
			lastTouchY = y;
			thumbX = thumbLeft;
			thumbY = thumbTop;
		}

		// -1 means no track hit. It is checked below.
		double touchPct = -1;

		// set new slider position
		if (!dragging) {
			if (vertical) {
				int threshold = 5;
				if (thumbBitmap != null) {
					// The hit band is half the control width plus half the thumb width, so touches
					// on the thumb's overhang count. For example, width 20 and thumb 40 give 30.
					threshold = (getWidth() / 2 + thumbBitmap.getWidth() / 2);
				}
				if (y > getTop() && y < getTop() + trackHeight
						&& x > getLeft() - threshold
						&& x < getLeft() + getWidth() + threshold) {
					// The top of the track is 100 and the bottom is 0, in integer math. For
					// example, trackHeight 200 with y 50 px below top+borderWidth gives 100-25 = 75.
					// trackHeight is only set by draw, so draw must run first.
					touchPct = 100 - (((y - (getTop() + getBorderWidth())) * 100) / trackHeight);
				}
			} else {
				int threshold = 5;
				if (thumbBitmap != null)
					threshold = (getHeight() / 2 + thumbBitmap.getHeight() / 2);
				if (x > getLeft() && x < getLeft() + trackWidth
						&& y > getTop() - threshold
						&& y < getTop() + getHeight() + threshold) {
					// The left edge is 0. trackWidth is only set by draw, so draw must have run
					// before a press lands here.
					touchPct = (((x - (getLeft() + getBorderWidth())) * 100) / trackWidth);
				}
			}

			if (touchPct > -1) {
				progress = touchPct;
				// The tap is set directly, so the 2000 ms guard in setProgress cannot drop it.
				// Backdating by 1500 ms then blocks incoming values for 500 ms after the tap.
				lastUpdateTime = (System.currentTimeMillis() - 2000) + 500;
				// The listener must be set before any press. It receives progress truncated to an
				// int.
				listener.onPositionChanged(channel, (int) progress);
			}
		}
	}

	@Override
	public void initialize(Context context) {
	}

	/**
	 * Sets the thumb.
	 * 
	 * @param thumbResource
	 *            the new thumb
	 */
	public void setThumb(Bitmap thumbResource) {
		this.thumbBitmap = thumbResource;
	}

	@Override
	public void draw(Canvas canvas, Context context) {

		int borderWidth = getBorderWidth();
		int left = getLeft();
		int top = getTop();
		int width = getWidth();
		int height = getHeight();
		double positionPct = progress;

		// draw background
		if (Color.alpha(getBackgroundColor()) != 0) {
			Paint bgPaint = new Paint();
			bgPaint.setStyle(Paint.Style.FILL);
			bgPaint.setColor(getBackgroundColor());

			if (vertical) {
				trackHeight = height - (borderWidth);
				int top_t = top + borderWidth;
				top_t += trackHeight;
				Rect bgRect = new Rect();
				bgRect.set(left + borderWidth, top, left + borderWidth + (width - borderWidth), top_t);
				canvas.drawRect(bgRect, bgPaint);
			} else {
				trackWidth = width - (borderWidth);
				Rect bgRect = new Rect();
				bgRect.set(left + borderWidth, top + borderWidth, left + trackWidth, top + (height - borderWidth));
				canvas.drawRect(bgRect, bgPaint);
			}
		}

		// draw outline
		if (borderWidth > 0) {
			int borderColor = getBorderColor();
			int alpha = Color.alpha(borderColor);
			if (alpha != 0) {
				Paint outlinePaint = new Paint();
				outlinePaint.setColor(borderColor);
				outlinePaint.setStyle(Paint.Style.STROKE);
				Rect outlineRect = new Rect();
				outlineRect.set(left, top, left + width - 1, top + height - 1);
				canvas.drawRect(outlineRect, outlinePaint);
			}
		}

		Paint barPaint = new Paint();
		barPaint.setColor(fillColor);
		barPaint.setStyle(Paint.Style.FILL);

		// draw vertical bar
		if (vertical) {
			// This is recomputed on every draw even when no background is drawn, so handlePress
			// and handleDrag always see a current trackHeight.
			trackHeight = height - (borderWidth);
			// For example, progress 40 and trackHeight 200 fill 80 px upward from the bottom.
			int newHeight = (int) ((positionPct * trackHeight) / 100);

			int top_t = top + borderWidth;
			top_t += trackHeight;

			Rect barRect = new Rect();
			barRect.set(left + borderWidth, top_t - newHeight, left + (width - borderWidth), top_t);
			canvas.drawRect(barRect, barPaint);

			if (thumbBitmap != null) {
				// This local shadows the thumbTravel field, which this branch leaves unchanged.
				int thumbTravel = height - borderWidth - thumbBitmap.getHeight();
				int offset = (int) (thumbTravel * positionPct / 100.0);
				int thumbWidth = thumbBitmap.getWidth();
				thumbLeft = getLeft() - thumbWidth / 2 + width / 2;
				// 0% puts the thumb at the bottom of its travel. For example, height 220, borderWidth 2
				// and thumb 18 give travel 200, and 25% gives thumbTop = top+2+150.
				thumbTop = borderWidth + top + (thumbTravel - offset);
				canvas.drawBitmap(thumbBitmap, thumbLeft, thumbTop, null);
			}

		}
		// draw horizontal bar
		else {
			trackWidth = width - (borderWidth);
			// This is height minus borderWidth. It is the bar's bottom offset and centres the thumb
			// vertically.
			int maxWidth = height - (borderWidth);
			int newWidth = (int) ((positionPct * trackWidth) / 100);

			Rect barRect = new Rect();
			barRect.set(left + borderWidth, top + borderWidth, left + newWidth, top + maxWidth);
			canvas.drawRect(barRect, barPaint);

			if (thumbBitmap != null) {
				thumbTravel = width - borderWidth - thumbBitmap.getWidth();
				int offset = (int) (thumbTravel * positionPct / 100.0);
				int thumbHeight = thumbBitmap.getHeight();
				thumbLeft = left + offset;
				thumbTop = borderWidth + (top - thumbHeight / 2 + maxWidth / 2);
				canvas.drawBitmap(thumbBitmap, thumbLeft, thumbTop, null);
			}

		}

	}

	/**
	 * Sets the listener.
	 * 
	 * @param listener
	 *            the new listener
	 */
	public void setListener(PositionListener listener) {
		this.listener = listener;
	}

	/**
	 * Sets the vertical.
	 * 
	 * @param vertical
	 *            the new vertical
	 */
	public void setVertical(boolean vertical) {
		this.vertical = vertical;
	}

	/**
	 * Gets the thumb image id.
	 * 
	 * @return the thumb image id
	 */
	public int getThumbImageId() {
		return thumbImageId;
	}

	/**
	 * Sets the thumb image id.
	 * 
	 * @param thumbImageId
	 *            the new thumb image id
	 */
	public void setThumbImageId(int thumbImageId) {
		this.thumbImageId = thumbImageId;
	}

	/**
	 * Handle drag.
	 * 
	 * @param x
	 *            the x
	 * @param y
	 *            the y
	 */
	public void handleDrag(int x, int y) {
		// limit updates to once per 150 ms
		if ((System.currentTimeMillis() - lastUpdateTime) > 150) {
			if (vertical) {
				// The markers are thumb-top limits that put the thumb's centre on the track ends.
				// thumbBitmap must be non-null and draw must have set trackHeight.
				int topMarker = getTop() + getBorderWidth() - (thumbBitmap.getHeight() / 2);
				int bottomMarker = getTop() + getBorderWidth() + trackHeight
						- (thumbBitmap.getHeight() / 2);
				// The thumb moves by the finger delta since the last accepted sample and is
				// clamped to the markers.
				if (y > lastTouchY) {

					if (thumbY + (y - lastTouchY) < bottomMarker) {
						thumbY += (y - lastTouchY);
					} else {
						thumbY = bottomMarker;
					}
				} else if (y < lastTouchY) {

					if (thumbY - (lastTouchY - y) > topMarker) {
						thumbY -= (lastTouchY - y);
					} else {
						thumbY = topMarker;
					}
				}
				// Progress is computed from the thumb centre, with the top at 100. It is not
				// clamped to 0..100 here.
				progress = 100 - (((thumbY + (thumbBitmap.getHeight() / 2) - (getTop() + getBorderWidth())) * 100) / trackHeight);
				// This also makes setProgress ignore incoming values until 2 s after the last drag
				// step.
				lastUpdateTime = System.currentTimeMillis();
				listener.onPositionChanged(channel, (int) progress);
			} else {
				int leftMarker = getLeft() + getBorderWidth() - (thumbBitmap.getWidth() / 2);
				int rightMarker = getLeft() + getBorderWidth() + trackWidth
						- (thumbBitmap.getWidth() / 2);
				if (x > lastTouchX) {
					if (thumbX + (x - lastTouchX) < rightMarker) {
						thumbX += (x - lastTouchX);
					} else {
						thumbX = rightMarker;
					}
				} else if (x < lastTouchX) {
					if (thumbX - (lastTouchX - x) > leftMarker) {
						thumbX -= (lastTouchX - x);
					} else {
						thumbX = leftMarker;
					}
				}
				progress = (((thumbX + (thumbBitmap.getWidth() / 2) - (getLeft() + getBorderWidth())) * 100) / trackWidth);
				lastUpdateTime = System.currentTimeMillis();
				listener.onPositionChanged(channel, (int) progress);
			}
			// The touch point is updated only when a sample is accepted, so movement during the
			// 150 ms throttle is carried into the next step.
			lastTouchX = x;
			lastTouchY = y;
		}
	}

	/**
	 * Sets whether the bar has a thumb image.
	 * 
	 * @param hasThumbImage
	 *            true if it has one
	 */
	public void setHasThumbImage(boolean hasThumbImage) {
		this.hasThumbImage = hasThumbImage;
	}

	/**
	 * Checks if the bar has a thumb image.
	 * 
	 * @return true, if it has one
	 */
	public boolean hasThumbImage() {
		return hasThumbImage;
	}

	/**
	 * Checks if is dragging.
	 * 
	 * @return true, if is dragging
	 */
	public boolean isDragging() {
		return dragging;
	}

	/**
	 * End drag.
	 */
	public void endDrag() {
		// This only clears the flag. Incoming progress stays blocked until 2000 ms after the last
		// drag update.
		dragging = false;
	}

	/**
	 * Sets the channel.
	 * 
	 * @param channel
	 *            the new channel
	 */
	public void setChannel(int channel) {
		this.channel = channel;
	}

}
