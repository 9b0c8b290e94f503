/*
 * Shows entities whose title and subtitle depend on data found while each row is configured.
 * configure looks up an artist name, or failing that a location description, and caches it per
 * entity. StyledListAdapter.getView calls configure before asking for the name and detail text, so
 * those lookups see the cached value.
 */
package de.ixlavan.sophia.widget.adapter;

import android.content.Context;

import de.ixlavan.sophia.model.SACOAImage;
import de.ixlavan.sophia.model.SACOEntity;
import de.ixlavan.sophia.util.ModelUtil;
import de.ixlavan.sophia.widget.ListItem;

import java.util.HashMap;
import java.util.List;

/**
 * A list adapter used for displaying {@link SACOEntity} instances.
 *
 * @param <T> The entity type.
 */
public class EntityAdapter<T extends SACOEntity> extends ModelAdapter<T> {
    /**
     * Filled only by configure, which the segmented-button branch of getView never calls. Entries
     * are never removed here.
     */
    private final HashMap<T, String> artistNames;
    private final HashMap<T, String> locationDescriptions;
    
    public EntityAdapter(Context context, T[] entities) {
        super(context, entities);
        artistNames = new HashMap<T, String>(0);
        locationDescriptions = new HashMap<T, String>(0);
    }

    public EntityAdapter(Context context, List<T> entities) {
        super(context, entities);
        artistNames = new HashMap<T, String>(0);
        locationDescriptions = new HashMap<T, String>(0);
    }

    @Override
    protected SACOAImage getItemThumbnail(T item) {
        return item.getThumbnail();
    }

    @Override
    protected String getItemName(T item) {
        return artistNames.containsKey(item) ?
            artistNames.get(item) : item.getDisplayName();
    }
    
    @Override
    protected String getItemDetailText(T item) {
        // With an artist name, the title is that name and the display name moves down to the
        // subtitle. With only a location, the title stays the display name and the location
        // appears below it.
        return artistNames.containsKey(item) ? item.getDisplayName() :
            locationDescriptions.containsKey(item) ? locationDescriptions.get(item) :
            item.getShortDescriptionText();
    }

    /**
     * Styles the list item accordingly if the entity object has an artist name or a location description.
     */
    @Override
    protected void configure(ListItem listItem, T item) {
        String otherName = ModelUtil.getArtistName(item);
        if (otherName != null) {
            artistNames.put(item, otherName);
            listItem.setSwapTextStyles(true);
        } else {
            otherName = ModelUtil.getLocationDescription(item);
            if (otherName != null) {
                locationDescriptions.put(item, otherName);
                listItem.setSwapTextStyles(false);
            }
        }
    }
}
