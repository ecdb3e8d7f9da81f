package incendo.vectir.androidclient.profiles.controls;

import android.content.Context;
import android.graphics.Canvas;

/**
 * Holds the content and styling of a dialog. ControlDialogFragment reads its title and text
 * styles, and both stay null until set.
 */
public final class DialogControl extends ControlElement {
   private String title;
   private String text;
   private int margin;
   private int padding;
   private int maxLines;
   private int lineHeight;
   private int minHeight;
   private int maxHeight;
   private int bottomPadding;
   private int dialogIndex;
   private String positiveLabel;
   private String negativeLabel;
   private TextStyle titleStyle;
   private TextStyle textStyle;

   @Override
   public final String getTypeName() {
      return "Dialog";
   }

   public final void setPadding(int value) {
      this.padding = value;
   }

   @Override
   public final void initialize(Context context) {
   }

   /**
    * Draws nothing on the canvas. The dialog is shown by a fragment instead.
    */
   @Override
   public final void draw(Canvas canvas, Context context) {
   }

   public final void setTitleStyle(TextStyle value) {
      this.titleStyle = value;
   }

   public final void setTitle(String value) {
      this.title = value;
   }

   public final int getPadding() {
      return this.padding;
   }

   public final void setMargin(int value) {
      this.margin = value;
   }

   public final void setTextStyle(TextStyle value) {
      this.textStyle = value;
   }

   public final void setPositiveLabel(String value) {
      this.positiveLabel = value;
   }

   public final int getDialogIndex() {
      return this.dialogIndex;
   }

   public final void setMaxLines(int value) {
      this.maxLines = value;
   }

   /**
    * Removes every carriage return, so "a\r\nb" is stored as "a\nb". A null value throws
    * NullPointerException.
    */
   public final void setText(String value) {
      this.text = value.replace("\r", "");
   }

   public final String getTitle() {
      return this.title;
   }

   public final void setMinHeight(int value) {
      this.minHeight = value;
   }

   public final void setNegativeLabel(String value) {
      this.negativeLabel = value;
   }

   public final String getText() {
      return this.text;
   }

   public final void setMaxHeight(int value) {
      this.maxHeight = value;
   }

   public final TextStyle getTitleStyle() {
      return this.titleStyle;
   }

   public final void setBottomPadding(int value) {
      this.bottomPadding = value;
   }

   public final TextStyle getTextStyle() {
      return this.textStyle;
   }

   public final void setLineHeight(int value) {
      this.lineHeight = value;
   }

   public final int getMaxLines() {
      return this.maxLines;
   }

   public final int getMinHeight() {
      return this.minHeight;
   }

   public final int getMaxHeight() {
      return this.maxHeight;
   }

   /**
    * dialogIndex is fixed at construction and has no setter.
    */
   public DialogControl(int dialogIndex) {
      this.dialogIndex = dialogIndex;
   }
}
