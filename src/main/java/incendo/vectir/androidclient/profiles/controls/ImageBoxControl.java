/*
 * Draws an image box: a frame from an animation sequence or a static image, offset by the border
 * width, then an optional rectangular border. Frame bitmaps arrive by id: setFrameIds sizes the
 * slot array, then setFrameBitmap fills a slot whose id matches. startAnimation switches draw to
 * the frame at the current frame index, which only setFrame changes.
 */
package incendo.vectir.androidclient.profiles.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Image control with an optional frame sequence. The border width doubles as the image offset.
 */
public final class ImageBoxControl extends ControlElement {
   private Bitmap image;
   private Bitmap[] frames;
   private int imageId;
   private int[] frameIds;
   /**
    * Read by draw once animating. Values at or past the frame count fall back to frame 0, while a
    * negative value throws ArrayIndexOutOfBoundsException.
    */
   private int frame;
   private boolean animating;

   @Override
   public final String getTypeName() {
      return "ImageBox";
   }

   public final void setFrame(int value) {
      this.frame = value;
   }

   @Override
   public final void initialize(Context context) {
   }

   public final void setImage(Bitmap value) {
      this.image = value;
   }

   /**
    * Stops at the first match, so a second slot with the same id stays empty, and draw then shows
    * the static image in its place.
    */
   public final void setFrameBitmap(Bitmap bitmap, int id) {
      if(this.frameIds != null) {
         for(int position = 0; position < this.frameIds.length; ++position) {
            if(this.frameIds[position] == id) {
               this.frames[position] = bitmap;
               break;
            }
         }
      }

   }

   @Override
   public final void draw(Canvas canvas, Context context) {
      Bitmap bitmap;
      // an animation frame takes priority over the static image
      if(this.animating && this.frames != null) {
         if(this.frame < this.frames.length) {
            bitmap = this.frames[this.frame];
         } else if(this.frames.length > 0) {
            bitmap = this.frames[0];
         } else {
            bitmap = null;
         }
      } else {
         bitmap = null;
      }

      // Covers an empty frame slot, unset frames and an animation that has not started alike.
      if(bitmap == null && this.image != null) {
         bitmap = this.image;
      }

      // Shifted by borderWidth on both axes, e.g. left 10 with borderWidth 2 draws at x 12.
      if(bitmap != null) {
         canvas.drawBitmap(bitmap, this.getLeft() + this.getBorderWidth(), this.getTop() + this.getBorderWidth(), null);
      }

      // A border is drawn only for a positive borderWidth and a colour with non-zero alpha.
      if(this.getBorderWidth() > 0) {
         int strokeColor = this.getBorderColor();
         if(Color.alpha(strokeColor) != 0) {
            Paint paint = new Paint();
            paint.setColor(strokeColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(this.getBorderWidth());
            Rect rect = new Rect();
            // Right and bottom subtract one, so left 10 and width 20 give right 29 and a rectangle
            // 20 pixels wide. The stroke is centred on these edges.
            rect.set(this.getLeft(), this.getTop(), this.getLeft() + this.getWidth() - 1, this.getTop() + this.getHeight() - 1);
            canvas.drawRect(rect, paint);
         }
      }

   }

   public final void setFrameIds(int[] value) {
      this.frameIds = value;
      // Discards earlier frames; a null array throws NullPointerException here.
      this.frames = new Bitmap[this.frameIds.length];
   }

   public final int getImageId() {
      return this.imageId;
   }

   public final boolean containsFrameId(int id) {
      boolean found = false;
      if(this.frameIds != null) {
         for(int position = 0; position < this.frameIds.length; ++position) {
            if(this.frameIds[position] == id) {
               found = true;
            }
         }
      }

      return found;
   }

   public final void setImageId(int value) {
      this.imageId = value;
   }

   public final int[] getFrameIds() {
      return this.frameIds;
   }

   /**
    * Nothing here sets animating back to false.
    */
   public final void startAnimation() {
      this.animating = true;
   }
}
