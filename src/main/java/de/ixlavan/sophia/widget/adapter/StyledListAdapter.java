/*
 * Builds list rows from a shared template in one of two shapes: a SegmentedButton wrapped in a
 * centered RelativeLayout, or a ListItem created by the template. getView recycles the view it is
 * given and applies the template's styling only when it creates a view. Text, enabled state and
 * icon are refreshed on every call. Subclasses supply names and detail text, and can hook in
 * through configure and setItemIcon, which getView calls in a fixed order.
 */
package de.ixlavan.sophia.widget.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import de.ixlavan.sophia.drawable.GradientBackground;
import de.ixlavan.sophia.util.ColorPair;
import de.ixlavan.sophia.util.ImageFrameSettings;
import de.ixlavan.sophia.util.LayoutUtil;
import de.ixlavan.sophia.widget.ListItem;
import de.ixlavan.sophia.widget.ListItemSize;
import de.ixlavan.sophia.widget.ListItemStyle;
import de.ixlavan.sophia.widget.SegmentedButton;
import de.ixlavan.sophia.widget.StyledIconView;

import java.util.List;

/**
 * A base class for adapters intended for customizable lists.
 *
 * @param <T> The data element type.
 */
public abstract class StyledListAdapter<T> extends BaseListAdapter<T> {
    /**
     * When false, getView never asks for detail text and leaves the subtitle untouched.
     */
    private boolean useDetailText;
    private final Context context;

    /**
     * Held by reference, so changes made later through setEnableItemDecoration or by the caller
     * affect only views created afterwards, because styling is read when a view is built.
     */
    private ListItemTemplate template;
    
    /**
     * A class describing the template for creating list items within an adapter.
     */
    static public class ListItemTemplate {
        /**
         * A resource ID of 0 is never valid on Android, so this value means the ListItem keeps its
         * own decoration.
         */
        private static final int USE_DEFAULT_DECORATION = 0;

        public ListItemStyle style;
        public ListItemSize size;
        public GradientBackground.GradientStyle enabledStyle;
        public GradientBackground.GradientStyle pressedStyle;
        public GradientBackground.GradientStyle disabledStyle;
        public ColorPair textColorsEnabled;
        public ColorPair textColorsDisabled;
        public boolean enableDecoration;
        public int decorationResourceID;
        public ImageFrameSettings iconStyle;

        /**
         * With no gradient styles set, createItem leaves the item's own background in place.
         * Decoration starts disabled.
         */
        public ListItemTemplate() {
            style = ListItemStyle.MODERN;
            size = ListItemSize.NORMAL;
            enabledStyle = null;
            pressedStyle = null;
            disabledStyle = null;
            textColorsEnabled = ColorPair.DEFAULT_TEXT_COLORS;
            textColorsDisabled = ColorPair.DEFAULT_DISABLED_TEXT_COLORS;
            enableDecoration = false;
            decorationResourceID = USE_DEFAULT_DECORATION;
            iconStyle = ImageFrameSettings.DEFAULT_SETTINGS;
        }
        
        
        /**
         * A single GradientBackground is created lazily and shared by all three states, and only
         * if at least one state style is set. Example: if only pressedStyle is set, the background
         * gets just the pressed state style.
         */
        public ListItem createItem(Context context) {
            ListItem listItem = new ListItem(context, style, size);
            GradientBackground background = null;

            if (enabledStyle != null) {
                background = new GradientBackground();
                background.setDefaultStateStyle(enabledStyle);
            }

            if (pressedStyle != null) {
                if (background == null) {
                    background = new GradientBackground(); 
                }
                background.setPressedStateStyle(pressedStyle);
            }

            if (disabledStyle != null) {
                if (background == null) {
                    background = new GradientBackground(); 
                }
                background.setDisabledStateStyle(disabledStyle);
            }

            if (background != null) {
                listItem.setBackground(background);
            }
            
            listItem.setTextColors(textColorsEnabled, textColorsDisabled);

            // Decoration and icon style apply only to classic styles. Other styles ignore
            // enableDecoration, decorationResourceID and iconStyle.
            if (style.isClassic) {
                listItem.setEnableDecoration(enableDecoration);
                if (decorationResourceID != USE_DEFAULT_DECORATION) {
                    listItem.setDecoration(decorationResourceID);
                }
                listItem.setIconStyle(iconStyle);
            }
            return listItem;
        }
    }
    
    
    
    public StyledListAdapter(Context context, T[] items) {
        super(items);
        this.context = context;
        useDetailText = true;
        template = new ListItemTemplate();
    }

    public StyledListAdapter(Context context, List<T> items) {
        super(items);
        this.context = context;
        useDetailText = true;
        template = new ListItemTemplate();
    }

    /**
     * Changes the style of the list items.
     * @param template A {@code ListItemTemplate} object describing the template
     *                 for creating list items within this adapter.
     */
    public void setListItemTemplate(ListItemTemplate template) {
        // Rows already built keep their look; only views built after this call use the new
        // template.
        this.template = template;
    }

    /**
     * Sets whether the detail text of list view items should be visible.
     * With empty items, the correct spacing and vertical alignment is not guaranteed.  
     * @param enable {@code true} to enable the detail text, otherwise {@code false}.
     */
    public void setEnableDetailText(boolean enable) {
        useDetailText = enable ;
    }
    
    /**
     * Enables/disables the item decorator.
     * @param enable {@code true} to enable the decoration, otherwise {@code false}.
     */
    public void setEnableItemDecoration(boolean enable) {
      template.enableDecoration = enable;
    }

    /**
     * @return The size of the list items.
     */
    public ListItemSize getItemSize() {
        return template.size;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = elements.get(position);
        View listItemView;

        // A recycled view here is expected to be the RelativeLayout built below, with the button
        // as its only child.
        if (template.style == ListItemStyle.SEGMENTED_BUTTON) {
            SegmentedButton button;
            
            if (convertView != null) {
                listItemView = convertView;
                button = (SegmentedButton) ((RelativeLayout) convertView).getChildAt(0);
            } else {

                button = new SegmentedButton(context);
                button.setIconStyle(template.iconStyle);
                // Only the first color of each pair is used for the button text.
                button.setTextColors(template.textColorsEnabled.first, template.textColorsDisabled.first);

                RelativeLayout buttonContainer = new RelativeLayout(context);
                // These are the button's layout parameters inside the container: full width, and
                // the template size's cell height converted to pixels.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        LayoutUtil.toPixel(template.size.cellHeight, context.getResources()));
                buttonContainer.setGravity(Gravity.CENTER);
                buttonContainer.addView(button, params);

                //the enclosing layout is used as the cell view
                listItemView = buttonContainer;

            }
            button.setText(getItemName(item));
            button.setEnabled(isEnabled(position));
            setItemIcon(button, item);

        } else {
            ListItem listItem;
            if (convertView != null) {
                listItem = (ListItem) convertView;
            } else {
                listItem = template.createItem(context);
            }
            // configure runs before the title and subtitle are read, so subclasses can prepare
            // state that getItemName and getItemDetailText use.
            configure(listItem, item);
            listItem.setTitle(getItemName(item));
            if (useDetailText) {
                listItem.setSubTitle(getItemDetailText(item));
            }
            listItem.setEnabled(isEnabled(position));
            setItemIcon(listItem, item);
            listItemView = listItem;
        }

        return listItemView;
    }

    /**
     * Default for items without their own icon. A ListItem is cleared so a recycled row does not
     * show the previous element's icon, while a SegmentedButton keeps whatever icon it has.
     */
    protected void setItemIcon(StyledIconView iconView, T item) {
        if (iconView instanceof ListItem) {
            //ensure that the icon view has no icon set
            iconView.setIcon((Drawable) null);
        }
    }

    /**
     * Called only for ListItem rows, on every getView, before the title is set.
     */
    protected void configure(ListItem listItem, T item) {
        //Subclasses can do their configurations here
    }

    /**
     * Not called when detail text is disabled, or for segmented-button rows.
     */
    protected abstract String getItemDetailText(T item);
}
