/*
 * Shows a block of HTML text in a WebView as the display of a media widget. The caller stores a
 * Config through configure; createDisplay then loads its htmlText into a new WebView and wraps
 * that view in a DefaultInputOverride, which getInputOverride hands out. configure has to come
 * first, since createDisplay reads config.htmlText and a null config throws there.
 */
package de.ixlavan.sophia.view.media;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import de.ixlavan.sophia.widget.DefaultInputOverride;
import de.ixlavan.sophia.widget.MediaWidget;
import de.ixlavan.sophia.widget.PlayerOverlay;

public class TranscriptionView extends MediaWidget {
    private Config config;
    private PlayerOverlay.InputOverride inputOverride;

    public TranscriptionView(Context context) {
        super(context);
    }

    public void configure(Config config) {
        this.config = config;
    }

    @Override
    protected View createDisplay() {
        WebView webView = new WebView(getContext());
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(true);
        webView.loadDataWithBaseURL(null, config.htmlText, "text/html", "utf-8", null);
        inputOverride = new DefaultInputOverride(webView);
        return webView;
    }

    @Override
    protected PlayerOverlay.InputOverride getInputOverride() {
        // Null until createDisplay has run.
        return inputOverride;
    }

    public static class Config {
        public final String htmlText;

        public Config(String htmlText) {
            this.htmlText = htmlText;
        }
    }

}
