/*
 * A WebViewClient shared by three owners, chosen by mode, and each callback casts owner to the
 * matching type. Mode 0 is the BookReaderFragment, and it sends tapped links out as VIEW intents.
 * Mode 1 is an HtmlDialogFragment, and it routes links by scheme through openLink. Mode 2 is a
 * DocumentView: it lets the view handle a URL first, records the current URL and scale in it, and
 * reports finished loads.
 */
package app.reader;

import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.fragment.app.FragmentHostCallback;

import androidx.browser.customtabs.CustomTabsIntent;

import com.priretec.view.DocumentView;

import app.dialog.HtmlDialogFragment;

import app.util.Logger;

public final class ReaderWebViewClient extends WebViewClient {
    /**
     * Any value other than 0 or 1 is handled as mode 2 in the request-based
     * shouldOverrideUrlLoading, which casts owner to DocumentView.
     */
    public final int mode;
    public final Object owner;

    public ReaderWebViewClient(int i, Object obj) {
        super();
        this.mode = i;
        this.owner = obj;
    }

    /**
     * Always gives mode 0; the WebView argument is not kept.
     */
    public ReaderWebViewClient(BookReaderFragment fragment, WebView webView) {
        super();
        this.mode = 0;
        this.owner = fragment;
    }

    private final void ignoreLoad(WebView webView, String url) {
    }

    /**
     * handleUrlEvent returning true means the DocumentView consumed the URL. Otherwise a VIEW
     * intent is tried, and if starting it fails, for example when no activity can handle it, the
     * exception message is shown as a toast.
     */
    public void openExternal(Uri uri) {
        String url = uri.toString();
        DocumentView documentView = (DocumentView) this.owner;
        if (documentView.handleUrlEvent(url)) {
            return;
        }
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        intent.setFlags(268435456);
        try {
            documentView.getContext().startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(documentView.getContext(), e.getMessage(), 1).show();
        }
    }

    public void openLink(String link) {
        boolean isMailto;
        try {
            // startsWith throws only for a null link, and then the method returns without acting.
            isMailto = link.startsWith("mailto:");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        HtmlDialogFragment htmlDialogFragment = (HtmlDialogFragment) this.owner;
        try {
            if (isMailto) {
                // "mailto:" is 7 characters, so substring(7) passes just the address part.
                Logger.sendEmail(htmlDialogFragment.getContext(), link.substring(7));
            } else if (link.startsWith("file://")) {
                htmlDialogFragment.webView.loadUrl(link);
            } else {
                // Other links open in a custom tab
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setShowTitle(true);
                builder.setStartAnimations(htmlDialogFragment.requireContext(), 2130772013, 2130772015);
                builder.setExitAnimations(htmlDialogFragment.requireContext(), android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                builder.build().launchUrl(htmlDialogFragment.requireContext(), Uri.parse(link));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageFinished(WebView webView, String str) {
        switch (this.mode) {
            // Mode 0 does nothing here, not even calling super.
            case 0:
                break;
            case 2:
                ((DocumentView) this.owner).onMainDocumentLoaded(str);
                break;
            default:
                super.onPageFinished(webView, str);
                return;
        }
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        switch (this.mode) {
            case 2:
                DocumentView documentView = (DocumentView) this.owner;
                // Records the URL as soon as loading starts, before the page finishes.
                documentView.currentUrl = url;
                super.onPageStarted(webView, url, bitmap);
                return;
            default:
                super.onPageStarted(webView, url, bitmap);
                return;
        }
    }

    @Override
    public void onScaleChanged(WebView webView, float oldScale, float newScale) {
        int i = this.mode;
        super.onScaleChanged(webView, oldScale, newScale);
        switch (i) {
            case 2:
                ((DocumentView) this.owner).scale = newScale;
                return;
            default:
                return;
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String str) {
        switch (this.mode) {
            case 1:
                openLink(str);
                return true;
            case 2:
                openExternal(Uri.parse(str));
                return true;
            default:
                return super.shouldOverrideUrlLoading(webView, str);
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        // Mode 0 consumes every request, even when starting the activity fails, so the WebView
        // never leaves the chapter page.
        switch (this.mode) {
            case 0:
                Uri uri = Uri.parse(webResourceRequest.getUrl().toString());
                BookReaderFragment bookReaderFragment = (BookReaderFragment) this.owner;
                try {
                    Intent intent = new Intent("android.intent.action.VIEW", uri);
                    intent.setFlags(268435456);
                    bookReaderFragment.startActivity(intent);
                    // Logged only after startActivity returns without throwing.
                    Logger.logInfo(bookReaderFragment, "OK");
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return true;
                }
            case 1:
                openLink(webResourceRequest.getUrl().toString());
                return true;
            default:
                openExternal(webResourceRequest.getUrl());
                return true;
        }
    }
}
