/*
 * Resolves strings by key through ResourceUtil, giving activities a string-keyed getString.
 */
package de.ixlavan.sophia;

import android.support.v4.app.FragmentActivity;

import de.ixlavan.sophia.util.ResourceUtil;

public abstract class LocalizedActivity extends FragmentActivity {
    public String getString(String key) {
        return ResourceUtil.getString(key, this);
    }
}
