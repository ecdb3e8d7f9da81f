/*
 * Abstract base for controls. Subclasses give a type name, an initialize step that takes a Context
 * and a draw step onto a Canvas. They read the shared bounds, border and colours through the final
 * accessors, which they cannot override.
 */
package incendo.vectir.androidclient.profiles.controls;

import android.content.Context;
import android.graphics.Canvas;

/**
 * Base for drawable controls, holding name, position, size, border width, background colour and
 * border colour. Values are stored unchecked, so negative sizes pass through.
 */
public abstract class ControlElement {
   private String name;
   /**
    * ImageBoxControl uses this both as its border stroke width and as the offset of its image.
    */
   private int borderWidth;
   /**
    * left and top are the drawing origin: subclasses draw their bitmap there, and hit tests start
    * from it.
    */
   private int left;
   private int top;
   /**
    * In the subclasses shown, width and height bound only hit tests and borders; bitmaps are not
    * scaled to them.
    */
   private int width;
   private int height;
   private int backgroundColor;
   private int borderColor;

   public abstract String getTypeName();

   public abstract void initialize(Context context);

   public abstract void draw(Canvas canvas, Context context);

   public final void setName(String value) {
      this.name = value;
   }

   public final void setLeft(int value) {
      this.left = value;
   }

   public final void setTop(int value) {
      this.top = value;
   }

   public final String getName() {
      return this.name;
   }

   public final void setWidth(int value) {
      this.width = value;
   }

   public final int getLeft() {
      return this.left;
   }

   public final void setHeight(int value) {
      this.height = value;
   }

   public final int getTop() {
      return this.top;
   }

   public final void setBorderWidth(int value) {
      this.borderWidth = value;
   }

   public final int getWidth() {
      return this.width;
   }

   public final void setBorderColor(int value) {
      this.borderColor = value;
   }

   public final int getHeight() {
      return this.height;
   }

   public final void setBackgroundColor(int value) {
      this.backgroundColor = value;
   }

   public final int getBorderWidth() {
      return this.borderWidth;
   }

   public final int getBorderColor() {
      return this.borderColor;
   }

   public final int getBackgroundColor() {
      return this.backgroundColor;
   }
}
