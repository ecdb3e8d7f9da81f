/*
 * Stores a preference as a float fraction from 0 to 1 and edits it in a dialog whose SeekBar maps
 * 0 to 10000 onto that fraction. A summary array, read from the XML summary attribute or later
 * from setSummary(int), drives the shown summary. Tagged entries describe a numeric range shown as
 * a formatted value. Plain entries act as labels chosen by the fraction. SliderSeekListener writes
 * touch progress into the shared progress field. onDialogClosed converts it back and saves it only
 * on a positive result the change listener accepts.
 */
package net.lantavik.android.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

public class   SliderPreference extends DialogPreference {

    /**
     * The range parser skips fixed prefixes of 12 and 10 characters, the lengths of the first two
     * tags, so each tag must begin its entry.
     */
    final String rangeStartTag = "[RangeStart]";
    final String rangeEndTag = "[RangeEnd]";
    final String unitsTag = "[Units]";
    final String displayDpTag = "[DisplayDP]";
    protected CharSequence[] rangeEntries;
    /**
     * progress is the slider position in 0..10000, shared with SliderSeekListener. fraction is the
     * current value in 0..1.
     */
    protected int progress;
    protected float fraction;

    public SliderPreference(Context context, AttributeSet attrs) {

      super(context, attrs);
      readAttributes(context, attrs);

    }

    public SliderPreference(Context context, AttributeSet attrs, int defStyleAttr) {

      super(context, attrs, defStyleAttr);
      readAttributes(context, attrs);

    }

    /**
     * Expects entries in the order start, end, optional units, optional decimal places, each
     * beginning with its tag. For example, "[RangeStart]0", "[RangeEnd]50", "[Units]%" with
     * fraction 0.5 give 0 + 0.5 × 50, shown as "25.0%".
     */
    private CharSequence getRangeSummary() {

      int dp = 1;
      double rangeStart = 0.0;
      double rangeEnd = 0.0;
        String suffix = null;
      if (rangeEntries.length < 2) {
        return "Insufficient range values";
      }

      String rangeStartString = rangeEntries[0].toString();
      // The tag is tested only with contains, but the number is read from offset 12. A missing tag
      // or a bare tag makes the start 0.
      if ((!rangeStartString.contains(rangeStartTag)) || rangeStartString.length() <= 12) {
        rangeStart = 0.0;
      } else {
        try {
          rangeStart = Double.parseDouble(rangeStartString.substring(12));
        } catch (Exception e) {
          return "Error parsing range start";
        }
      }

      String rangeEndString = rangeEntries[1].toString();
      if (!rangeEndString.contains(rangeEndTag) || rangeEndString.length() <= 10) {
        rangeEnd = 0.0;
      } else {
        try {
          rangeEnd = Double.parseDouble(rangeEndString.substring(10));
        } catch (Exception e) {
          return "Error parsing range end";
        }
      }

      // Units are everything after the tag, so any spaces in the entry appear in the summary.
      if (rangeEntries.length >= 3) {
        String unitSuffixString = rangeEntries[2].toString();
        if (!unitSuffixString.contains(unitsTag) || unitSuffixString.length() <= 7) {
          suffix = null;
        } else {
          suffix = unitSuffixString.substring(unitsTag.length());
        }
      }

      // Decimal places are read only when there are exactly four entries. Otherwise the default of
      // one place stays.
      if (rangeEntries.length == 4) {
        String dpString = rangeEntries[3].toString();
        if ((!dpString.contains(displayDpTag)) || (dpString.length() <= displayDpTag.length())) {
          dp = 1;
        } else {
          String dpValue = dpString.substring(displayDpTag.length());
          try {
            dp = Integer.parseInt(dpValue);
          } catch (NumberFormatException e) {
            dp = 1;
          }
        }
      }

      double value = rangeStart + fraction * (rangeEnd - rangeStart);
      // For dp 2 this builds "%.2f", so 3.14159 shows as 3.14. String.format uses the default
      // locale, so the decimal separator may be a comma.
      final String format = "%." + String.valueOf(dp) + "f";
      String valueString = String.format(format, value);

      if (suffix != null) {
        valueString += suffix;
      }

      return valueString;

    }

    /**
     * The parameter shadows the field. It is clamped to 0..1, so 1.3 becomes 1. It is persisted
     * before the comparison, so the stored value is written even when unchanged. Only a real
     * change updates the field and refreshes the view.
     */
    private void setFraction(float fraction) {

      fraction = Math.max(0, Math.min(fraction, 1));
      if (shouldPersist()) {
        persistFloat(fraction);
      }
      if (fraction != this.fraction) {
        this.fraction = fraction;
        notifyChanged();
      }

    }

    private void readAttributes(Context context, AttributeSet attrs) {

      // Use the slider dialog layout.
      setDialogLayoutResource(R.layout.slider_preference_dialog);

      // Read the custom preference attributes.
      TypedArray sa = context.obtainStyledAttributes(attrs,
        R.styleable.SliderPreference);
      // If reading the summary as a text array throws, rangeEntries stays null and getSummary
      // falls back to the plain summary.
      try {
        rangeEntries =
          sa.getTextArray(R.styleable.SliderPreference_android_summary);
      } catch (Exception e) {
      }
      sa.recycle();

    }

    @Override
    public CharSequence getSummary() {

      // Range mode needs the tag only in the first entry. Without it, the entries are treated as
      // labels.
      if (rangeEntries != null && rangeEntries.length > 0 && rangeEntries[0].toString().contains(rangeStartTag)) {
        return getRangeSummary();
      } else if (rangeEntries != null && rangeEntries.length > 0) {
        // Get the 'fraction' position within the range of values. The fraction
        // may not directly line up with the list of entries. Convert to an integer
        // index for proper selection.
        int i = Math.min((int) (fraction * rangeEntries.length), rangeEntries.length - 1);
        // For example, four labels with fraction 0.6 give index 2. Fraction 1 gives 4, which is
        // capped to the last index, 3.
        return rangeEntries[i];
      }
      else {
        return super.getSummary();
      }

    }

    @Override
    protected View onCreateDialogView() {

      // Set up the progress value as an integer in the range 0..10000.
      progress = (int) (10000 * fraction);

      // The dialog layout must contain a SeekBar with id slider.
      View view = super.onCreateDialogView();
      SeekBar slider = (SeekBar) view.findViewById(R.id.slider);
      // With a maximum of 10000, each step is 0.0001 of the range.
      slider.setMax(10000);
      slider.setProgress(progress);
      // The listener records only user drags. If the user never touches the slider, progress keeps
      // the value computed above.
      slider.setOnSeekBarChangeListener(new SliderSeekListener(this));
      return view;

    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {

      // Convert the progress value back into the fraction.
      float fraction = progress / 10000.0f;
      // The change listener can veto the value before it is stored. Progress 2500, for example,
      // becomes 0.25.
      if (positiveResult && callChangeListener(fraction)) {
        setFraction(fraction);
      }
      super.onDialogClosed(positiveResult);

    }

    /**
     * Reads the default attribute as a float, using 0 when it is absent. onSetInitialValue casts
     * the result to Float.
     */
    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {

      // By default we return the fraction.
      return a.getFloat(index, 0);

    }

    /**
     * When restoring, the current fraction is the fallback for a missing persisted value.
     * Otherwise defaultValue must be a non-null Float.
     */
    @Override
    protected void onSetInitialValue(boolean restore, Object defaultValue) {

      // Update the fraction.
      setFraction(restore ? getPersistedFloat(fraction) :
        ((Float) defaultValue).floatValue());

    }

    /**
     * Treats the resource as a string array for range or label summaries. If that lookup throws,
     * it falls back to an ordinary summary.
     */
    @Override
    public void setSummary(int summaryResId) {

      try {
        rangeEntries = getContext().getResources().getStringArray(summaryResId);
        notifyChanged();
      } catch (Exception e) {
        super.setSummary(summaryResId);
      }

    }

    /**
     * Clearing rangeEntries makes getSummary return this text instead of text built from the
     * array.
     */
    @Override
    public void setSummary(CharSequence summary) {

      super.setSummary(summary);
      rangeEntries = null;

    }

}
