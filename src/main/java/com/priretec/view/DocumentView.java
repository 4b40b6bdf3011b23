/*
 * Wraps a NestedWebView that shows a book page and drives it from Java by loading javascript: URLs
 * that call page functions such as setMainDocument, setFont, setColors and setRubySettings.
 * setHtml builds the page, and onMainDocumentLoaded and handleUrlEvent take the loaded page URL
 * and clicked URLs. The page can also call alert through the interface registered as "android".
 * setContentsHtml throws until onMainDocumentLoaded has set mainDocumentLoaded.
 * onMainDocumentLoaded reapplies the reader's saved font, spacing, ruby and night-mode settings to
 * both page views. Zoom runs either through the WebView's own pinch zoom or through a
 * ScaleGestureDetector, chosen by setPinchToZoom.
 */
package com.priretec.view;

import ui.ReaderController;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import touch.ViewTouchListener;

import com.priretec.book.BookSpeechReader;
import com.priretec.book.ColorModel;
import com.priretec.book.ColorSelectionListener;
import com.priretec.book.ColorTheme;
import com.priretec.constitution.MainActivity;

import ui.UiRunnable;

import runnables.SelectVerseRunnable;

import java.lang.reflect.Field;

import app.reader2.ReaderFragment;
import app.util.Logger;
import app.util.TextUtil;
import views.DocumentViewListener;
import app.listener.NestedWebView;
import app.listener.ViewState;
import app.listener.ZoomListener;
import app.reader.ReaderWebViewClient;

public class DocumentView extends RelativeLayout {
   /**
    * Holds the sentence count and the selected index, and in its view field the listener returned
    * by getDocumentEventListener; destroyWebView sets it to null.
    */
   public BookSpeechReader manager;
   /**
    * Start of the current 500 ms click window used by handleUrlEvent; clicks that fall inside the
    * window do not move it.
    */
   public long lastClickTime;
   public String lastClickUrl;

   /**
    * Zoom percent shared by every DocumentView. Each constructor overwrites it, and
    * setZoomControls and setPinchToZoom reset the WebView to it.
    */
   public static int initialScale = 100;

   public ScaleGestureDetector scaleGestureDetector;

   public String currentUrl;

   public boolean mainDocumentLoaded;
   public boolean pinchToZoomEnabled;

   public float scale = 1.0F;

   /**
    * 0 selects the WebView's built-in pinch zoom; any other value selects the ScaleGestureDetector
    * path in setPinchToZoom.
    */
   public int pinchToZoomType;

   public String baseUrl = "file:///android_asset/";

   public NestedWebView webView;

   @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
   public DocumentView(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.manager = new BookSpeechReader();
      this.mainDocumentLoaded = false;
      this.pinchToZoomEnabled = false;
      this.pinchToZoomType = 0;
      this.lastClickUrl = "";
      // In the layout editor preview no WebView is created, so webView stays null there.
      if (this.isInEditMode()) {
         return;
      }

      try {
         // If creating the WebView with this context throws, it is retried with the application
         // context.
         this.webView = new NestedWebView(context);
      } catch (Exception e) {
         this.webView = new NestedWebView(context.getApplicationContext());
      }

      this.addView(this.webView);
      this.webView.setWebViewClient(new ReaderWebViewClient(2, this));
      ViewGroup.LayoutParams layoutParams = this.webView.getLayoutParams();
      // MATCH_PARENT, so the page fills this layout.
      layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
      layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
      this.webView.setLayoutParams(layoutParams);
      // Color 0 is fully transparent, so this layout's background shows through the page.
      this.webView.setBackgroundColor(0);
      setupWebViewSettings(this.webView);
      // Exposes this object to page scripts as window.android; of its methods, only those marked
      // @JavascriptInterface, here alert, can be called.
      this.webView.addJavascriptInterface(this, "android");
      this.pinchToZoomEnabled = false;
      // Records the WebView's starting scale as a percent, e.g. a scale of 1.0 stores 100.
      initialScale = this.getScale();
   }

   @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
   public static void setupWebViewSettings(WebView view) {
      WebSettings settings = view.getSettings();
      settings.setJavaScriptEnabled(true);
      // Mode 2 is WebSettings.LOAD_NO_CACHE, so the WebView cache is not used for loads.
      settings.setCacheMode(2);
      // Style 0 is View.SCROLLBARS_INSIDE_OVERLAY.
      view.setScrollBarStyle(0);
   }

   /**
    * Turns the WebView's own zoom on or off. When it is on, the on-screen zoom buttons are hidden,
    * so only gestures zoom.
    */
   public static void setZoomControls(boolean enabled, WebView view) {
      WebSettings settings = view.getSettings();
      settings.setBuiltInZoomControls(enabled);
      settings.setSupportZoom(enabled);

      try {
         // The hidden field is set through reflection first. If that lookup or assignment throws,
         // the public setter is used instead and the layout algorithm is left as it was.
         Field zoomControlsField = settings.getClass().getDeclaredField("mDisplayZoomControls");
         zoomControlsField.setAccessible(true);
         zoomControlsField.set(settings, !enabled);
         settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
      } catch (Exception e) {
         settings.setDisplayZoomControls(!enabled);
      }

      // When zoom is turned off, the custom zoom path's touch listener is removed. Overview mode
      // is switched on only around setInitialScale so that the page returns to initialScale.
      if (!enabled) {
         view.setOnTouchListener(null);
         settings.setLoadWithOverviewMode(true);
         view.setInitialScale(initialScale);
         settings.setLoadWithOverviewMode(false);
      }

   }

   public String getCurrentUrl() {
      return this.currentUrl;
   }

   public final void destroyWebView() {
      // A second call finds webView already null and only logs.
      if (this.webView == null) {
         Logger.error("DocumentView", "destroyed twice!");
      } else {
         // Teardown order: JavaScript and loading stop first, then the cache, history, clients and
         // touch listener are dropped, and the WebView leaves this layout before destroy().
         WebSettings settings = this.webView.getSettings();
         settings.setJavaScriptEnabled(false);
         this.webView.stopLoading();
         this.webView.clearCache(true);
         this.webView.clearHistory();
         this.webView.setWebChromeClient(null);
         this.webView.setWebViewClient(null);
         this.webView.setOnTouchListener(null);
         this.webView.removeAllViews();
         this.removeView(this.webView);
         this.webView.destroy();
         // After this, webView and manager are null, so the set* methods, handleUrlEvent and the
         // other methods that use them must not be called.
         this.webView = null;
         this.manager = null;
      }
   }

   /**
    * When a listener is set and its book fragment is attached, this reopens the book and pushes
    * the stored display settings to both page views.
    */
   public final void onMainDocumentLoaded(String url) {
      this.currentUrl = url;
      this.mainDocumentLoaded = true;
      if (this.getDocumentEventListener() != null) {
         ReaderController listener = (ReaderController) this.getDocumentEventListener();
         ReaderFragment bookFragment = (ReaderFragment) listener.bookFragment;
         if (bookFragment.getActivity() != null) {
            MainActivity activity = (MainActivity) bookFragment.getActivity();
            // The book file name comes from the activity's private preferences under the key
            // "constitution.zip", with that same name as the default.
            activity.openBook(activity.getPreferences(0).getString("constitution.zip", "constitution.zip"));
            bookFragment.container.setVisibility(View.VISIBLE);
            bookFragment.setNightMode(bookFragment.nightMode);
            ViewState viewState = bookFragment.displaySettings;
            bookFragment.displaySettings = viewState;
            // ViewState fields carry the display settings: title is the font family, startPosition
            // the font size, endPosition the line spacing, currentPosition the ruby size and
            // visible whether ruby is on.
            String fontFamily = viewState.title;
            int fontSize = viewState.startPosition;
            // A stored size of 0 or less becomes 16, so setFont sends both family and size unless
            // the family is empty.
            bookFragment.setFont(fontSize <= 0 ? 16 : fontSize, fontFamily);
            int lineSpacing = viewState.endPosition;
            bookFragment.displaySettings.endPosition = lineSpacing;
            bookFragment.pageView.setLineSpacing(lineSpacing);
            bookFragment.secondaryPageView.setLineSpacing(lineSpacing);
            DocumentView primaryView = bookFragment.pageView;
            boolean primaryRuby = viewState.visible;
            primaryView.setRuby(viewState.currentPosition, primaryRuby);
            DocumentView secondaryView = bookFragment.secondaryPageView;
            boolean secondaryRuby = viewState.visible;
            secondaryView.setRuby(viewState.currentPosition, secondaryRuby);
            bookFragment.refreshChapter();
            ReaderFragment readerFragment = (ReaderFragment) listener.readerFragment;
            if (readerFragment.getActivity() != null) {
               Intent intent = readerFragment.requireActivity().getIntent();
               if (intent != null) {
                  // verseIndex is -1 when the intent has no such extra. The reader's view is
                  // hidden before the runnable is posted with it.
                  int verseIndex = intent.getIntExtra("verseIndex", -1);
                  View rootView = readerFragment.getView();
                  if (rootView != null) {
                     rootView.setVisibility(View.INVISIBLE);
                  }
                  // jump to the requested verse once the view is laid out
                  Handler handler = new Handler();
                  handler.post(new SelectVerseRunnable(listener, verseIndex, handler, 1));
               }
            }
         }
      }
   }

   public final boolean handleUrlEvent(String url) {
      long now = System.currentTimeMillis();
      // clicks within 500 ms count as one click
      if (now - this.lastClickTime < 500L) {
         Logger.log(6, this, "oneClickEvent: Detected ");
         if (this.lastClickUrl.equals(url)) {
            return true;
         }
         if (url.startsWith("select://")) {
            return true;
         }
      } else {
         // A new window starts only with a click outside the current one. For clicks at 0, 300 and
         // 700 ms, the 300 ms click is inside the window from 0, and the 700 ms click starts a new
         // window.
         this.lastClickTime = now;
      }

      this.lastClickUrl = url;
      if (this.getDocumentEventListener() != null) {
         ReaderFragment readerState = (ReaderFragment) ((ReaderController) this.getDocumentEventListener()).readerFragment;
      }

      if (url.startsWith("select://")) {
         // The text after the prefix must be a decimal int. Anything else throws
         // NumberFormatException, which shows a toast, and the URL is still consumed.
         String index = url.replaceAll("select://", "");
         try {
            int parsed = Integer.parseInt(index);
            BookSpeechReader manager = this.manager;
            // Only the low 16 bits are kept, e.g. 65541 becomes 5 and -1 becomes 65535. The result
            // is therefore never negative, and only the sentence-count check can reject it.
            int selected = parsed & 0xffff;
            if (selected >= 0 && selected < manager.getSentenceCount()) {
               // The new index is stored in manager, and the reader fragment is told through
               // onPageChanged.
               manager.currentIndex = selected;
               ColorSelectionListener listener = manager.view;
               if (listener != null) {
                  ((ReaderFragment) ((ReaderController) listener).readerFragment).onPageChanged(selected);
               }
            }
         } catch (Exception e) {
            Toast.makeText(this.getContext(), "Couldn't select:" + index, Toast.LENGTH_LONG).show();
         }
         return true;
      }

      if (url.startsWith("bookmark://")) {
         if (this.getDocumentEventListener() != null) {
            // The number is parsed only when a listener is set; a non-numeric value throws
            // NumberFormatException out of this method.
            Integer.parseInt(url.replaceAll("bookmark://", ""));
         }
         return true;
      }

      if (url.startsWith("markasread://")) {
         return true;
      }

      return false;
   }

   private ColorSelectionListener getDocumentEventListener() {
      return this.manager.view;
   }

   public BookSpeechReader getManager() {
      return this.manager;
   }

   public int getPinchToZoomType() {
      return this.pinchToZoomType;
   }

   public int getScale() {
      // Current scale as a truncated percent, e.g. 1.257 gives 125.
      return (int)(this.getScaleFloat() * 100.0F);
   }

   public float getScaleFloat() {
      return this.webView.getScale();
   }

   public WebView getWebView() {
      return this.webView;
   }

   @JavascriptInterface
   public void alert(final String message) {
      // Page scripts call this as android.alert(message); the message is shown as a long toast.
      Toast.makeText(this.getContext(), message, Toast.LENGTH_LONG).show();
   }

   public void setBaseUrl(String baseUrl) {
      this.baseUrl = baseUrl;
   }

   public void setColorSettings(ColorTheme theme) {
      WebView view = this.webView;
      // The first three color models go to the page's setColors as hex strings, so the theme must
      // hold at least three models.
      StringBuilder script = new StringBuilder("javascript:setColors('");
      script.append(TextUtil.toHexColor(theme.getColorModel(0).getColor()));
      script.append("','");
      script.append(TextUtil.toHexColor(theme.getColorModel(1).getColor()));
      script.append("','");
      script.append(TextUtil.toHexColor(theme.getColorModel(2).getColor()));
      script.append("');");
      view.loadUrl(script.toString());
      ColorModel model;

      // Each model with a non-empty CSS class name also gets its color through setClassTextColor.
      for(int index = 0; index < theme.getColorModelCount(); ++index) {
         model = theme.getColorModel(index);
         String name = model.getCssClassName();
         int color = model.getColor();
         if (name != null && !name.isEmpty()) {
            StringBuilder classScript = new StringBuilder("javascript:setClassTextColor('");
            classScript.append(name);
            classScript.append("', '");
            classScript.append(TextUtil.toHexColor(color));
            classScript.append("');");
            this.webView.loadUrl(classScript.toString());
         }
      }

   }

   public void setContentsHtml(String html) {
      // The HTML is placed, as is, inside a double-quoted script string.
      if (this.mainDocumentLoaded) {
         // very large documents are pushed to the page in parts
         if (html.length() > 420362) {
            // Above 420362 characters, only the first 320000 are sent now through
            // pushMainDocument(..., false), and a UiRunnable holding the whole string is posted 1
            // ms later. For a 500000-character document, characters 0 to 319999 go out here.
            // getHandler() is null while the view is not attached to a window.
            Handler handler = this.getHandler();
            StringBuilder script = new StringBuilder("javascript:pushMainDocument(\"");
            script.append(html.substring(0, 320000));
            script.append("\", false);");
            this.webView.loadUrl(script.toString());
            handler.postDelayed(new UiRunnable(this, 4, html), 1L);
         } else {
            WebView view = this.webView;
            StringBuilder script = new StringBuilder("javascript:setMainDocument(\"");
            script.append(html);
            script.append("\");");
            view.loadUrl(script.toString());
         }

      } else {
         throw new IllegalStateException("Trying to set the content's HTML before the main HTML is loaded");
      }
   }

   public void setDocumentEventListener(ColorSelectionListener listener) {
      this.getManager().view = listener;
   }

   public void setDocumentViewListener(DocumentViewListener listener) {
   }

   public void setFontFamily(String fontFamily) {
      WebView view = this.webView;
      StringBuilder script = new StringBuilder("javascript:setFontFamily('");
      script.append(fontFamily);
      script.append("');");
      view.loadUrl(script.toString());
   }

   public void setFontSize(int fontSize) {
      WebView view = this.webView;
      StringBuilder script = new StringBuilder("javascript:setFontSize(");
      script.append(fontSize);
      script.append(");");
      view.loadUrl(script.toString());
   }

   public final void setFont(int fontSize, String fontFamily) {
      StringBuilder script;
      WebView view;
      // A fontSize of 0 or less sends only the family, and an empty family sends only the size.
      // Otherwise one setFont call carries both, e.g. (18, "serif") sends setFont('serif', 18).
      if (fontSize <= 0) {
         this.setFontFamily(fontFamily);
      } else if (fontFamily.isEmpty()) {
         this.setFontSize(fontSize);
      } else {
         view = this.webView;
         script = new StringBuilder("javascript:setFont('");
         script.append(fontFamily);
         script.append("', ");
         script.append(fontSize);
         script.append(");");
         fontFamily = script.toString();
         view.loadUrl(fontFamily);
      }

   }

   public void setHtml(String html) {
      StringBuilder page = new StringBuilder("<html><head><script type='text/javascript' language='JavaScript' src='document.js'></script><script type='text/javascript' src='js/android.js'></script><link rel='stylesheet' type='text/css' href='style.css'><style type='text/css'>body { overflow-x: hidden; }</style></head><body id='container'><div id='main_document'>");
      page.append(html);
      page.append("</div></body></html>");
      html = page.toString();
      this.webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
   }

   public void setLineSpacing(int lineSpacing) {
      WebView view = this.webView;
      StringBuilder script = new StringBuilder("javascript:setLineSpacing(");
      script.append(lineSpacing);
      script.append(");");
      view.loadUrl(script.toString());
   }

   @Override
   public void setNestedScrollingEnabled(boolean enabled) {
      this.webView.setNestedScrollingEnabled(enabled);
   }

   public void setNightModeEnabled(boolean enabled) {
      WebView view = this.webView;
      StringBuilder script = new StringBuilder("javascript:setNightModeEnabled(");
      script.append(enabled);
      script.append(");");
      view.loadUrl(script.toString());
   }

   public final void setPinchToZoom(int type, boolean enabled) {
      boolean wasEnabled = this.pinchToZoomEnabled;
      // Does nothing unless the enabled flag or the type differs from the current one.
      if (enabled != wasEnabled || this.pinchToZoomType != type) {
         if (enabled) {
            // Type 0 uses the WebView's own pinch zoom, so the custom detector and touch listener
            // are dropped.
            if (type == 0) {
               if (wasEnabled) {
                  // go back to the scale the view started with
                  this.getWebView().getSettings().setLoadWithOverviewMode(true);
                  this.getWebView().setInitialScale(initialScale);
                  this.getWebView().getSettings().setLoadWithOverviewMode(false);
               }

               this.scaleGestureDetector = null;
               this.getWebView().setOnTouchListener(null);
               setZoomControls(true, this.getWebView());
            } else {
               // Any other type turns built-in zoom off and sends touches through
               // ViewTouchListener to a ScaleGestureDetector that reports to ZoomListener.
               setZoomControls(false, this.getWebView());
               this.scaleGestureDetector = new ScaleGestureDetector(this.getContext(), new ZoomListener(this));
               this.getWebView().setLongClickable(true);
               this.getWebView().setOnTouchListener(new ViewTouchListener(1, this));
            }
         } else {
            // Through setZoomControls, disabling also removes the touch listener and resets the
            // scale to initialScale.
            this.scaleGestureDetector = null;
            setZoomControls(false, this.getWebView());
         }

         this.pinchToZoomEnabled = enabled;
         this.pinchToZoomType = type;
      }

   }

   public final void setRuby(int rubySize, boolean enabled) {
      WebView view = this.webView;
      // enabled is sent first and rubySize second to the page's setRubySettings.
      StringBuilder script = new StringBuilder("javascript:setRubySettings(");
      script.append(enabled);
      script.append(",");
      script.append(rubySize);
      script.append(");");
      view.loadUrl(script.toString());
   }

   public void setScale(int scale) {
      // Ignored while pinch zoom is off. The value is a percent passed to setInitialScale.
      if (this.pinchToZoomEnabled) {
         this.webView.setInitialScale(scale);
      }
   }

   public void setUserAgent(String userAgent) {
      // Java's HTTP connection classes read http.agent for the whole process, so this also changes
      // the agent outside the WebView.
      System.setProperty("http.agent", userAgent);
      this.webView.getSettings().setUserAgentString(userAgent);
   }

   /**
    * Applies the same ViewState mapping as onMainDocumentLoaded, to this view only, with a font
    * size of 0 or less replaced by 16.
    */
   public void setVisualProperty(ViewState viewState) {
      String fontFamily = viewState.title;
      int fontSize = viewState.startPosition;
      this.setFont(fontSize <= 0 ? 16 : fontSize, fontFamily);
      this.setLineSpacing(viewState.endPosition);
      boolean rubyEnabled = viewState.visible;
      this.setRuby(viewState.currentPosition, rubyEnabled);
   }

   public void setWebChromeClient(WebChromeClient client) {
      this.webView.setWebChromeClient(client);
   }
}
