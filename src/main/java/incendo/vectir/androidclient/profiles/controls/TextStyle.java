package incendo.vectir.androidclient.profiles.controls;

import android.graphics.Typeface;

/**
 * Plain style holder. ControlDialogFragment treats getColor() == 1 as a bold flag and uses size as
 * pixels.
 */
public final class TextStyle {
   private int color;
   private int shadowColor;
   private int size;
   private Typeface typeface;

   public final int getSize() {
      return this.size;
   }

   public final void setSize(int value) {
      this.size = value;
   }

   public final void setTypeface(Typeface value) {
      this.typeface = value;
   }

   public final int getColor() {
      return this.color;
   }

   public final void setShadowColor(int value) {
      this.shadowColor = value;
   }

   public final void setColor(int value) {
      this.color = value;
   }
}
