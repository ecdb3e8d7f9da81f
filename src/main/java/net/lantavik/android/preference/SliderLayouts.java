package net.lantavik.android.preference;

public final class SliderLayouts {
  /**
   * Layout used as the dialog for every SliderPreference.
   */
  public static final int sliderLayout = 2130903080;
}
