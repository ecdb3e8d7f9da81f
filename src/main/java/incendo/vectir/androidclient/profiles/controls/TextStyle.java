/*
 * Holds bold, italic, size and typeface values for text; only size and bold style can be read
 * back, while italic style and typeface are just stored.
 */
package incendo.vectir.androidclient.profiles.controls;

import android.graphics.Typeface;

/**
 * Plain style holder. ControlDialogFragment applies the bold style and uses size as
 * pixels.
 */
public final class TextStyle {
   private int boldStyle;
   private int italicStyle;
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

   public final int getBoldStyle() {
      return this.boldStyle;
   }

   public final void setItalicStyle(int value) {
      this.italicStyle = value;
   }

   /**
    * ControlDialogFragment compares this value with Typeface.BOLD.
    */
   public final void setBoldStyle(int value) {
      this.boldStyle = value;
   }
}
