/*
 * Reads display settings for the model's entities out of their ten name/value custom attribute
 * slots and turns them into typed values: ints, booleans, colors, color pairs, list item
 * templates, keypad colors, UI string maps and overlay configurations. Lookups either scan the
 * slots one by one by case-insensitive name, or first copy all filled slots into a
 * case-insensitive map that the template builder then reads. A missing value falls back to a
 * caller-supplied or class-level default, and most malformed values do too. The three comparators
 * order entities and languages field by field, with nulls first.
 */
package de.ixlavan.sophia.util;

import android.annotation.SuppressLint;
import android.graphics.Color;

import de.ixlavan.sophia.drawable.GradientBackground;
import de.ixlavan.sophia.model.SACOContainer;
import de.ixlavan.sophia.model.SACOEntity;
import de.ixlavan.sophia.model.SACOExhibit;
import de.ixlavan.sophia.model.SACOLanguage;
import de.ixlavan.sophia.model.SACOPSingleImage;
import de.ixlavan.sophia.model.SACOPresentation;
import de.ixlavan.sophia.util.OverlayConfig.ControlsButtonSetting;
import de.ixlavan.sophia.util.OverlayConfig.ControlsOverlayConfig;
import de.ixlavan.sophia.util.OverlayConfig.FollowUpOverlayConfig;
import de.ixlavan.sophia.util.OverlayConfig.FollowUpType;
import de.ixlavan.sophia.util.OverlayConfig.NavigationOverlayConfig;
import de.ixlavan.sophia.util.OverlayConfig.OverlayLabelConfig;
import de.ixlavan.sophia.util.OverlayConfig.OverlayLabelSize;
import de.ixlavan.sophia.util.OverlayConfig.SeekbarSetting;
import de.ixlavan.sophia.util.OverlayConfig.VolumeOverlayConfig;
import de.ixlavan.sophia.widget.Keypad.KeypadColors;
import de.ixlavan.sophia.widget.ListItemSize;
import de.ixlavan.sophia.widget.ListItemStyle;
import de.ixlavan.sophia.widget.adapter.StyledListAdapter.ListItemTemplate;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Provides helper functions to work with the sophia model.
 */
public class ModelUtil {

  /**
   * Separators of the overlay configuration grammar: components are split on semicolons,
   * properties inside a component's parentheses on commas, and each property on the equal sign
   * into key and value. Commas also split the color and icon lists.
   */
  private static final String SEMICOLON = ";";

  private static final String COMMA = ",";

  private static final String EQUAL_SIGN = "=";

  private static final String OPENING_PARENTHESIS = "(";
  private static final String CLOSING_PARENTHESIS = ")";

  public static final String ACCESS_LIST = "list";
  public static final String ACCESS_KEYPAD = "keypad";
  private static final String ATTR_SECONDARY_ACCESS_MODULE =
      "secondaryAccessModule";

  private static final String ATTR_LOCATION_DESCRIPTION = "locationDescription";

  private static final String ATTR_OVERLAY_CONFIG = "overlayConfiguration";

  /**
   * Overlay component names are matched as prefixes of each semicolon-separated component, so
   * "label" also matches "labelTop(...)".
   */
  private static final String OVERLAY_NAVIGATION = "navigation";
  private static final String OVERLAY_VOLUME = "volume";
  private static final String OVERLAY_CONTROLS = "controls";
  private static final String OVERLAY_FOLLOW_UP = "followUp";
  private static final String OVERLAY_LABEL = "label";

  /**
   * Property keys inside a component's parentheses are looked up in a plain HashMap, so they must
   * match exactly, including case: autoshow is all lower case, autoHide is not.
   */
  private static final String PROP_ATTRIBUTE = "attribute";
  private static final String PROP_AUTOHIDE = "autoHide";
  private static final String PROP_AUTOSHOW = "autoshow";
  private static final String PROP_BUTTONS = "buttons";
  private static final String PROP_COLOR = "color";
  private static final String PROP_MAX_LINES = "maxLines";
  private static final String PROP_SEEK_BAR = "seekBar";
  private static final String PROP_SIZE = "size";
  private static final String PROP_TITLE = "title";
  private static final String PROP_TYPE = "type";

  /**
   * Property values are compared case-sensitively; an unrecognized value falls back to the
   * overlay's default.
   */
  private static final String VAL_DISABLED = "disabled";
  private static final String VAL_ENABLED = "enabled";
  private static final String VAL_HIDDEN = "hidden";
  private static final String VAL_POPUP = "popup";
  private static final String VAL_SIMPLE = "simple";

  /**
   * Style names are compared case-sensitively with the attribute value, so "Classic" matches none
   * and leaves the template's style unchanged.
   */
  private static final String STYLE_CLASSIC = "classic";
  private static final String STYLE_CLASSIC_REVERSE = "classic-reverse";
  private static final String STYLE_MODERN = "modern";
  private static final String STYLE_MODERN_REVERSE = "modern-reverse";
  private static final String STYLE_SEGMENTED = "seg-button";

  /**
   * These size names serve both the list cell size attribute and the overlay label size property.
   */
  private static final String SIZE_MINI = "mini";
  private static final String SIZE_NORMAL = "normal";
  private static final String SIZE_LARGE = "large";

  private static final String SIZE_JUMBO = "jumbo";

  /**
   * From here on, custom attribute names are matched against the entity's slot names ignoring
   * case.
   */
  private static final String ATTR_LIST_CELL_STYLE = "listCellStyle";

  private static final String ATTR_LIST_CELL_SIZE = "listCellSize";

  private static final String ATTR_LIST_CELL_TEXT_COLORS = "listCellTextColors";

  private static final String ATTR_LIST_CELL_ICON_SETTINGS =
      "listCellIconSettings";

  private static final String ATTR_LIST_CELL_SELECTED_GRADIENT =
      "listCellSelectedGradient";

  /**
   * The three deprecated icon keys are read only when listCellIconSettings is absent.
   */
  @Deprecated
  private static final String ATTR_LIST_CELL_CLASSIC_ICON_BORDER_COLOR =
      "listCellClassicIconBorderColor";

  @Deprecated
  private static final String ATTR_LIST_CELL_CLASSIC_ICON_BORDER_WIDTH =
      "listCellClassicIconBorderWidth";

  @Deprecated
  private static final String ATTR_LIST_CELL_CLASSIC_ICON_CORNER_RADIUS =
      "listCellClassicIconCornerRadius";

  private static final String ATTR_LIST_CELL_SHOWS_ACCESSORY =
      "listCellShowsAccessory";

  private static final String ATTR_LIST_CELL_GRADIENT = "listCellGradient";

  private static final String ATTR_KEYPAD_IS_GLOBAL = "keypadIsGlobal";

  private static final String ATTR_KEYPAD_SHOULD_DISPLAY_ITEM_TITLE =
      "keypadShouldDisplayItemTitle";

  private static final String ATTR_KEYPAD_SHOULD_PLAY_KEY_SOUND =
      "keypadShouldPlayKeySound";

  private static final String ATTR_LIST_MIN_ROWS = "listMinimumVisibleRows";

  private static final String ATTR_KEYPAD_LOOKUP_LATENCY =
      "keypadLookupLatency";

  /**
   * The deprecated per-color keypad keys are read only when keypadColors is absent.
   */
  @Deprecated
  private static final String ATTR_KEYPAD_COLOR_NORMAL = "keypadColorNormal";

  @Deprecated
  private static final String ATTR_KEYPAD_COLOR_VALID = "keypadColorValid";

  @Deprecated
  private static final String ATTR_KEYPAD_COLOR_INVALID = "keypadColorInvalid";

  private static final String ATTR_KEYPAD_COLORS = "keypadColors";

  public static final String ATTR_BANNER_IMAGE_ID = "bannerImageIdentifier";

  private static final String ATTR_FORCE_LANDSCAPE = "forceLandscape";

  private static final String ATTR_ENABLE_AUTOROTATION = "enableAutoRotation";

  private static final String ATTR_IMAGE_SWIPE_ENABLED = "imageSwipe";

  private static final String ATTR_IMAGE_ZOOM_ENABLED = "imageZoom";

  private static final String ATTR_IMAGE_DECORATION_ENABLED = "imageCount";

  private static final String ATTR_KEYPAD_SHOULD_INDICATE_ACTIVITY =
      "keypadShouldIndicateActivity";

  private static final String ATTR_DISPLAY_NAME_LONG = "displayNameLong";

  private static final String ATTR_HIDE_FIRST_PRESENTATION =
      "hideFirstPresentation";

  @Deprecated
  private static final String ATTR_ARTIST_NAME = "artistName";

  private static final String ATTR_TEXT_COLORS = "textColors";

  /**
   * Only VALUES_EQUAL is tested against compareTo results, which can be any negative or positive
   * number; LESS_THAN and GREATER_THAN are returned only for the null cases.
   */
  private static int LESS_THAN = -1;
  private static int VALUES_EQUAL = 0;
  private static int GREATER_THAN = 1;

  /**
   * Scans the ten slots in order and returns the value of the first slot whose name equals name
   * ignoring case. It returns null if none matches or name is null, and a slot with a null name
   * never matches. Example: if slots 2 and 5 are both named textColors, the value of slot 2 wins.
   * entity must be non-null whenever name is non-null.
   */
  private static String getCustomAttribute(String name, SACOEntity entity) {
    String ret = null;
    if (name != null) {
      if (name.equalsIgnoreCase(entity.getCustom0Name())) {
        ret = entity.getCustom0Value();
      } else if (name.equalsIgnoreCase(entity.getCustom1Name())) {
        ret = entity.getCustom1Value();
      } else if (name.equalsIgnoreCase(entity.getCustom2Name())) {
        ret = entity.getCustom2Value();
      } else if (name.equalsIgnoreCase(entity.getCustom3Name())) {
        ret = entity.getCustom3Value();
      } else if (name.equalsIgnoreCase(entity.getCustom4Name())) {
        ret = entity.getCustom4Value();
      } else if (name.equalsIgnoreCase(entity.getCustom5Name())) {
        ret = entity.getCustom5Value();
      } else if (name.equalsIgnoreCase(entity.getCustom6Name())) {
        ret = entity.getCustom6Value();
      } else if (name.equalsIgnoreCase(entity.getCustom7Name())) {
        ret = entity.getCustom7Value();
      } else if (name.equalsIgnoreCase(entity.getCustom8Name())) {
        ret = entity.getCustom8Value();
      } else if (name.equalsIgnoreCase(entity.getCustom9Name())) {
        ret = entity.getCustom9Value();
      }
    }
    return ret;
  }

  /**
   * Copies each slot with a non-null value into a case-insensitive map keyed by its slot name; a
   * named slot whose value is null is skipped. Later puts overwrite earlier ones, so when two slot
   * names are equal ignoring case the higher-numbered slot wins, the reverse of
   * getCustomAttribute.
   */
  private static CaseInsensitiveMap getAttributeMap(SACOEntity entity) {
    final CaseInsensitiveMap attr = new CaseInsensitiveMap(10);
    String s = entity.getCustom0Value();
    if (s != null) {
      attr.put(entity.getCustom0Name(), s);
    }
    s = entity.getCustom1Value();
    if (s != null) {
      attr.put(entity.getCustom1Name(), s);
    }
    s = entity.getCustom2Value();
    if (s != null) {
      attr.put(entity.getCustom2Name(), s);
    }
    s = entity.getCustom3Value();
    if (s != null) {
      attr.put(entity.getCustom3Name(), s);
    }
    s = entity.getCustom4Value();
    if (s != null) {
      attr.put(entity.getCustom4Name(), s);
    }
    s = entity.getCustom5Value();
    if (s != null) {
      attr.put(entity.getCustom5Name(), s);
    }
    s = entity.getCustom6Value();
    if (s != null) {
      attr.put(entity.getCustom6Name(), s);
    }
    s = entity.getCustom7Value();
    if (s != null) {
      attr.put(entity.getCustom7Name(), s);
    }
    s = entity.getCustom8Value();
    if (s != null) {
      attr.put(entity.getCustom8Name(), s);
    }
    s = entity.getCustom9Value();
    if (s != null) {
      attr.put(entity.getCustom9Name(), s);
    }
    return attr;
  }

  /**
   * Returns defaultValue for null or for any text that Integer.parseInt rejects: "12" gives 12,
   * while "12px" or " 12" give the default.
   */
  private static int parseInt(String value, int defaultValue) {
    int ret = defaultValue;
    if (value != null) {
      try {
        ret = Integer.parseInt(value);
      } catch (NumberFormatException e) {
        // nothing to do
      }
    }
    return ret;
  }

  /**
   * A null entity gives the default without looking the name up.
   */
  private static int getIntAttribute(String name, SACOEntity entity, int defaultValue) {
    return entity != null ? parseInt(getCustomAttribute(name, entity), defaultValue) : defaultValue;
  }

  /**
   * The map does the name matching, so whether case is ignored depends on the map passed in.
   */
  private static int getIntAttribute(String name, Map<String, String> attributes,
      int defaultValue) {
    return attributes != null ? parseInt(attributes.get(name), defaultValue) : defaultValue;
  }

  /**
   * Null means unset and yields defaultValue. Any other string is parsed: "yes" in any case,
   * exactly "1", or "true" in any case give true. Everything else, including "no", "0" and unknown
   * words, gives false whatever defaultValue is.
   */
  private static boolean parseBoolean(String value, boolean defaultValue) {
    return value != null ? ("yes".equalsIgnoreCase(value) || "1".equals(value) || Boolean
        .parseBoolean(value)) : defaultValue;
  }

  private static boolean getBooleanAttribute(String name, SACOEntity entity, boolean defaultValue) {
    return entity != null ? parseBoolean(getCustomAttribute(name, entity), defaultValue)
        : defaultValue;
  }

  private static boolean getBooleanAttribute(String name, Map<String, String> attributes,
      boolean defaultValue) {
    return attributes != null ? parseBoolean(attributes.get(name), defaultValue) : defaultValue;
  }

  /**
   * Returns defaultValue for null or for text that Float.parseFloat rejects; "4.5" gives 4.5f.
   */
  private static float parseFloat(String value, float defaultValue) {
    float ret = defaultValue;
    if (value != null) {
      try {
        ret = Float.parseFloat(value);
      } catch (NumberFormatException e) {
        // nothing to do
      }
    }
    return ret;
  }

  /**
   * A null entity gives the default; otherwise the named slot is parsed as a color.
   */
  private static int getColorAttribute(String name, SACOEntity entity, int defaultValue) {
    return entity != null ? parseColor(getCustomAttribute(name, entity), defaultValue)
        : defaultValue;
  }

  /**
   * Trims the value and hands it to Color.parseColor, which accepts forms such as "#RRGGBB" and
   * "#AARRGGBB". The IllegalArgumentException thrown for an unknown color leaves defaultValue in
   * place.
   */
  private static int parseColor(String value, int defaultValue) {
    int ret = defaultValue;
    if (value != null) {
      try {
        ret = Color.parseColor(value.trim());
      } catch (IllegalArgumentException e) {
        // nothing to do
      }
    }
    return ret;
  }

  /**
   * Splits on commas into a first and a second color, and each falls back to DEFAULT_TEXT_COLORS
   * on its own. "#FFFFFF" replaces only the first color; "#FFFFFF,#000000" replaces both, and any
   * third part is ignored. A value made only of commas splits into no parts and, like null,
   * returns the shared DEFAULT_TEXT_COLORS instance.
   */
  private static ColorPair parseColorPair(String value) {
    if (value != null) {
      final String[] stringColors = value.split(COMMA);
      if (stringColors.length > 0) {
        if (stringColors.length == 1) {
          return new ColorPair(parseColor(stringColors[0], ColorPair.DEFAULT_TEXT_COLORS.first),
              ColorPair.DEFAULT_TEXT_COLORS.second);
        } else {
          return new ColorPair(parseColor(stringColors[0], ColorPair.DEFAULT_TEXT_COLORS.first),
              parseColor(stringColors[1], ColorPair.DEFAULT_TEXT_COLORS.second));
        }
      }
    }
    return ColorPair.DEFAULT_TEXT_COLORS;
  }

  /**
   * Resolves the built-in names (display name, identifier, access code, short and long
   * description) ignoring case before falling back to the custom slots, so a custom slot named
   * like a built-in attribute is never reached. A null or empty name returns null without touching
   * presentation.
   */
  public static String getAttribute(String attrName, SACOPresentation presentation) {
    String ret = null;
    if (attrName != null && !"".equals(attrName)) {
      if (SACOEntity.ATTR_DISPLAY_NAME.equalsIgnoreCase(attrName)) {
        ret = presentation.getDisplayName();
      } else if (SACOEntity.ATTR_IDENTIFIER.equalsIgnoreCase(attrName)) {
        ret = presentation.getIdentifier();
      } else if (SACOEntity.ATTR_ACCESS_CODE.equalsIgnoreCase(attrName)) {
        ret = presentation.getAccessCode();
      } else if (SACOEntity.ATTR_SHORT_DESCRIPTION_TEXT.equalsIgnoreCase(attrName)) {
        ret = presentation.getShortDescriptionText();
      } else if (SACOEntity.ATTR_LONG_DESCRIPTION_TEXT.equalsIgnoreCase(attrName)) {
        ret = presentation.getLongDescriptionText();
      } else {
        ret = getCustomAttribute(attrName, presentation);
      }
    }
    return ret;
  }

  /**
   * Reads the textColors slot as a color pair; a missing slot gives the default pair.
   */
  public static ColorPair getTextColors(SACOEntity container) {
    return parseColorPair(getCustomAttribute(ATTR_TEXT_COLORS, container));
  }

  public static String getLocationDescription(SACOEntity entity) {
    return getCustomAttribute(ATTR_LOCATION_DESCRIPTION, entity);
  }

  public static String getLongDisplayName(SACOEntity entity) {
    return getCustomAttribute(ATTR_DISPLAY_NAME_LONG, entity);
  }

  /**
   * Returns the artist name to be used for user representation.
   */
  @Deprecated
  public static String getArtistName(SACOEntity entity) {
    return getCustomAttribute(ATTR_ARTIST_NAME, entity);
  }

  /**
   * Retrieves the {@link #ATTR_LIST_MIN_ROWS} setting from the list container settings.
   *
   * @param defaultValue
   *          If no setting is found.
   * @return The number of minimum visible rows as specified by the user, or the given
   *         {@code defaultValue} if no setting or no container is provided.
   */
  public static int getMinimumListRows(SACOContainer entity, int defaultValue) {
    return getIntAttribute(ATTR_LIST_MIN_ROWS, entity, defaultValue);
  }

  /**
   * Same lookup for exhibits; a null exhibit also yields defaultValue.
   */
  public static int getMinimumListRows(SACOExhibit entity, int defaultValue) {
    return getIntAttribute(ATTR_LIST_MIN_ROWS, entity, defaultValue);
  }

  public static String getSecondaryAccessModule(SACOContainer container) {
    return getCustomAttribute(ATTR_SECONDARY_ACCESS_MODULE, container);
  }

  /**
   * Returns the shared DEFAULT_SETTINGS instance when all three values equal its fields, and a new
   * ImageFrameSettings otherwise.
   */
  private static ImageFrameSettings getIconStyle(final int borderWidth, final int borderColor,
      float cornerRadius) {
    if (ImageFrameSettings.DEFAULT_SETTINGS.borderWidth == borderWidth
        && ImageFrameSettings.DEFAULT_SETTINGS.borderColor == borderColor
        && ImageFrameSettings.DEFAULT_SETTINGS.cornerRadius == cornerRadius) {
      return ImageFrameSettings.DEFAULT_SETTINGS;
    } else {
      return new ImageFrameSettings(borderWidth, borderColor, cornerRadius);
    }
  }

  @SuppressLint("DefaultLocale")
  @SuppressWarnings("deprecation")
  public static ListItemTemplate createListItemTemplate(final Map<String, String> attributes) {
    // A map that is not a CaseInsensitiveMap is copied into one, so every lookup below ignores key
    // case. A CaseInsensitiveMap passed in is used as is.
    final Map<String, String> safeAttributes =
        attributes instanceof CaseInsensitiveMap ? (CaseInsensitiveMap) attributes
            : new CaseInsensitiveMap(attributes);
    // Each setting below is overwritten only when it is present and recognized, so an unknown or
    // missing value keeps what a fresh ListItemTemplate holds.
    final ListItemTemplate ret = new ListItemTemplate();
    String s = safeAttributes.get(ATTR_LIST_CELL_SIZE);
    if (s != null) {
      // Only the key lookup ignores case; the value must match exactly.
      if (SIZE_MINI.equals(s)) {
        ret.size = ListItemSize.MINI;
      } else if (SIZE_NORMAL.equals(s)) {
        ret.size = ListItemSize.NORMAL;
      } else if (SIZE_LARGE.equals(s)) {
        ret.size = ListItemSize.LARGE;
      } else if (SIZE_JUMBO.equals(s)) {
        ret.size = ListItemSize.JUMBO;
      }
    }
    s = safeAttributes.get(ATTR_LIST_CELL_STYLE);
    if (s != null) {
      if (STYLE_CLASSIC.equals(s)) {
        ret.style = ListItemStyle.CLASSIC;
      } else if (STYLE_CLASSIC_REVERSE.equals(s)) {
        ret.style = ListItemStyle.CLASSIC_REVERSE;
      } else if (STYLE_MODERN.equals(s)) {
        ret.style = ListItemStyle.MODERN;
      } else if (STYLE_MODERN_REVERSE.equals(s)) {
        ret.style = ListItemStyle.MODERN_REVERSE;
      } else if (STYLE_SEGMENTED.equals(s)) {
        ret.style = ListItemStyle.SEGMENTED_BUTTON;
      }
    }
    // The enabled gradient is derived from DEFAULT_STYLE and the pressed one from PRESSED_STYLE;
    // absent keys leave the template's styles untouched.
    s = safeAttributes.get(ATTR_LIST_CELL_GRADIENT);
    if (s != null) {
      ret.enabledStyle = GradientBackground.DEFAULT_STYLE.mutate(s);
    }
    s = safeAttributes.get(ATTR_LIST_CELL_SELECTED_GRADIENT);
    if (s != null) {
      ret.pressedStyle = GradientBackground.PRESSED_STYLE.mutate(s);
    }
    // Assigned unconditionally: a missing key yields the default text color pair instead of
    // keeping the template's own value.
    ret.textColorsEnabled = parseColorPair(safeAttributes.get(ATTR_LIST_CELL_TEXT_COLORS));
    s = safeAttributes.get(ATTR_LIST_CELL_ICON_SETTINGS);
    if (s != null) {
      // Expects exactly three parts: width, color and corner radius. "2,#FF0000,4.5" gives width
      // 2, a red border and radius 4.5. Each bad part falls back on its own, while two or four
      // parts discard everything and use the defaults.
      final String[] items = s.split(COMMA);
      if (items.length == 3) {
        ret.iconStyle =
            getIconStyle(
                parseInt(items[0], ImageFrameSettings.DEFAULT_SETTINGS.borderWidth),
                parseColor(items[1], ImageFrameSettings.DEFAULT_SETTINGS.borderColor),
                parseFloat(items[2], ImageFrameSettings.DEFAULT_SETTINGS.cornerRadius));
      } else {
        ret.iconStyle = ImageFrameSettings.DEFAULT_SETTINGS;
      }
    } else {
      // The deprecated keys are consulted only when width or radius is present; a border color key
      // on its own is ignored and the defaults are used.
      if (safeAttributes.containsKey(ATTR_LIST_CELL_CLASSIC_ICON_BORDER_WIDTH)
          || safeAttributes.containsKey(ATTR_LIST_CELL_CLASSIC_ICON_CORNER_RADIUS)) {
        ret.iconStyle = getIconStyle(
            getIntAttribute(ATTR_LIST_CELL_CLASSIC_ICON_BORDER_WIDTH, safeAttributes, ImageFrameSettings.DEFAULT_SETTINGS.borderWidth),
            parseColor(safeAttributes.get(ATTR_LIST_CELL_CLASSIC_ICON_BORDER_COLOR), ImageFrameSettings.DEFAULT_SETTINGS.borderColor),
            parseFloat(safeAttributes.get(ATTR_LIST_CELL_CLASSIC_ICON_CORNER_RADIUS), ImageFrameSettings.DEFAULT_SETTINGS.cornerRadius));
      } else {
        ret.iconStyle = ImageFrameSettings.DEFAULT_SETTINGS;
      }
    }
    // The accessory flag is read only for styles flagged isClassic. Other styles keep the
    // template's enableDecoration, which is also the fallback when the key is absent.
    if (ret.style.isClassic) {
      ret.enableDecoration =
          getBooleanAttribute(ATTR_LIST_CELL_SHOWS_ACCESSORY, safeAttributes, ret.enableDecoration);
    }
    return ret;
  }

  /**
   * Builds the template from the container's filled custom slots.
   */
  public static ListItemTemplate getListItemTemplate(SACOContainer entity) {
    return createListItemTemplate(getAttributeMap(entity));
  }

  public static ListItemTemplate getListItemTemplate(SACOExhibit entity) {
    return createListItemTemplate(getAttributeMap(entity));
  }

  /**
   * A missing attribute or a null exhibit yields true; a present value other than yes, 1 or true
   * yields false.
   */
  public static boolean getHideFirstPresentation(SACOExhibit entity) {
    return getBooleanAttribute(ATTR_HIDE_FIRST_PRESENTATION, entity, true);
  }

  /**
   * A null container yields true whatever defaultValue is. A non-null one yields the parsed
   * attribute, or defaultValue when the attribute is absent.
   */
  public static boolean getKeypadIsGlobal(SACOContainer entity, boolean defaultValue) {
    return entity == null || getBooleanAttribute(ATTR_KEYPAD_IS_GLOBAL, entity, defaultValue);
  }

  /**
   * A null container falls back to defaultValue in this and the following keypad getters.
   */
  public static boolean getKeypadDisplaysItemTitle(SACOContainer entity, boolean defaultValue) {
    return getBooleanAttribute(ATTR_KEYPAD_SHOULD_DISPLAY_ITEM_TITLE, entity, defaultValue);
  }

  public static boolean getKeypadIndicatesActivity(SACOContainer entity, boolean defaultValue) {
    return getBooleanAttribute(ATTR_KEYPAD_SHOULD_INDICATE_ACTIVITY, entity, defaultValue);
  }

  public static boolean getKeypadPlaysKeySound(SACOContainer entity, boolean defaultValue) {
    return getBooleanAttribute(ATTR_KEYPAD_SHOULD_PLAY_KEY_SOUND, entity, defaultValue);
  }

  public static int getKeypadLookupLatency(SACOContainer entity, int defaultValue) {
    return getIntAttribute(ATTR_KEYPAD_LOOKUP_LATENCY, entity, defaultValue);
  }

  /**
   * Returns the shared DEFAULT_COLORS instance when all three colors match it, otherwise a new
   * KeypadColors.
   */
  private static final KeypadColors getKeypadColors(int colorNormal, int colorValid,
      int colorInvalid) {
    if (KeypadColors.DEFAULT_COLORS.normal == colorNormal
        && KeypadColors.DEFAULT_COLORS.valid == colorValid
        && KeypadColors.DEFAULT_COLORS.invalid == colorInvalid) {
      return KeypadColors.DEFAULT_COLORS;
    } else {
      return new KeypadColors(colorNormal, colorValid, colorInvalid);
    }
  }

  /**
   * Prefers the combined keypadColors value "normal,valid,invalid", e.g.
   * "#000000,#00FF00,#FF0000". Each unparsable part falls back to its own default, and a part
   * count other than three yields DEFAULT_COLORS. The three deprecated single-color attributes are
   * read only when keypadColors is absent.
   */
  public static KeypadColors getKeypadColors(SACOContainer entity) {
    if (entity == null) {
      return KeypadColors.DEFAULT_COLORS;
    }
    KeypadColors ret = null;
    String s = getCustomAttribute(ATTR_KEYPAD_COLORS, entity);
    if (s != null) {
      String[] parts = s.split(COMMA);
      if (parts.length == 3) {
        ret =
            getKeypadColors(
                parseColor(parts[0], KeypadColors.DEFAULT_COLORS.normal),
                parseColor(parts[1], KeypadColors.DEFAULT_COLORS.valid),
                parseColor(parts[2], KeypadColors.DEFAULT_COLORS.invalid));
      } else {
        ret = KeypadColors.DEFAULT_COLORS;
      }
    } else {
      // try to read old attributes
      ret =
          getKeypadColors(
              getColorAttribute(ATTR_KEYPAD_COLOR_NORMAL, entity, KeypadColors.DEFAULT_COLORS.normal),
              getColorAttribute(ATTR_KEYPAD_COLOR_VALID, entity, KeypadColors.DEFAULT_COLORS.valid),
              getColorAttribute(ATTR_KEYPAD_COLOR_INVALID, entity,
                  KeypadColors.DEFAULT_COLORS.invalid));
    }
    return ret;
  }

  public static String getBannerImageIdentifier(SACOEntity entity) {
    return getCustomAttribute(ATTR_BANNER_IMAGE_ID, entity);
  }

  /**
   * Parses the language's UI strings as a JSON object and copies each key, with its getString
   * value, into a new HashMap. Returns null when there is no string or on a JSONException, which
   * discards the whole map rather than one entry.
   */
  public static Map<String, String> getUIStrings(SACOLanguage entity) {
    Map<String, String> ret = null;
    String s = entity.getUiStrings();
    if (s != null) {
      JSONTokener tokener = new JSONTokener(s);
      try {
        JSONObject dict = (JSONObject) tokener.nextValue();
        HashMap<String, String> strings = new HashMap<String, String>();
        Iterator<String> it = dict.keys();
        String key = null;
        while (it.hasNext()) {
          key = it.next();
          strings.put(key, dict.getString(key));
        }
        ret = strings;
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return ret;
  }

  /**
   * Extracts the key=value pairs between the first "(" and the trailing ")":
   * "controls(autoHide=yes,buttons=hidden)" gives {autoHide=yes, buttons=hidden}. Returns null,
   * which callers treat as all defaults, when the component does not end with ")", has no "(", or
   * has nothing between them, as in "label()". Pairs without exactly one "=", such as "a=b=c" or
   * "flag", are dropped, and keys and values are not trimmed.
   */
  private static Map<String, String> getComponentProperties(String component) {
    Map<String, String> ret = null;
    if (component.endsWith(CLOSING_PARENTHESIS)) {
      int start = component.indexOf(OPENING_PARENTHESIS);
      if (start >= 0 && start < component.length() - 2) {
        String properties =
            component.substring(start + 1, component.length() - 1); /* cut parantheses */
        String[] parts = properties.split(COMMA);
        ret = new HashMap<String, String>(parts.length);
        for (String p : parts) {
          String[] prop = p.split(EQUAL_SIGN);
          if (prop.length == 2) {
            ret.put(prop[0], prop[1]);
          }
        }
      }
    }
    return ret;
  }

  /**
   * Returns the first component that starts with name, or null; later components with the same
   * prefix are ignored. Nothing is trimmed, so " volume" after "; " does not match.
   */
  private static String findFirstComponent(String name, String[] components) {
    for (int i = 0; i < components.length; i++) {
      if (components[i] != null && components[i].startsWith(name)) {
        return components[i];
      }
    }
    return null;
  }

  /**
   * Returns null both when the attribute is missing and when parsing throws any RuntimeException,
   * so callers see a malformed configuration the same way as an absent one.
   */
  public static OverlayConfig getOverlayConfig(SACOPresentation entity) {
    String config = getCustomAttribute(ATTR_OVERLAY_CONFIG, entity);
    OverlayConfig ret = null;
    if (config != null) {
      try {
        ret = parseOverlayConfig(config);
      } catch (RuntimeException e) {
        // nothing to do here
      }
    }
    return ret;
  }

  /**
   * Splits the configuration on semicolons and builds up to four single overlays plus any number
   * of labels. An overlay that is not named stays null; one named with no or empty parentheses
   * gets its DEFAULTS; otherwise each property overrides its default on its own. Example:
   * "navigation;volume(autoHide=no);label(attribute=title,size=large)" gives default navigation,
   * volume with autoHide false, no controls or follow-up, and one large label.
   */
  private static OverlayConfig parseOverlayConfig(String s) {
    String[] components = s.split(SEMICOLON);
    NavigationOverlayConfig navigation = null;
    String component = findFirstComponent(OVERLAY_NAVIGATION, components);
    if (component != null) {
      Map<String, String> properties = getComponentProperties(component);
      if (properties == null) {
        navigation = NavigationOverlayConfig.DEFAULTS;
      } else {
        // A missing title property keeps the default title; autoHide is parsed separately.
        String title = properties.get(PROP_TITLE);
        if (title == null) {
          title = NavigationOverlayConfig.DEFAULTS.titleProperty;
        }
        navigation =
            new NavigationOverlayConfig(parseBoolean(properties.get(PROP_AUTOHIDE),
                NavigationOverlayConfig.DEFAULTS.autoHide), title);
      }
    }
    VolumeOverlayConfig volume = null;
    component = findFirstComponent(OVERLAY_VOLUME, components);
    if (component != null) {
      Map<String, String> properties = getComponentProperties(component);
      if (properties == null) {
        volume = VolumeOverlayConfig.DEFAULTS;
      } else {
        volume =
            new VolumeOverlayConfig(parseBoolean(properties.get(PROP_AUTOHIDE),
                VolumeOverlayConfig.DEFAULTS.autoHide));
      }
    }
    ControlsOverlayConfig controls = null;
    component = findFirstComponent(OVERLAY_CONTROLS, components);
    if (component != null) {
      Map<String, String> properties = getComponentProperties(component);
      if (properties == null) {
        controls = ControlsOverlayConfig.DEFAULTS;
      } else {
        final ControlsOverlayConfig defaults = ControlsOverlayConfig.DEFAULTS;
        ControlsButtonSetting buttons;
        // The button setting takes enabled, skip-disabled or hidden; anything else, including a
        // missing key, keeps the default.
        String prop = properties.get(PROP_BUTTONS);
        if (prop == null) {
          buttons = defaults.buttonSetting;
        } else if (VAL_ENABLED.equals(prop)) {
          buttons = ControlsButtonSetting.ENABLED;
        } else if ("skip-disabled".equals(prop)) {
          buttons = ControlsButtonSetting.SKIP_DISABLED;
        } else if (VAL_HIDDEN.equals(prop)) {
          buttons = ControlsButtonSetting.HIDDEN;
        } else {
          buttons = defaults.buttonSetting;
        }
        SeekbarSetting seekbar;
        // The seek bar setting takes enabled, disabled or hidden, with the same fallback.
        prop = properties.get(PROP_SEEK_BAR);
        if (prop == null) {
          seekbar = defaults.seekbarSetting;
        } else if (VAL_ENABLED.equals(prop)) {
          seekbar = SeekbarSetting.ENABLED;
        } else if (VAL_DISABLED.equals(prop)) {
          seekbar = SeekbarSetting.DISABLED;
        } else if (VAL_HIDDEN.equals(prop)) {
          seekbar = SeekbarSetting.HIDDEN;
        } else {
          seekbar = defaults.seekbarSetting;
        }
        controls =
            new ControlsOverlayConfig(parseBoolean(properties.get(PROP_AUTOHIDE), defaults.autoHide),
                buttons, seekbar);
      }
    }
    FollowUpOverlayConfig followUp = null;
    component = findFirstComponent(OVERLAY_FOLLOW_UP, components);
    if (component != null) {
      Map<String, String> properties = getComponentProperties(component);
      if (properties == null) {
        followUp = FollowUpOverlayConfig.DEFAULTS;
      } else {
        final FollowUpOverlayConfig defaults = FollowUpOverlayConfig.DEFAULTS;
        FollowUpType type;
        // The follow-up type takes popup or simple, else the default; autoHide and autoshow are
        // parsed separately.
        String prop = properties.get(PROP_TYPE);
        if (prop == null) {
          type = defaults.type;
        } else if (VAL_POPUP.equals(prop)) {
          type = FollowUpType.POPUP;
        } else if (VAL_SIMPLE.equals(prop)) {
          type = FollowUpType.SIMPLE;
        } else {
          type = defaults.type;
        }
        followUp =
            new FollowUpOverlayConfig(parseBoolean(properties.get(PROP_AUTOHIDE), defaults.autoHide),
                parseBoolean(properties.get(PROP_AUTOSHOW), defaults.autoShow), type);
      }
    }
    List<OverlayLabelConfig> labels = null;
    // Unlike the other overlays, every component that starts with label is collected, in written
    // order, and each becomes its own label config.
    List<String> labelComponents = new LinkedList<String>();
    for (int i = 0; i < components.length; i++) {
      if (components[i] != null && components[i].startsWith(OVERLAY_LABEL)) {
        labelComponents.add(components[i]);
      }
    }
    // labels stays null, not empty, when there is no label component.
    if (!labelComponents.isEmpty()) {
      labels = new LinkedList<OverlayLabelConfig>();
      for (String cmp : labelComponents) {
        Map<String, String> properties = getComponentProperties(cmp);
        OverlayLabelConfig label;
        if (properties == null) {
          label = OverlayLabelConfig.DEFAULTS;
        } else {
          final OverlayLabelConfig defaults = OverlayLabelConfig.DEFAULTS;
          OverlayLabelSize size;
          String prop = properties.get(PROP_SIZE);
          if (prop == null) {
            size = defaults.size;
          } else if (SIZE_MINI.equals(prop)) {
            size = OverlayLabelSize.MINI;
          } else if (SIZE_NORMAL.equals(prop)) {
            size = OverlayLabelSize.NORMAL;
          } else if (SIZE_LARGE.equals(prop)) {
            size = OverlayLabelSize.LARGE;
          } else if (SIZE_JUMBO.equals(prop)) {
            size = OverlayLabelSize.JUMBO;
          } else {
            size = defaults.size;
          }
          // A missing attribute property takes the default attribute name; color and maxLines fall
          // back on their own through parseColor and parseInt.
          prop = properties.get(PROP_ATTRIBUTE);
          if (prop == null) {
            prop = defaults.attributeName;
          }
          label =
              new OverlayLabelConfig(parseBoolean(properties.get(PROP_AUTOHIDE), defaults.autoHide),
                  prop, size, parseColor(properties.get(PROP_COLOR), defaults.color),
                  parseInt(properties.get(PROP_MAX_LINES), defaults.maxLines));
        }
        labels.add(label);
      }
    }
    return new OverlayConfig(navigation, volume, controls, followUp, labels);
  }

  /**
   * Checks whether the user wishes to allow auto rotation for a presentation.
   * 
   * @param entity
   *          The presentation object to check.
   * @return {@code true} If auto rotation is enabled for this presentation,
   *         {@code false} otherwise.
   */
  public static boolean isAutoRotationEnabled(SACOPresentation entity) {
    // Only yes, 1 or true enables it; a missing or any other value gives false.
    return parseBoolean(getCustomAttribute(ATTR_ENABLE_AUTOROTATION, entity), false);
  }

  /**
   * Checks whether the user wishes to force the landscape orientation for a
   * presentation.
   * 
   * @param entity
   *          The presentation object to check.
   * @return {@code true} If landscape orientation is forced for this
   *         presentation, {@code false} otherwise.
   */
  public static boolean isLandscapeOrientationForced(SACOPresentation entity) {
    return parseBoolean(getCustomAttribute(ATTR_FORCE_LANDSCAPE, entity), false);
  }

  /**
   * Checks whether a presentation has user swipe events function enabled for a
   * single image presentable.
   * 
   * @param presentable
   *          The single image presentable to examine.
   * @return Whether swiping is enabled for the presentation of this
   *         presentable.
   */
  public static boolean isSwipeEnabled(SACOPSingleImage presentable) {
    // Reads the attribute from the presentable's presentation, not from the presentable itself, so
    // presentable must be non-null.
    return parseBoolean(getCustomAttribute(ATTR_IMAGE_SWIPE_ENABLED, presentable.getPresentation()),
        false);
  }

  /**
   * Checks whether the user wishes to enable manual zooming for a
   * presentation.
   * 
   * @param presentable
   *          The single image presentable to check.
   * @return {@code true} If manual zooming is enabled for this presentation,
   *         {@code false} otherwise.
   */
  public static boolean isZoomEnabled(SACOPSingleImage presentable) {
    return parseBoolean(
        getCustomAttribute(ATTR_IMAGE_ZOOM_ENABLED, presentable.getPresentation()), false);
  }

  /**
   * Checks whether the user wishes to enable the image count indicator for a
   * presentation.
   * 
   * @param presentable
   *          The single image presentable to check.
   * @return {@code true} If the image count indicator is enabled for this
   *         presentation, {@code false} otherwise.
   */
  public static boolean isDecorationEnabled(SACOPSingleImage presentable) {
    return parseBoolean(
        getCustomAttribute(ATTR_IMAGE_DECORATION_ENABLED, presentable.getPresentation()), false);
  }

  /**
   * Default comparator for entities, ordering by sort hint, access code,
   * identifier and display name.
   */
  public static final Comparator<SACOEntity> DEFAULT_ENTITY_COMPARATOR = new Comparator<SACOEntity>() {

    // Orders by sort hint, then access code, identifier and display name. A null value in either
    // operand decides the result at once: a null sorts before any value, and two nulls compare as
    // equal. getSortHint must not return null.
    public int compare(SACOEntity lhs, SACOEntity rhs) {
      int order = lhs.getSortHint().compareTo(rhs.getSortHint());
      if (order == VALUES_EQUAL) {
        String lVal = lhs.getAccessCode();
        if (lVal == null) {
          order = rhs.getAccessCode() == null ? VALUES_EQUAL : LESS_THAN;
        } else {
          String rVal = rhs.getAccessCode();
          if (rVal == null) {
            order = GREATER_THAN;
          } else {
            // Access codes compare as text, not as numbers, so "10" sorts before "9".
            order = lVal.compareTo(rVal);
            if (order == VALUES_EQUAL) {
              lVal = lhs.getIdentifier();
              if (lVal == null) {
                order = rhs.getIdentifier() == null ? VALUES_EQUAL : LESS_THAN;
              } else {
                rVal = rhs.getIdentifier();
                if (rVal == null) {
                  order = GREATER_THAN;
                } else {
                  order = lVal.compareTo(rVal);
                  if (order == VALUES_EQUAL) {
                    lVal = lhs.getDisplayName();
                    if (lVal == null) {
                      order = rhs.getDisplayName() == null ? VALUES_EQUAL : LESS_THAN;
                    } else {
                      rVal = rhs.getDisplayName();
                      if (rVal == null) {
                        order = GREATER_THAN;
                      } else {
                        order = lVal.compareTo(rVal);
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
      return order;
    }
  };

  /**
   * Comparator for entities that should be used when sorting lists of tours.
   */
  public static final Comparator<SACOEntity> TOUR_COMPARATOR = new Comparator<SACOEntity>() {

    // Uses the same null-first scheme as the default comparator, but with identifier ahead of
    // access code. String compareTo works character by character and is case-sensitive, so "Z"
    // sorts before "a".
    public int compare(SACOEntity lhs, SACOEntity rhs) {
      int order = lhs.getSortHint().compareTo(rhs.getSortHint());
      if (order == VALUES_EQUAL) {
        String lVal = lhs.getIdentifier();
        if (lVal == null) {
          order = rhs.getIdentifier() == null ? VALUES_EQUAL : LESS_THAN;
        } else {
          String rVal = rhs.getIdentifier();
          if (rVal == null) {
            order = GREATER_THAN;
          } else {
            order = lVal.compareTo(rVal);
            if (order == VALUES_EQUAL) {
              lVal = lhs.getAccessCode();
              if (lVal == null) {
                order = rhs.getAccessCode() == null ? VALUES_EQUAL : LESS_THAN;
              } else {
                rVal = rhs.getAccessCode();
                if (rVal == null) {
                  order = GREATER_THAN;
                } else {
                  order = lVal.compareTo(rVal);
                  if (order == VALUES_EQUAL) {
                    lVal = lhs.getDisplayName();
                    if (lVal == null) {
                      order = rhs.getDisplayName() == null ? VALUES_EQUAL : LESS_THAN;
                    } else {
                      rVal = rhs.getDisplayName();
                      if (rVal == null) {
                        order = GREATER_THAN;
                      } else {
                        order = lVal.compareTo(rVal);
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
      return order;
    }

  };

  /**
   * Comparator for languages that should be used when sorting lists of
   * available languages.
   */
  public static final Comparator<SACOLanguage> LANGUAGE_COMPARATOR = new Comparator<SACOLanguage>() {

    // Orders by language code, then locale identifier, with the same null-first rule.
    // getLangCode must not return null.
    public int compare(SACOLanguage lhs, SACOLanguage rhs) {
      int order = lhs.getLangCode().compareTo(rhs.getLangCode());
      if (order == VALUES_EQUAL) {
        String lVal = lhs.getLocaleIdentifier();
        if (lVal == null) {
          order = rhs.getLocaleIdentifier() == null ? VALUES_EQUAL : LESS_THAN;
        } else {
          String rVal = rhs.getLocaleIdentifier();
          if (rVal == null) {
            order = GREATER_THAN;
          } else {
            order = lVal.compareTo(rVal);
          }
        }
      }
      return order;
    }
  };

  /**
   * Map implementation, which uses toLowerCase on all keys.
   */
  @SuppressLint("DefaultLocale")
  private static class CaseInsensitiveMap extends HashMap<String, String> {

    public CaseInsensitiveMap(Map<? extends String, ? extends String> other) {
      this(other.size());
      // copy entry by entry so every key passes through put() and is lowercased
      for (Map.Entry<? extends String, ? extends String> entry : other.entrySet()) {
        put(entry.getKey(), entry.getValue());
      }
    }

    public CaseInsensitiveMap(int capacity) {
      super(capacity);
    }

    /**
     * Keys are lowercased with the default locale on the way in, and get, containsKey and remove
     * lowercase their argument the same way, so "ListCellSize" and "listcellsize" address one
     * entry. A null key stays null.
     */
    @Override
    public String put(String key, String value) {
      return super.put(key == null ? null : key.toLowerCase(), value);
    }

    @Override
    public String get(Object key) {
      // A key that is not a String is converted with toString before it is lowercased.
      return super.get(key == null ? null : key.toString().toLowerCase());
    }

    @Override
    public boolean containsKey(Object key) {
      return super.containsKey(key == null ? null : key.toString().toLowerCase());
    }

    @Override
    public String remove(Object key) {
      return super.remove(key == null ? null : key.toString().toLowerCase());
    }
  }
}
