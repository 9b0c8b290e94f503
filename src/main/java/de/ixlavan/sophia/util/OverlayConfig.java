/*
 * Groups the settings of several overlays: navigation, volume, controls, follow-up and a list of
 * labels. Each nested config has public final fields set once in its constructor and a shared
 * DEFAULTS instance to fall back on, and OverlayConfig just bundles one of each with the label
 * list.
 */
package de.ixlavan.sophia.util;

import android.graphics.Color;

import java.util.List;

public class OverlayConfig {

    /**
     * Default initialization state for volume overlay is visible.
     */
    public static final boolean DEFAULT_VOLUME_AUTO_HIDE = false;

    public final NavigationOverlayConfig navigation;

    public final VolumeOverlayConfig volume;

    public final ControlsOverlayConfig controls;

    public final FollowUpOverlayConfig followUp;

    /**
     * The list is stored as passed, neither copied nor null-checked, so later changes by the
     * caller show through.
     */
    public final List<OverlayLabelConfig> labels;

    public OverlayConfig(final NavigationOverlayConfig navigation,
                         final VolumeOverlayConfig volume,
                         final ControlsOverlayConfig controls,
                         final FollowUpOverlayConfig followUp,
                         final List<OverlayLabelConfig> overlayLabelConfigs) {
        this.navigation = navigation;
        this.volume = volume;
        this.controls = controls;
        this.followUp = followUp;
        this.labels = overlayLabelConfigs;
    }

    public static class NavigationOverlayConfig {

        /**
         * Defaults to auto-hide and to the "displayName" property, the same key JsonUtil writes
         * for an entity's display name.
         */
        public static final NavigationOverlayConfig DEFAULTS = new NavigationOverlayConfig(true, "displayName");

        public final boolean autoHide;

        public final String titleProperty;

        public NavigationOverlayConfig(final boolean autoHide, final String titleProperty) {
            this.autoHide = autoHide;
            this.titleProperty = titleProperty;

        }
    }

    public static class VolumeOverlayConfig {

        /**
         * Built from the outer constant so both defaults agree.
         */
        public static final VolumeOverlayConfig DEFAULTS = new VolumeOverlayConfig(DEFAULT_VOLUME_AUTO_HIDE);

        public final boolean autoHide;

        public VolumeOverlayConfig(final boolean autoHide) {
            this.autoHide = autoHide;
        }
    }

    public enum ControlsButtonSetting {
        ENABLED,
        SKIP_DISABLED,
        HIDDEN
    }

    public enum SeekbarSetting {
        ENABLED,
        DISABLED,
        HIDDEN
    }

    public static class ControlsOverlayConfig {

        /**
         * Defaults to auto-hide, buttons with skipping disabled and an enabled seek bar.
         */
        public static final ControlsOverlayConfig DEFAULTS = new ControlsOverlayConfig(true, ControlsButtonSetting.SKIP_DISABLED, SeekbarSetting.ENABLED);

        public final boolean autoHide;

        public final ControlsButtonSetting buttonSetting;

        public final SeekbarSetting seekbarSetting;

        public ControlsOverlayConfig(final boolean autoHide, final ControlsButtonSetting buttonSetting, final SeekbarSetting seekbarSetting) {
            this.autoHide = autoHide;
            this.buttonSetting = buttonSetting;
            this.seekbarSetting = seekbarSetting;
        }
    }

    public enum FollowUpType {
        POPUP,
        SIMPLE
    }

    public static class FollowUpOverlayConfig {

        /**
         * Defaults to showing on its own, not hiding on its own, and popup style.
         */
        public static final FollowUpOverlayConfig DEFAULTS = new FollowUpOverlayConfig(false, true, FollowUpType.POPUP);

        public final boolean autoHide;

        public final boolean autoShow;

        public final FollowUpType type;

        public FollowUpOverlayConfig(final boolean autoHide, final boolean autoShow, final FollowUpType type) {
            this.autoHide = autoHide;
            this.autoShow = autoShow;
            this.type = type;
        }
    }

    public enum OverlayLabelSize {
        MINI,
        NORMAL,
        LARGE,
        JUMBO
    }

    public static class OverlayLabelConfig {

        /**
         * Defaults to an empty attribute name, normal size, white text and one line, without
         * auto-hide.
         */
        public static final OverlayLabelConfig DEFAULTS = new OverlayLabelConfig(false, "", OverlayLabelSize.NORMAL, Color.WHITE, 1);

        public final boolean autoHide;

        public final String attributeName;

        public final OverlayLabelSize size;

        /**
         * A packed ARGB color int as used by android.graphics.Color, such as Color.WHITE in the
         * defaults.
         */
        public final int color;

        public final int maxLines;

        public OverlayLabelConfig(final boolean autoHide, final String attributeName, final OverlayLabelSize size, final int color, final int maxLines) {
            this.autoHide = autoHide;
            this.attributeName = attributeName;
            this.size = size;
            this.color = color;
            this.maxLines = maxLines;
        }
    }
}
