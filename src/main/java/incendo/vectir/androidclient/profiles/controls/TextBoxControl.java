package incendo.vectir.androidclient.profiles.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.NinePatchDrawable;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Scroller;
import android.widget.TextView;

import incendo.vectir.androidclient.R;

/**
 * The Class TextBoxControl.
 */
public final class TextBoxControl extends ControlElement {

	/** The typeface. */
	private Typeface typeface;
	
	/** The text size. */
	// drawing vars
	private int textSize;
	
	/** The text color. */
	private int textColor;
	
	/** The gravity. */
	private int gravity;
	
	/** The text style. */
	private int textStyle;

	/** The text view. */
	private TextView textView;
	
	/** The text. */
	private String text;
	
	/** The previous text. */
	private String previousText;

	/** The content padding. */
	private int contentPadding;
	
	/** The scroll offset x. */
	private int scrollOffsetX = 0;

	/** The touched. */
	// scroller vars
	private boolean touched = false;
	
	/** The drag anchor y. */
	private int dragAnchorY = 0;
	
	/** The scroll base y. */
	private int scrollBaseY = 0;
	
	/** The scroller. */
	private Scroller scroller;

	/** The display mode. */
	// display mode vars
	// 0 - marquee, 1 - multi-line, 2 - single line truncate
	private int displayMode = 0;
	/** The marquee state. */
	// 0 - scroll left, 1 - scroll right, 2 - pause
	private int marqueeState = 2;
	
	/** The scrollbar handle. */
	private NinePatchDrawable scrollbarHandle;
	
	/** The marquee pause. */
	private int marqueePause = 0;

	/** The enabled. */
	protected boolean enabled = false;

	/**
	 * Max scroll y.
	 * 
	 * @return the int
	 */
	private int maxScrollY() {
		if (textView == null) {
			return 0;
		} else {
			// This is the total text height minus the visible height, plus half a line of slack.
			// For example, 10 lines × 20 px in a 150 px box give 60. It is negative when the text
			// fits.
			return ((textView.getLineCount() * textView.getLineHeight()) - getHeight() + (textView
					.getLineHeight() / 2));
		}
	}

	/** The last marquee time. */
	private long lastMarqueeTime = 0;

	@Override
	public String getTypeName() {
		return "TextBox";
	}

	/**
	 * Scroll vertically.
	 * 
	 * @param dY
	 *            the d y
	 */
	public void scrollVertically(float dY) {

		// Manual scrolling only works while touched and while no fling is running.
		if (textView != null && touched && scroller.isFinished()) {
			float posY = 0.0f;
			// check if we are at the top already.
			if (dY < 0 && (textView.getScrollY() + dY) < 0) {
				// A step past the top is shortened to land exactly on 0.
				posY = -textView.getScrollY();
			}
			// check if we are at the bottom already.
			else if (dY > 0 && (textView.getScrollY() + dY) > maxScrollY()) {
				// A step past the bottom is shortened to land exactly on maxScrollY().
				posY = (maxScrollY() - textView.getScrollY());
			} else {
				posY = dY;
			}
			textView.scrollBy(0, (int) posY);
		}
	}

	/**
	 * Fling scroll.
	 * 
	 * @param velocityX
	 *            the velocity x
	 * @param velocityY
	 *            the velocity y
	 */
	public void flingScroll(float velocityX, float velocityY) {
		// textView is non-null here because it is always created together with scroller.
		if (scroller != null && touched) {
			int buffer = maxScrollY();
			int scrollStartY = textView.getScrollY();
			// Velocities are negated because content scrolls opposite to the finger. The X range
			// 0..0 limits the fling to the vertical axis.
			scroller.fling(scroller.getCurrX(), scrollStartY, -(int) velocityX, -(int) velocityY, 0,
					0, 0, buffer);
		}
	}

	/**
	 * Sets the text size.
	 * 
	 * @param textSize
	 *            the new text size
	 */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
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
		if (x > getLeft() && x < getLeft() + getWidth() && y > getTop()
				&& y < getTop() + getHeight()) {
			touched = true;
			dragAnchorY = scrollBaseY + y;
		}
	}

	@Override
	public void initialize(Context context) {
	}

	@Override
	public void draw(Canvas canvas, Context context) {

		// Changed text resets the marquee to the start in the pause state. previousText is updated
		// only at the end of draw.
		if (previousText != null && !previousText.equals(text)) {
			marqueeState = 2;
			scrollOffsetX = 0;
			marqueePause = 0;
		}

		// save clip state.
		canvas.save();

		// Clip bounds are read before the marquee clipRect narrows them.
		int canvasWidth = canvas.getClipBounds().width();
		int canvasHeight = canvas.getClipBounds().height();
		int os_x = canvas.getClipBounds().left;
		int os_y = canvas.getClipBounds().top;

		int left = getLeft();
		int top = getTop();

		// draw background
		if (Color.alpha(getBackgroundColor()) != 0) {
			Paint bgPaint = new Paint();
			bgPaint.setStyle(Paint.Style.FILL);
			bgPaint.setColor(getBackgroundColor());
			Rect bgRect = new Rect();
			bgRect.set(left, top, left + getWidth(), top + getHeight());
			canvas.drawRect(bgRect, bgPaint);
		}

		// draw border
		if (getBorderWidth() > 0) {
			int borderColor = getBorderColor();
			int alpha = Color.alpha(borderColor);
			if (alpha != 0) {
				Paint outlinePaint = new Paint();
				outlinePaint.setColor(borderColor);
				outlinePaint.setStyle(Paint.Style.STROKE);
				outlinePaint.setStrokeWidth(getBorderWidth());
				Rect outlineRect = new Rect();
				outlineRect.set(left, top, left + getWidth() - 1, top + getHeight() - 1);
				canvas.drawRect(outlineRect, outlinePaint);
			}
		}

		// draw text
		Paint txtPaint = new Paint();
		txtPaint.setColor(textColor);
		txtPaint.setTextSize(textSize);
		txtPaint.setTypeface(typeface);
		// A bold style replaces the configured typeface with the default bold one.
		if (textStyle == Typeface.BOLD) {
			txtPaint.setTypeface(Typeface.DEFAULT_BOLD);
		}

		txtPaint.setAntiAlias(true);
		txtPaint.setTextAlign(Paint.Align.LEFT);

		Rect boundsBox = new Rect();

		int textWidth = 0;

		if (text != null) {
			// scan font metrics from this string...
			txtPaint.getTextBounds("Kp1", 0, "Kp1".length(), boundsBox);
			textWidth = (int) txtPaint.measureText(text);
		}

		boolean drawSingleLineText = false;

		// Mode 1 always uses the TextView, even when the text fits.
		if (textWidth > getWidth() || displayMode == 1) {

			switch (displayMode) {

			// marquee scrolling text
			case 0:

				// This is the largest offset, placing the text's end 4 px inside the box. For
				// example, textWidth 300 and width 200 give 104.
				int marqueeLimit = textWidth - getWidth() + 4;

				long timeDelta = System.currentTimeMillis() - lastMarqueeTime;
				// The marquee moves 6 px at most once per 398 ms, and only when draw is called.
				if (timeDelta >= 398) {
					lastMarqueeTime = System.currentTimeMillis();
					switch (marqueeState) {

					// scroll left;
					case 0:
						if (scrollOffsetX - 6 > 0) {
							scrollOffsetX -= 6;
						} else {
							scrollOffsetX = 0;
							marqueeState = 2;
							marqueePause = 0;
						}
						break;

					// scroll right;
					case 1:
						if (scrollOffsetX + 6 < marqueeLimit) {
							scrollOffsetX += 6;
						} else {
							scrollOffsetX = marqueeLimit;
							marqueeState = 2;
							marqueePause = 0;
						}
						break;
					// pause
					case 2:
						// The post-increment lets 8 ticks (0..7) pass before moving. The next
						// direction depends on whether the text sits at the start.
						if (marqueePause++ >= 7) {
							if (scrollOffsetX == 0) {
								marqueeState = 1;
							} else {
								marqueeState = 0;
							}
						}
						break;
					}
				}
				left += 2;
				// The clip adds a 2 px inset. Its vertical extent runs from 0 to canvasHeight.
				canvas.clipRect(left, 0, left + (getWidth() - 4) + 1, canvasHeight);
				drawSingleLineText = true;
				break;

			// word wrapping text
			case 1:

				Paint opaquePaint = new Paint();
				opaquePaint.setColor(0xFFFFFFFF);
				opaquePaint.setStyle(Paint.Style.FILL);

				// if the text changed, redraw the box
				boolean redraw = false;
				// Null text or null previousText (first use) forces a rebuild; a null one becomes "".
				if (previousText == null || text == null) {
					previousText = "";
					if (text == null)
						text = "";
					redraw = true;
				}
				if (!previousText.equals(text)) {
					redraw = true;
				}

				// A rebuild discards the old Scroller and the scroll position. It happens only on
				// a text change or on first use.
				if (textView == null || redraw == true) {
					scroller = new Scroller(context);
					textView = new TextView(context);
					textView.setScroller(scroller);
					textView.setText(text);
					textView.setMovementMethod(ScrollingMovementMethod.getInstance());
					textView.setTextColor(textColor);
					textView.setBackgroundColor(getBackgroundColor());
					textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
					textView.setTypeface(typeface);
					textView.setVerticalScrollBarEnabled(true);
					// The 12 px right padding leaves room for the 12 px scrollbar handle drawn
					// below.
					textView.setPadding(2, 0, 12, 0);

					switch (gravity) {
					case 0:
						textView.setGravity(Gravity.LEFT);
						break;

					case 1:
						textView.setGravity(Gravity.CENTER_HORIZONTAL);
						break;

					case 2:
						textView.setGravity(Gravity.RIGHT);
						break;
					}

				}

				// The cache is toggled on each frame so the bitmap reflects the current layout and
				// scroll.
				textView.setDrawingCacheEnabled(true);
				textView.layout(getLeft(), getTop(), (getLeft() + getWidth()), getTop()
						+ getHeight());

				canvas.drawBitmap(textView.getDrawingCache(), getLeft(), getTop(), opaquePaint);
				textView.setDrawingCacheEnabled(false);

				int lineCount = textView.getLineCount();
				int textViewHeight = lineCount * textView.getLineHeight();

				// Draw scrollbar if text is too long...
				if (textViewHeight > getHeight()) {
					if (scrollbarHandle == null) {
						scrollbarHandle = (NinePatchDrawable) context.getResources().getDrawable(
								R.drawable.scrollbar_handle_verticle);
					}

					// size
					int handleHeight = ((getHeight() * 100) / textViewHeight) * getHeight() / 100;
					// enforce minimum size
					if (handleHeight < 39) {
						handleHeight = 39;
					}

					// position
					int scrollPct = (textView.getScrollY() * 100) / maxScrollY();
					int posY = ((getHeight() - handleHeight) * scrollPct) / 100;

					Rect bounds = new Rect(getLeft() + getWidth()
							- 12, getTop() + posY, getLeft()
							+ getWidth(), (getTop() + posY) + handleHeight);

					scrollbarHandle.setBounds(bounds);
					scrollbarHandle.draw(canvas);
				}

				break;

			// truncate/trim text
			case 2:
			default:
				drawSingleLineText = true;
				break;
			}

		} else {
			drawSingleLineText = true;
			// Fitting text resets the marquee offset. Gravity 1 centres it, 2 right-aligns it, and
			// any other value leaves it left-aligned.
			scrollOffsetX = 0;
			if (textWidth > 0) {
				switch (gravity) {
				case 1:
					left += (getWidth() / 2) - (textWidth / 2);
					break;
				case 2:
					left = getWidth() - textWidth + left;
					break;
				}
			}
		}

		if (text != null && drawSingleLineText) {
			canvas.drawText(text, left - scrollOffsetX, getHeight() / 2 + boundsBox.height() / 2
					+ top, txtPaint);
		}

		previousText = text;
		// restore clip state
		canvas.restore();
	}

	/**
	 * Sets the typeface.
	 * 
	 * @param typeface
	 *            the new typeface
	 */
	public void setTypeface(Typeface typeface) {
		this.typeface = typeface;
	}

	/**
	 * Sets the text.
	 * 
	 * @param text
	 *            the new text
	 */
	public void setText(String text) {
		// Carriage returns are stripped, so CRLF becomes LF. A null argument throws
		// NullPointerException.
		this.text = text.replace("\r", "");
	}

	/**
	 * Release touch.
	 */
	public void releaseTouch() {
		touched = false;
	}

	/**
	 * Sets the content padding.
	 * 
	 * @param contentPadding
	 *            the new content padding
	 */
	public void setContentPadding(int contentPadding) {
		this.contentPadding = contentPadding;
	}

	/**
	 * Sets the text style.
	 * 
	 * @param textStyle
	 *            the new text style
	 */
	public void setTextStyle(int textStyle) {
		this.textStyle = textStyle;
	}

	/**
	 * Checks if is still scrolling.
	 * 
	 * @return true, if is still scrolling
	 */
	public boolean isStillScrolling() {
		// This is true while a finger is down or a fling is still running.
		boolean value = false;
		if (scroller != null && !scroller.isFinished()) {
			value = true;
		}
		if (touched) {
			value = true;
		}
		return value;
	}

	/**
	 * Gets the text.
	 * 
	 * @return the text
	 */
	public String getText() {
		return text;
	}

	/**
	 * Sets the text color.
	 * 
	 * @param color
	 *            the new text color
	 */
	public void setTextColor(int color) {
		textColor = color;
	}

	/**
	 * Sets the gravity.
	 * 
	 * @param gravity
	 *            the new gravity
	 */
	public void setGravity(int gravity) {
		this.gravity = gravity;
	}

	/**
	 * Sets the display mode.
	 * 
	 * @param mode
	 *            the new display mode
	 */
	public void setDisplayMode(int mode) {
		displayMode = mode;
	}
}
