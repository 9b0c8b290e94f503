package de.ixlavan.sophia.fragment;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.ixlavan.sophia.app.AppConfig;

import java.lang.reflect.Method;
import java.util.Locale;

public class HTMLFragment extends Fragment
{
    public static final String HTML_URI = "HTMLFragment.htmlURI";
    public static final String HTML_TEXT = "HTMLFragment.htmlText";
    /**
     * The value must be the exact name of an HTMLLinkBehaviour constant; anything else falls back
     * to EXTERNAL.
     */
    public static final String HTML_LINK_BEHAVIOUR = "HTMLFragment.htmlLinkHandling";
    private static final String LOG_TAG = "HTMLFragment";

    private WebView webView;
    private LinkHandler linkHandler;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        this.webView = new WebView(this.getActivity());
        this.webView.setBackgroundColor(Color.TRANSPARENT);

        this.webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        this.webView.setScrollbarFadingEnabled(true);

        Bundle arguments = this.getArguments();
        String htmlLinkBehaviourValue = arguments != null ?
                arguments.getString(HTML_LINK_BEHAVIOUR) : null;
        // Arguments may be null here; getLinkBehaviour(null) then yields EXTERNAL.
        this.linkHandler = new LinkHandler(getLinkBehaviour(htmlLinkBehaviourValue));

        // The activity receives history changes only if it implements the listener interface;
        // otherwise they go unreported.
        if (getActivity() instanceof HistoryChangedListener)
        {
            this.linkHandler.setHistoryChangedListener((HistoryChangedListener) getActivity());
        }

        this.webView.setWebViewClient(this.linkHandler);
        WebSettings webSettings = this.webView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        // Together with clearCache in initFromArguments, content is loaded fresh rather than from
        // the WebView cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // setAllowUniversalAccessFromFileURLs exists from API 16 and is reached through
        // reflection. Passing false keeps scripts in file URLs from reading content of other
        // origins. If the call fails, the error is logged and the other settings still apply.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            try
            {
                Method android16WebViewMethod = webSettings.getClass().getMethod("setAllowUniversalAccessFromFileURLs", Boolean.TYPE);
                android16WebViewMethod.invoke(webSettings, false);
            }
            catch (Exception e)
            {
                Log.e(HTMLFragment.LOG_TAG, "Failed to configure access to local file URLs", e);
            }
        }

        // On recreation the saved pages and back history are restored, and the arguments are not
        // loaded again.
        if (savedInstanceState != null)
        {
            this.webView.restoreState(savedInstanceState);
        }
        else
        {
            this.initFromArguments();
        }
        return this.webView;
    }

    public void initFromArguments()
    {
        Bundle arguments = this.getArguments();

        // Nothing is loaded when neither HTML_TEXT nor HTML_URI is present.
        if ((arguments == null) ||
                !(arguments.containsKey(HTMLFragment.HTML_URI) || arguments.containsKey(HTMLFragment.HTML_TEXT)))
            return;

        this.webView.clearCache(true);

        // When both keys are given, the text wins over the URI.
        String htmlText = arguments.getString(HTMLFragment.HTML_TEXT);
        if (htmlText != null)
            this.webView.loadDataWithBaseURL(null, htmlText, "text/html", "utf-8", null);
        else
        {
            String uri = arguments.getString(HTMLFragment.HTML_URI);
            if (uri != null)
                this.webView.loadUrl(uri);
        }

        // The early return guarantees that getArguments is non-null here, so the link behaviour is
        // re-read from the same bundle.
        this.linkHandler.linkBehaviour = getLinkBehaviour(this.getArguments().getString(HTML_LINK_BEHAVIOUR));
    }

    /**
     * Needs the WebView created by onCreateView; a null text leaves the current page unchanged.
     */
    public void setHtmlText(String htmlText)
    {
        if (htmlText != null)
        {
            this.webView.loadDataWithBaseURL(null, htmlText, "text/html", "utf-8", null);
        }
    }

    public boolean navigateBack()
    {
        // Returns true when it stepped back inside the page history, so the caller treats the back
        // press as handled; false leaves it to the caller.
        final boolean shouldConsumeMessage = this.webView.canGoBack();
        if (shouldConsumeMessage)
        {
            this.webView.goBack();
        }

        return shouldConsumeMessage;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The history goes into the same bundle that onCreateView later hands to restoreState.
        this.webView.saveState(outState);
    }

    private static AppConfig.HTMLLinkBehaviour getLinkBehaviour(String htmlLinkBehaviourValue)
    {
        // valueOf throws IllegalArgumentException for an unknown name. That exception is caught
        // below, so a lowercase "internal" ends up as EXTERNAL.
        AppConfig.HTMLLinkBehaviour behaviour = AppConfig.HTMLLinkBehaviour.EXTERNAL;
        if (htmlLinkBehaviourValue != null)
        {
            try
            {
                behaviour = AppConfig.HTMLLinkBehaviour.valueOf(htmlLinkBehaviourValue);
            }
            catch (RuntimeException e)
            {
                // Ignore
            }
        }
        return behaviour;
    }

    public interface HistoryChangedListener
    {
        void onHistoryChanged(boolean canGoBack);
    }

    @SuppressLint("DefaultLocale")
    private static class LinkHandler extends WebViewClient
    {
        private static final String SCHEME_SOPHIA_ACTION = "sa://";
        private static final String SCHEME_HTTP = "http://";
        private static final String SCHEME_HTTPS = "https://";
        private static final String SCHEME_EXTERNAL_HTTP = "exthttp://";
        private static final String SCHEME_EXTERNAL_HTTPS = "exthttps://";

        /// Available Sophia Actions

        private static final String HISTORY_CHANGED = "historyChanged";

        /**
         * Not private, so the outer class can update it in initFromArguments.
         */
        protected AppConfig.HTMLLinkBehaviour linkBehaviour;
        private HistoryChangedListener historyChangedListener;
        /**
         * Last canGoBack value reported to the listener. It starts false, so the first report
         * comes only once going back becomes possible.
         */
        private boolean couldPreviouslyGoBack;

        public LinkHandler(AppConfig.HTMLLinkBehaviour linkBehaviour)
        {
            this.linkBehaviour = linkBehaviour;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Returning true stops the WebView from loading the URL itself. Only an ordinary link
            // under INTERNAL sets it to false.
            boolean shouldOverrideUrl = true;

            if (url.startsWith(SCHEME_SOPHIA_ACTION))
            {
                String action = url.replaceFirst(SCHEME_SOPHIA_ACTION, "");
                if (HISTORY_CHANGED.equals(action))
                {
                    this.onHistoryChanged(view);
                }
            }
            else if (url.startsWith(SCHEME_EXTERNAL_HTTP))
            {
                LinkHandler.openExternalUrl(view, url.replaceFirst(SCHEME_EXTERNAL_HTTP, SCHEME_HTTP));
            }
            else if (url.startsWith(SCHEME_EXTERNAL_HTTPS))
            {
                LinkHandler.openExternalUrl(view, url.replaceFirst(SCHEME_EXTERNAL_HTTPS, SCHEME_HTTPS));
            }
            else
            {
                switch (this.linkBehaviour)
                {
                    // Under OFF the link is consumed and nothing opens.
                    case OFF:
                        break;
                    case INTERNAL:
                        // Lower-casing is only used for the prefix test; the original url is what
                        // gets opened.
                        String lowerUrl = url.toLowerCase(Locale.US);

                        if (lowerUrl.startsWith("mailto:")
                                || lowerUrl.startsWith("tel:")
                                || lowerUrl.startsWith("geo:0,0?q="))
                        {
                            // Mail, phone and map links leave the app even in INTERNAL mode, since
                            // the WebView gets only URLs it can load itself.
                            LinkHandler.openExternalUrl(view, url);
                        }
                        else
                        {
                            // do not override
                            shouldOverrideUrl = false;
                        }
                        break;
                    // EXTERNAL, and any other value, sends the link to an outside app.
                    default:
                        LinkHandler.openExternalUrl(view, url);
                }
            }
            return shouldOverrideUrl;
        }

        private static void openExternalUrl(View currentView, String url)
        {
            try
            {
                // Starts an ACTION_VIEW intent from the WebView's own context.
                currentView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
            catch (ActivityNotFoundException e)
            {
                // No app on the device handles this kind of link, so the tap is dropped.
                Log.e(HTMLFragment.LOG_TAG, "No app opens " + url, e);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            this.onHistoryChanged(view);
        }

        private void onHistoryChanged(WebView view)
        {
            if (this.historyChangedListener != null)
            {
                boolean canGoBack = view.canGoBack();
                // The listener is told only on a change; for example, false turns to true after
                // the first link is followed.
                if (canGoBack != this.couldPreviouslyGoBack)
                {
                    this.historyChangedListener.onHistoryChanged(canGoBack);
                    this.couldPreviouslyGoBack = canGoBack;
                }
            }
        }

        public void setHistoryChangedListener(HistoryChangedListener historyChangedListener)
        {
            this.historyChangedListener = historyChangedListener;
        }
    }
}
