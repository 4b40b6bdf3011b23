/*
 * Dialog fragment that shows HTML in a WebView, taken either from an inline string or from a file
 * in the app's assets, as its arguments choose. onCreateView inflates the layout. onViewCreated
 * then sizes the window, hides the close button and loads the content. The window takes the full
 * height and keeps the inherited 0.9 width ratio.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.priretec.constitution.R;

import app.reader.ReaderWebViewClient;

public class HtmlDialogFragment extends BaseDialogFragment {
    /**
     * Replaced by the html_encoding value in onViewCreated, which also falls back to the current value.
     */
    public String encoding = "UTF-8";

    public WebView webView;

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // Repeats the base sizing, because this override replaces the base onViewCreated.
        updateWindowSize();

        View closeButton = view.findViewById(R.id.dialog_close);
        if (closeButton != null) {
            closeButton.setVisibility(View.GONE);
            closeButton.setOnClickListener(new NoOpClickListener());
        }

        webView = (WebView) view.findViewById(R.id.webView);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.setWebViewClient(new ReaderWebViewClient(1, this));

        // Arguments must be set. A missing html_encoding keeps the current encoding, which is
        // UTF-8 on first use.
        String htmlEncoding = getArguments().getString("html_encoding", this.encoding);
        this.encoding = htmlEncoding;
        String text = getArguments().getString("html_text", null);
        if(text != null) {
            webView.loadDataWithBaseURL(null, text, "text/html", htmlEncoding, null);
        }
        else {
            String file = getArguments().getString("html_file");
            webView.loadUrl("file:///android_asset/" + file);
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses a plain Dialog in the fullscreen style instead of FragmentDialog, and it can be
        // cancelled.
        Dialog dialog = new Dialog(requireContext(), R.style.CustomStyle_DialogFullscreen);
        dialog.setCancelable(true);
        return dialog;
    }

    /**
     * Forces full height only: a 1920-pixel-high screen gives 1920.
     */
    @Override
    public final float getHeightRatio() {
        return 1.0f;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.book_info_fragment, container, false);
        return inflate;
    }
}
