package de.ixlavan.sophia.widget.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;

import de.ixlavan.sophia.R;
import de.ixlavan.sophia.model.ModelProxy;
import de.ixlavan.sophia.widget.SegmentedButton;

import java.util.List;

/**
 * A base class for adapters that uses buttons to represent the data elements.
 */
public abstract class ButtonAdapter<T extends ModelProxy> extends BaseListAdapter<T> {
    /**
     * A bitmap preview used as an icon displayed on each of the buttons.
     */
    private Bitmap icon;
    
    public ButtonAdapter(T[] dataElements) {
        super(dataElements);
    }

    public ButtonAdapter(List<T> dataElements) {
        super(dataElements);
    }

    @Override
    public int getCount() {
        return elements.size();
    }

    @Override
    public T getItem(int position) {
        return elements.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable if the element order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //if the convertView is not null, we use it to display the data
        //instead of creating a new button
        T item = elements.get(position);

        SegmentedButton button;

        // A recycled button keeps the icon it was given when created, so only the text is
        // refreshed here.
        if (convertView != null) {
            //update the cached view
            button = (SegmentedButton) convertView;
        } else {
            //create a new button
            button = new SegmentedButton(parent.getContext());
            //set the button icon
            
            Bitmap itemIcon = getItemIcon(item, parent);
            button.setIcon(itemIcon);
        }
        
        button.setText(getItemName(item));
        return button;
    }

    /**
     * Extracts the icon to use for a button.
     * @param dataElement The data element displayed by the button.
     * @param parent The component that receives the list view.
     * @return A bitmap to be used as the button icon.
     */
    protected Bitmap getItemIcon(T dataElement, ViewGroup parent) {
        // The icon is decoded once on first use and the same bitmap is shared by every button,
        // whatever the data element.
        if (icon == null) {
            icon = BitmapFactory.decodeResource(parent.getResources(), R.drawable.icon_more);
        }
        return icon;
    }
}
