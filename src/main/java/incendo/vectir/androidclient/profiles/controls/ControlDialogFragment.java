/*
 * Shows a dialog's title and text in a custom layout with a close button. newInstance puts the
 * title, text and four colours into the argument bundle, and onCreateView reads them back,
 * inflates the layout and colours its views. If setControl supplied a DialogControl before the
 * view was built, its title and text styles set the sizes and the bold face. The close button's
 * DismissClickListener cancels the fragment's dialog.
 */
package incendo.vectir.androidclient.profiles.controls;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import incendo.vectir.androidclient.R;

public final class ControlDialogFragment extends android.support.v4.app.DialogFragment {
   private DialogControl control;

   /**
    * Values in the arguments bundle come back when the system recreates the fragment. control is a
    * plain field, so after recreation it is null and the styled branches are skipped.
    */
   public static ControlDialogFragment newInstance(String title, String text, int textColour, int textBackgroundColour, int titleTextColour, int titleTextBackgroundColour) {
      ControlDialogFragment fragment = new ControlDialogFragment();
      Bundle arguments = new Bundle();
      arguments.putString("dialogTitle", title);
      arguments.putString("dialogText", text);
      arguments.putInt("textColour", textColour);
      arguments.putInt("textBackgroundColour", textBackgroundColour);
      arguments.putInt("titleTextColour", titleTextColour);
      arguments.putInt("titleTextBackgroundColour", titleTextBackgroundColour);
      fragment.setArguments(arguments);
      return fragment;
   }

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Requires the bundle from newInstance; without it getArguments returns null and the first
      // getString throws.
      Bundle arguments = this.getArguments();
      String title = arguments.getString("dialogTitle");
      String text = arguments.getString("dialogText");
      int textColour = arguments.getInt("textColour");
      int textBackgroundColour = arguments.getInt("textBackgroundColour");
      int titleTextColour = arguments.getInt("titleTextColour");
      int titleTextBackgroundColour = arguments.getInt("titleTextBackgroundColour");
      AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
      View view = inflater.inflate(R.layout.custom_dialog, null);
      builder.setView(view);
      ((Button)view.findViewById(R.id.ButtonClose)).setOnClickListener(new DismissClickListener(this));
      ((LinearLayout)view.findViewById(R.id.CustomDialogLayout)).setBackgroundColor(textBackgroundColour);
      TextView titleView = (TextView)view.findViewById(R.id.TextViewDialogTitle);
      titleView.setText(title);
      titleView.setTextColor(titleTextColour);
      titleView.setBackgroundColor(titleTextBackgroundColour);
      if(this.control != null) {
         // The style size is taken as raw pixels.
         titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.control.getTitleStyle().getSize());
         // A bold title style switches the title to bold. Any other value
         // keeps the layout's typeface.
         if(this.control.getTitleStyle().getBoldStyle() == Typeface.BOLD) {
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
         }
      }

      TextView textView = (TextView)view.findViewById(R.id.TextViewDialog);
      textView.setText(text);
      textView.setTextColor(textColour);
      textView.setBackgroundColor(textBackgroundColour);
      // Handled like the title: a null text style throws NullPointerException here, and only bold
      // is checked, so an italic style has no effect.
      if(this.control != null) {
         textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.control.getTextStyle().getSize());
         if(this.control.getTextStyle().getBoldStyle() == Typeface.BOLD) {
            textView.setTypeface(Typeface.DEFAULT_BOLD);
         }
      }

      return view;
   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // STYLE_NO_TITLE hides the window's own title bar, so only the layout's title view shows;
      // theme 0 keeps the default theme.
      this.setStyle(STYLE_NO_TITLE, 0);
   }

   /**
    * Must be called before onCreateView runs for the styles to take effect.
    */
   public final void setControl(DialogControl value) {
      this.control = value;
   }
}
