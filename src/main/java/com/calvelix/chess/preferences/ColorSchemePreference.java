/*
 * A dialog preference that edits a chessboard color scheme and stores it as one comma-separated
 * string. The first part is the key of the selected scheme, followed by a light and dark #rrggbb
 * pair for each custom scheme, for example "CUSTOM_1,#e0e8f0,#b0c0d8". The static helpers read and
 * write that string through PrefsHelper without opening the dialog. The instance keeps a working
 * list, holding the presets first and then the customs, plus a selected scheme. restoreFromValue
 * rebuilds that list when the dialog binds, and it is persisted only when the user presses OK.
 * Editing a preset first adds a custom copy, so presets are never changed.
 */
package com.calvelix.chess.preferences;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.calvelix.chess.PrefsHelper;
import com.calvelix.chess.R;
import com.calvelix.chess.adapter.ColorSchemeAdapter;
import com.calvelix.chess.views.ColorCheckerViewer;
import com.calvelix.chess.views.ColorHueSelector;
import com.calvelix.chess.views.ColorSaturationValueSelector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ColorSchemePreference extends DialogPreference {
  
  /**
   * Eight built-in schemes, each with a light (primary) and dark (secondary) HSV triple that share
   * one hue. They always head the scheme list in this order, so index 0, DEFAULT, is the fallback
   * used throughout.
   */
  private static final ColorScheme[] PRESETS = new ColorScheme[] {
    new ColorScheme("DEFAULT", "Default", false, new float[] { 211.75F, 0.45022F, 0.90588F }, new float[] { 211.75F, 0.54589F, 0.81176F }),
    new ColorScheme("GRAY", "Gray", false, new float[] { 360.0F, 0.0F, 0.91F }, new float[] {  360.0F, 0.0F, 0.8F }),
    new ColorScheme("RED", "Red", false, new float[] {  360.0F, 0.45022F, 0.90588F }, new float[] {  360.0F, 0.54589F, 0.81176F }),
    new ColorScheme("VIOLET", "Violet", false, new float[] {  300.0F, 0.45022F, 0.90588F }, new float[] {  300.0F, 0.54589F, 0.81176F }),
    new ColorScheme("BLUE", "Blue", false, new float[] {  240.0F, 0.45022F, 0.90588F }, new float[] {  240.0F, 0.54589F, 0.81176F }),
    new ColorScheme("CYAN", "Cyan", false, new float[] {  180.0F, 0.45022F, 0.90588F }, new float[] {  180.0F, 0.54589F, 0.81176F }),
    new ColorScheme("GREEN", "Green", false, new float[] {  120.0F, 0.45022F, 0.90588F }, new float[] {  120.0F, 0.54589F, 0.81176F }),
    new ColorScheme("YELLOW", "Yellow", false, new float[] {  60.0F, 0.45022F, 0.90588F }, new float[] {  60.0F, 0.54589F, 0.81176F })
  };

  /** The currently selected color scheme. */
  private ColorScheme selectedScheme;
  /** The available color schemes. */
  List<ColorScheme> schemes = new ArrayList<ColorScheme>();
  /** The scheme selection spinner. */
  private Spinner schemeSpinner;
  /** The list adapter for the spinner. */
  private ColorSchemeAdapter schemeAdapter;
  
  /** The widget that displays the currently selected light/dark squares of the checker board. */
  private ColorCheckerViewer checkerViewer;

  /** The hue selection widget. */
  private ColorHueSelector hueSelector;
  /** The UI element for the Saturation-Value widget. */
  ColorSaturationValueSelector saturationValueSelector;
  /** The light/dark toggle button ui element. */
  ToggleButton modeToggle;
  /** The 'hue locked' option. */
  private CheckBox lockHueCheckBox;
  
  /** True if the dark color of the checker is to be shown/edited. */
  boolean useDark = false;
  /** The hue lock mode. */
  boolean hueLocked = false;
  /** The number of custom schemes. */
  private int customCount = 0;
  
  /**
   * Uses the color_scheme_dialog layout with the standard OK and Cancel buttons and no icon.
   */
  public ColorSchemePreference(Context context, AttributeSet attrs) {
    super(context, attrs);

    setDialogLayoutResource(R.layout.color_scheme_dialog);
    setPositiveButtonText(android.R.string.ok);
    setNegativeButtonText(android.R.string.cancel);
    setDialogIcon(null);
  }
  
  /**
   * Returns the presets followed by one custom per readable color pair after the key. With a
   * single part, or an odd count after the key, only the presets come back. For example,
   * "DEFAULT,#ffffff,#000000" has 3 parts, (3 - 1) % 2 == 0, so it yields one custom, CUSTOM_1. A
   * pair that Color.parseColor rejects is skipped without advancing customIndex, so the customs
   * after it shift down by one number.
   */
  public static List<ColorScheme> loadSchemes(Context context, int prefId) {
    String encodedColors = PrefsHelper.getString2(context, prefId, "DEFAULT");
    List<ColorScheme> schemes = new ArrayList<>();
    schemes.addAll(Arrays.asList(PRESETS));
    String[] parts = encodedColors.split(",");
    if (parts.length <= 0 || parts.length <= 1 || (parts.length - 1) % 2 != 0)
      return schemes;

    int customIndex = 1;
    for (int i = 1; i < parts.length; i += 2) {
      try {
        int lc = Color.parseColor(parts[i]);
        int dc = Color.parseColor(parts[i + 1]);
        schemes.add(new ColorScheme("CUSTOM_" + customIndex, "Custom " + customIndex, true, lc, dc));
        customIndex++;
      } catch (Exception e) {}
    }
    return schemes;
  }

  /**
   * Preset keys are matched first. For CUSTOM_n, the colors sit at parts 2n-1 and 2n. For example,
   * CUSTOM_2 gives idx 3, so it needs at least 5 parts. A bad number, a missing pair or an
   * unparseable color all fall back to the DEFAULT preset. The custom result is a new object, not
   * an entry of a loadSchemes list.
   */
  private static ColorScheme parseScheme(String encodedColor) {
    String[] parts = encodedColor.split(",");
    if (parts.length <= 0)
      return PRESETS[0];
    for (ColorScheme s : PRESETS) {
      if (s.getKey().equals(parts[0]))
        return s;
    }
    if (parts[0].startsWith("CUSTOM_")) {
      try {
        int custNum = Integer.parseInt(parts[0].replace("CUSTOM_", ""));
        int idx = custNum * 2 - 1;
        if (idx + 1 < parts.length) {
          int lc = Color.parseColor(parts[idx]);
          int dc = Color.parseColor(parts[idx + 1]);
          return new ColorScheme("CUSTOM_" + custNum, "Custom " + custNum, true, lc, dc);
        }
      } catch (Exception e) {}
    }
    return PRESETS[0];
  }
  
  /**
   * An unset preference reads as "DEFAULT" and so resolves to the first preset.
   */
  public static ColorScheme loadSelectedScheme(Context context, int prefId) {
    String encodedColor = PrefsHelper.getString2(context, prefId, "DEFAULT");
    return parseScheme(encodedColor);
  }
  
  /**
   * Only the key of the given scheme is written; the custom colors come from the stored list. A
   * custom scheme that is not already stored therefore adds no colors.
   */
  public static void saveScheme(Context context, int prefId, ColorScheme scheme) {
    List<ColorScheme> schemes = loadSchemes(context, prefId);
    String encodedColors = encodeScheme(schemes, scheme);
    PrefsHelper.putString(context, prefId, encodedColors);
  }
  
  @Override
  protected View onCreateDialogView() {
    View view = super.onCreateDialogView();
    // The adapter shares the schemes list itself, so later edits to the list show up after
    // notifyDataSetChanged. Its remove callback deletes a custom scheme.
    schemeAdapter = new ColorSchemeAdapter(getContext(), schemes, scheme -> {
          removeCustomScheme(scheme);
        }, false);
    schemeSpinner = view.findViewById(R.id.dialog_color_spinner);
    schemeSpinner.setAdapter(schemeAdapter);
    schemeSpinner.setOnItemSelectedListener(new ColorSchemeItemSelectedListener(this));
    
    checkerViewer = view.findViewById(R.id.dialog_color_checker_viewer);

    hueSelector = view.findViewById(R.id.dialog_color_hue_selector);
    hueSelector.setListener(new ColorHueListener(this));
    
    saturationValueSelector = view.findViewById(R.id.dialog_color_saturation_value_selector);
    saturationValueSelector.setListener(new ColorSaturationValueListener(this));
    
    modeToggle = view.findViewById(R.id.dialog_color_toggle);
    modeToggle.setOnClickListener(new ColorSchemeClickListener(this));
    
    lockHueCheckBox = view.findViewById(R.id.dialog_color_lock_hue);
    lockHueCheckBox.setOnCheckedChangeListener(new ColorSchemeCheckedListener(this));
    
    return view;
  }
  
  @Override
  protected void showDialog(Bundle state) {
    super.showDialog(state);
    // Only when hosted by an Activity, and only in landscape, is the window widened to 500dp
    // converted to pixels for the current display. Otherwise the dialog keeps its default size.
    if (getContext() instanceof Activity) {
      Resources resources = ((Activity)getContext()).getResources();
      if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            500, resources.getDisplayMetrics());
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        Window window = getDialog().getWindow();
        window.setLayout(width, height);
      }
    }
  }
  
  @Override
  protected void onBindDialogView(View view) {
    super.onBindDialogView(view);
    // Each time the dialog opens, the list is rebuilt from the persisted string, which drops edits
    // from an earlier cancelled dialog. The checker and HSV selectors are then filled from the
    // restored selection.
    restoreFromValue(getPersistedString(null));
    updateCheckerColors();
    updateSelectors();
  }
  
  @Override
  protected void onDialogClosed(boolean positiveResult) {
    // Cancel writes nothing; the next bind restores the last stored value.
    if (positiveResult) {
      String encoded = encodeScheme(schemes, selectedScheme);
      persistString(encoded);
    }
  }
  
  @Override
  protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
    // Without a stored value, the XML default is applied and stored at once. If the default
    // attribute is missing, that value is null, and restoreFromValue then picks the first preset.
    if (restoreValue) {
      restoreFromValue(getPersistedString(null));
    } else {
      String colors = (String)defaultValue;
      restoreFromValue(colors);
      persistString(colors);
    }
  }
  
  @Override
  protected Object onGetDefaultValue(TypedArray a, int index) {
    return a.getString(index);
  }

  @Override
  protected Parcelable onSaveInstanceState() {
    final Parcelable superState = super.onSaveInstanceState();
    // A persistent preference can be rebuilt from its stored string, so only a non-persistent one
    // carries the encoded scheme in a SavedState.
    if (isPersistent()) {
      return superState;
    }
    
    final SavedState myState = new SavedState(superState);
    myState.savedScheme = encodeScheme(schemes, selectedScheme);
    return myState;
  }

  @Override
  protected void onRestoreInstanceState(Parcelable state) {
    // The exact class is checked, so any other state object goes straight to the superclass
    // untouched.
    if (state == null || !state.getClass().equals(SavedState.class)) {
      super.onRestoreInstanceState(state);
      return;
    }

    SavedState myState = (SavedState)state;
    super.onRestoreInstanceState(myState.getSuperState());
    restoreFromValue(myState.savedScheme);
  }
  
  private void resetSchemes() {
    // Drops all customs and resets the counter, so re-added customs are numbered again from 1.
    schemes.clear();
    for (ColorScheme scheme : PRESETS) {
      schemes.add(scheme);
    }
    customCount = 0;
  }

  void selectScheme(ColorScheme scheme, boolean updateToggle) {
    // Reselecting the same instance returns early, leaving the spinner and lock checkbox
    // untouched. Before the dialog views exist, only the field changes. The scheme must be in the
    // list, or indexOf returns -1 for the spinner.
    if (selectedScheme == scheme)
      return;
    
    selectedScheme = scheme;
    if (schemeSpinner != null) {
      schemeSpinner.setSelection(schemes.indexOf(selectedScheme));
    }
    
    if (lockHueCheckBox != null && updateToggle) {
      // The lock box follows whether the new scheme's light and dark colors share a hue, but only
      // when the caller asks for it.
      hueLocked = selectedScheme.hasSameHue();
      lockHueCheckBox.setChecked(hueLocked);
    }
  }

  private void addCustomSchemeColors(int lc, int dc, boolean update, boolean select) {
    // Custom numbering follows customCount. The adapter may still be null here, because
    // restoreFromValue can run from onSetInitialValue before the dialog view is created.
    customCount++;
    ColorScheme scheme = new ColorScheme("CUSTOM_" + customCount, "Custom " + customCount, true, lc, dc);
    schemes.add(scheme);
    if (schemeAdapter != null) {
      schemeAdapter.notifyDataSetChanged();
    }
    if (update) {
      selectScheme(scheme, select);
    }
  }
  
  private void addCustomSchemeHsv(float[] hsv0, float[] hsv1, boolean update, boolean select) {
    // This calls schemeAdapter directly, so it must run after onCreateDialogView has created the
    // adapter.
    customCount++;
    ColorScheme scheme = new ColorScheme("CUSTOM_" + customCount, "Custom " + customCount, true, hsv0, hsv1);
    schemes.add(scheme);
    schemeAdapter.notifyDataSetChanged();
    if (update) {
      selectScheme(scheme, select);
    }
  }
  
  void addCustomFromSelection(boolean update, boolean select) {
    // Copies a preset's two HSV triples into a new custom. When the selection is already custom,
    // nothing happens and edits apply to it in place.
    if (!selectedScheme.isCustom()) {
      addCustomSchemeHsv(selectedScheme.getPrimaryHsv(), selectedScheme.getSecondaryHsv(), update, select);
    }
  }
  
  private void removeCustomScheme(ColorScheme scheme) {
    // Presets and schemes not in the list are ignored.
    if (!schemes.contains(scheme) || !scheme.isCustom()) {
      return;
    }
    schemes.remove(scheme);
    // Decrementing keeps the next added custom numbered one past the remaining count.
    customCount--;

    // Renumber existing schemes.
    int idx = 1;
    // Customs get consecutive indices from 1. For example, removing Custom 2 out of three makes
    // the old Custom 3 become Custom 2.
    for (ColorScheme s : schemes) {
      if (!s.isCustom())
        continue;
      s.setCustomIndex(idx++);
    }
    schemeAdapter.notifyDataSetChanged();
    // A removed selection falls back to the first preset. Otherwise the spinner is re-pointed,
    // because positions after the removed entry have shifted.
    if (selectedScheme == scheme) {
      selectScheme(schemes.get(0), true);
    } else if (schemeSpinner != null) {
      schemeSpinner.setSelection(schemes.indexOf(selectedScheme));
    }
  }

  /**
    * Handles a color edit.
    * <ol>
    * <li>Adds and selects a custom copy of the selected scheme if it is a preset.</li>
    * <li>Passes the selected scheme's HSV value for the current 'useDark' state to the
    * saturation/value selector.</li>
    * <li>Applies the hue lock if enabled, otherwise refreshes the checker colors.</li>
    * </ol>
    */
  final void applyColorSelection() {
    // For a preset, the new copy becomes selectedScheme before the HSV is read, so every later
    // step edits the copy, and the lock box is synced to it.
    addCustomFromSelection(true, true);
    float[] hsv = useDark ? selectedScheme.getSecondaryHsv() : selectedScheme.getPrimaryHsv();
    saturationValueSelector.copyHsv(hsv);
    if (!applyLockedHue()) {
      updateCheckerColors();
    }
  }

  /** 
   * Updates the color of the colors of the viewer based on the colors of the selected scheme. 
   */
  final void updateCheckerColors() {
    // The light squares take the primary color and the dark squares take the secondary one.
    checkerViewer.setLightColor(selectedScheme.getPrimaryColor());
    checkerViewer.setDarkColor(selectedScheme.getSecondaryColor());
  }

  /**
   * <p>Updates the HSV widget components to display the contents of the relevant 'hsv' value of the 
   * selected scheme.</p>
   * 
   * <p>Uses the current 'useDark' state to determine which 'hsv' value to use.</p>
   */
  final void updateSelectors() {
    // Index 0 is the hue, 1 the saturation and 2 the value of the color being edited.
    float[] hsv = useDark ? selectedScheme.getSecondaryHsv() : selectedScheme.getPrimaryHsv();
    hueSelector.setHue(hsv[0], false);
    saturationValueSelector.setSaturation(hsv[1]);
    saturationValueSelector.setValue(hsv[2]);
  }

  /**
   * <p>Syncs the hue of the selected custom scheme if hue locking is enabled.</p>
   * 
   * <p>Returns true if the sync took place and the views were refreshed.</p>
   */
  final boolean applyLockedHue() {
    // Only custom schemes are synced. The argument is true while the light color is being edited.
    // The views refresh only when syncHue reports a change.
    if (hueLocked && selectedScheme.isCustom()) {
      if (selectedScheme.syncHue(!useDark)) {
        updateCheckerColors();
        updateSelectors();
        return true;
      }
    }
    return false;
  }

  private ColorScheme findSchemeByName(String name) {
    // Linear search by key; returns null when no scheme matches.
    for (ColorScheme scheme : schemes) {
      if (scheme.getKey().equals(name))
        return scheme;
    }
    return null;
  }
  
  private void restoreFromValue(String encodedColors) {
    resetSchemes();
    // Clearing the selection keeps selectScheme from returning early, so the spinner and lock box
    // are always resynced.
    selectedScheme = null;
    if (encodedColors == null) {
      selectScheme(schemes.get(0), true);
      return;
    }
    String[] parts = encodedColors.split(",");
    if (parts.length <= 0)
      return;
    // An odd count of color parts skips all customs, yet the key is still looked up. A CUSTOM_ key
    // then finds nothing and falls back to the first preset.
    if (parts.length > 1 && (parts.length - 1) % 2 == 0) {
      for (int i = 1; i < parts.length; i += 2) {
        try {
          // A pair is added only after both colors parse, so numbering matches loadSchemes, which
          // also skips unreadable pairs.
          int lc = Color.parseColor(parts[i]);
          int dc = Color.parseColor(parts[i + 1]);
          addCustomSchemeColors(lc, dc, false, false);
        } catch (Exception e) {}
      }
    }

    ColorScheme scheme = findSchemeByName(parts[0]);
    if (scheme == null)
      scheme = schemes.get(0);
    
    selectScheme(scheme, true);
  }
  
  /**
   * Writes the key and then each custom's colors in list order, with the alpha byte masked off and
   * six lowercase, zero-padded hex digits. For example, a primary color of 0xFF00FF80 is written
   * as "#00ff80".
   */
  private static String encodeScheme(Iterable<ColorScheme> schemes, ColorScheme defaultScheme) {
    StringBuilder sb = new StringBuilder();
    sb.append(defaultScheme.getKey());
    for (ColorScheme scheme : schemes) {
      if (!scheme.isCustom())
        continue;
      sb.append(String.format(",#%06x,#%06x",
          scheme.getPrimaryColor() & 0x00FFFFFF, scheme.getSecondaryColor() & 0x00FFFFFF));
    }
    return sb.toString();
  }
  
  /**
   * Carries the encoded scheme string through a Parcel. The constructor that reads a Parcel must
   * read the fields in the same order that writeToParcel writes them: the superclass state first,
   * then the string.
   */
  static class SavedState extends Preference.BaseSavedState {
    String savedScheme;
    
    public SavedState(Parcelable superState) {
      super(superState);
    }
    
    public SavedState(Parcel source) {
      super(source);
      savedScheme = source.readString();
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
      super.writeToParcel(dest, flags);
      dest.writeString(savedScheme);
    }
    
    /**
     * Parcelable requires this static creator to rebuild SavedState from a Parcel.
     */
    public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator();
  }
}
