/*
 * Holds a button's bitmaps, text settings and command or profile settings, and draws one bitmap at
 * the element's top-left corner. Bitmaps arrive by image id: setStateIds and setAltStateIds size
 * the slot arrays, and setStateBitmap then fills the slots whose id matches, so the id arrays must
 * be set first. draw picks from the two state sets once enableStateBitmaps has been called, and
 * otherwise from the normal and pressed pair, guided by the pressed flag and stateIndex. hitTest
 * checks a point against the inherited bounds.
 */
package incendo.vectir.androidclient.profiles.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;

public final class ButtonControl extends ControlElement {
   private String profileName;
   /**
    * Read only by draw, where it selects the pressed bitmap or the alternate state set; setPressed
    * is its only writer.
    */
   private boolean pressed = false;
   private String text;
   private String caption;
   private int imageCount;
   private int textSize;
   private int boldStyle;
   private int italicStyle;
   private int pressedImageId;
   private int normalImageId;
   private int commandId;
   private int flags;
   private int textColor;
   private int openMode;
   /**
    * Parallel to stateBitmaps: the bitmap for stateIds[i] sits in stateBitmaps[i]. altStateIds and
    * altStateBitmaps pair up the same way.
    */
   private int[] stateIds;
   private int[] altStateIds;
   /**
    * Slot that draw reads in both state sets. A value at or past a set's length falls back to slot
    * 0. A negative value passes the length check, and the array access then throws
    * ArrayIndexOutOfBoundsException.
    */
   private int stateIndex;
   /**
    * Set to true by enableStateBitmaps; this class has no way to clear it.
    */
   private boolean useStateBitmaps;
   private Bitmap[] stateBitmaps;
   private Bitmap[] altStateBitmaps;
   private Bitmap normalBitmap;
   private Bitmap pressedBitmap;
   private Typeface typeface;
   private boolean opensProfile;

   @Override
   public final String getTypeName() {
      return "Button";
   }

   @Override
   public final void initialize(Context context) {
   }

   public final void setNormalBitmap(Bitmap value) {
      this.normalBitmap = value;
   }

   /**
    * Each matching position gets the bitmap, because the loop does not stop at the first hit, so
    * an id listed twice fills both slots. An unknown id, or ids not yet set, stores nothing.
    */
   public final void setStateBitmap(Bitmap bitmap, int id) {
      boolean found = false;
      if(this.stateIds != null) {
         for(int position = 0; position < this.stateIds.length; ++position) {
            if(this.stateIds[position] == id) {
               this.stateBitmaps[position] = bitmap;
               found = true;
            }
         }
      }

      // the alternate set is only searched when no primary state matched
      if(!found && this.altStateIds != null) {
         for(int position = 0; position < this.altStateIds.length; ++position) {
            if(this.altStateIds[position] == id) {
               this.altStateBitmaps[position] = bitmap;
            }
         }
      }

   }

   @Override
   public final void draw(Canvas canvas, Context context) {
      // Example with state bitmaps on: pressed, stateIndex 5 and three alternate slots gives
      // altStateBitmaps[0]. If that slot is empty, the primary set supplies stateBitmaps[5], or
      // stateBitmaps[0] when 5 is past its end. When not pressed, only the primary set is
      // consulted.
      Bitmap bitmap;
      if(this.useStateBitmaps) {
         // pressed variants come from the alternate set, falling back to the primary set
         if(this.pressed && this.altStateBitmaps != null) {
            if(this.stateIndex < this.altStateBitmaps.length) {
               bitmap = this.altStateBitmaps[this.stateIndex];
            } else if(this.altStateBitmaps.length > 0) {
               bitmap = this.altStateBitmaps[0];
            } else {
               bitmap = null;
            }
         } else {
            bitmap = null;
         }

         // Also reached when the chosen alternate slot is null, not just when the alternate set is
         // missing or the button is unpressed.
         if(bitmap == null && this.stateBitmaps != null) {
            if(this.stateIndex < this.stateBitmaps.length) {
               bitmap = this.stateBitmaps[this.stateIndex];
            } else if(this.stateBitmaps.length > 0) {
               bitmap = this.stateBitmaps[0];
            }
         }
      } else if(this.pressed) {
         if(this.pressedBitmap != null) {
            bitmap = this.pressedBitmap;
         } else if(this.normalBitmap != null) {
            bitmap = this.normalBitmap;
         } else {
            bitmap = null;
         }
      } else if(this.normalBitmap != null) {
         bitmap = this.normalBitmap;
      } else {
         bitmap = null;
      }

      if(bitmap != null) {
         // The bitmap keeps its own pixel size; width and height neither scale nor clip it, and
         // the null Paint uses default drawing settings.
         canvas.drawBitmap(bitmap, this.getLeft(), this.getTop(), null);
      }

   }

   public final void setTypeface(Typeface value) {
      this.typeface = value;
   }

   public final void setText(String value) {
      this.text = value;
   }

   public final void setPressed(boolean value) {
      this.pressed = value;
   }

   public final void setStateIds(int[] value) {
      this.stateIds = value;
      // Replaces any earlier bitmaps with a fresh array of empty slots of the same length; a null
      // array throws NullPointerException here. setAltStateIds does the same for the alternate
      // set.
      this.stateBitmaps = new Bitmap[this.stateIds.length];
   }

   /**
    * True when the id appears in either set, which tells a caller whether setStateBitmap would
    * store anything.
    */
   public final boolean containsStateId(int id) {
      boolean found = false;
      if(this.stateIds != null) {
         for(int position = 0; position < this.stateIds.length; ++position) {
            if(this.stateIds[position] == id) {
               found = true;
            }
         }
      }

      if(!found && this.altStateIds != null) {
         for(int position = 0; position < this.altStateIds.length; ++position) {
            if(this.altStateIds[position] == id) {
               found = true;
            }
         }
      }

      return found;
   }

   /**
    * Both edges are inclusive: left 10 and width 20 accept x from 10 to 30, which is 21 pixels
    * across, and y is checked the same way.
    */
   public final boolean hitTest(int x, int y) {
      return x >= this.getLeft() && x <= this.getLeft() + this.getWidth() && y >= this.getTop() && y <= this.getTop() + this.getHeight();
   }

   public final int getStateIndex() {
      return this.stateIndex;
   }

   public final void setStateIndex(int value) {
      this.stateIndex = value;
   }

   public final void setPressedBitmap(Bitmap value) {
      this.pressedBitmap = value;
   }

   public final void setCaption(String value) {
      this.caption = value;
   }

   public final void setOpensProfile(boolean value) {
      this.opensProfile = value;
   }

   public final void setAltStateIds(int[] value) {
      this.altStateIds = value;
      this.altStateBitmaps = new Bitmap[this.altStateIds.length];
   }

   public final int getImageCount() {
      return this.imageCount;
   }

   public final void setTextSize(int value) {
      this.textSize = value;
   }

   public final void setProfileName(String value) {
      this.profileName = value;
   }

   public final int getNormalImageId() {
      return this.normalImageId;
   }

   public final void setItalicStyle(int value) {
      this.italicStyle = value;
   }

   public final int getPressedImageId() {
      return this.pressedImageId;
   }

   public final void setBoldStyle(int value) {
      this.boldStyle = value;
   }

   public final int getCommandId() {
      return this.commandId;
   }

   public final void setTextColor(int value) {
      this.textColor = value;
   }

   public final int getFlags() {
      return this.flags;
   }

   public final void setImageCount(int value) {
      this.imageCount = value;
   }

   public final String getCaption() {
      return this.caption;
   }

   public final void setNormalImageId(int value) {
      this.normalImageId = value;
   }

   public final void setPressedImageId(int value) {
      this.pressedImageId = value;
   }

   public final int[] getStateIds() {
      return this.stateIds;
   }

   public final void setCommandId(int value) {
      this.commandId = value;
   }

   public final int[] getAltStateIds() {
      return this.altStateIds;
   }

   /**
    * Nothing here turns state bitmaps back off once enabled.
    */
   public final void enableStateBitmaps() {
      this.useStateBitmaps = true;
   }

   public final void setFlags(int value) {
      this.flags = value;
   }

   public final void setOpenMode(int value) {
      this.openMode = value;
   }

   public final boolean opensProfile() {
      return this.opensProfile;
   }

   public final String getProfileName() {
      return this.profileName;
   }

   public final int getOpenMode() {
      return this.openMode;
   }
}
