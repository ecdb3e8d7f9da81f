/*
 * Data holder for a dialog: title, text, colours, spacing values, button labels, a command id and
 * two text styles. draw and initialize are empty, so it puts nothing on the canvas.
 * ControlDialogFragment reads its title and text styles, through setControl, to size its views and
 * make them bold. The index given to the constructor cannot be changed afterwards.
 */
package incendo.vectir.androidclient.profiles.controls;

import android.content.Context;
import android.graphics.Canvas;

public final class DialogControl extends ControlElement {
   private String title;
   private String text;
   private int margin;
   private int commandId;
   private int textColor;
   private int lineHeight;
   private int titleTextColor;
   private int titleBackgroundColor;
   private int bottomPadding;
   /**
    * Fixed by the constructor; there is no setter.
    */
   private int dialogIndex;
   private String positiveLabel;
   private String negativeLabel;
   /**
    * Both styles are null until set. ControlDialogFragment calls getSize on them whenever a
    * control is attached, so both must be set before the control is passed there.
    */
   private TextStyle titleStyle;
   private TextStyle textStyle;

   @Override
   public final String getTypeName() {
      return "Dialog";
   }

   public final void setCommandId(int value) {
      this.commandId = value;
   }

   @Override
   public final void initialize(Context context) {
   }

   @Override
   public final void draw(Canvas canvas, Context context) {
   }

   public final void setTitleStyle(TextStyle value) {
      this.titleStyle = value;
   }

   public final void setTitle(String value) {
      this.title = value;
   }

   public final int getCommandId() {
      return this.commandId;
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

   public final void setTextColor(int value) {
      this.textColor = value;
   }

   public final void setText(String value) {
      // Strips carriage returns, so CRLF text such as "a\r\nb" becomes "a\nb", and a lone "\r" is
      // removed too. A null value throws NullPointerException.
      this.text = value.replace("\r", "");
   }

   public final String getTitle() {
      return this.title;
   }

   public final void setTitleTextColor(int value) {
      this.titleTextColor = value;
   }

   public final void setNegativeLabel(String value) {
      this.negativeLabel = value;
   }

   public final String getText() {
      return this.text;
   }

   public final void setTitleBackgroundColor(int value) {
      this.titleBackgroundColor = value;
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

   public final int getTextColor() {
      return this.textColor;
   }

   public final int getTitleTextColor() {
      return this.titleTextColor;
   }

   public final int getTitleBackgroundColor() {
      return this.titleBackgroundColor;
   }

   public DialogControl(int dialogIndex) {
      this.dialogIndex = dialogIndex;
   }
}
