package de.ixlavan.sophia.widget.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A list adapter over a copied, mutable list of elements.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected final List<T> elements;

    public BaseListAdapter(T[] items) {
        // Arrays.asList is fixed-size and backed by the array. The copy below makes the list
        // growable and detached from it.
        this(Arrays.asList(items));
    }

    public BaseListAdapter(List<T> items) {
        elements = new ArrayList<T>(items);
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
        // The position is the id, so ids shift when elements are added or removed.
        return position;
    }

    /**
     * The text shown for an element.
     */
    protected abstract String getItemName(T item);
}
