/*
 * Starts MainActivity through AppDriver and prints the toolbar, the menu titles, the reader's
 * title and chapter count, and the text of each verse sent to the page. It then draws the whole
 * window into target/screen.png. PageRecorder is registered as the WebView shadow and keeps the
 * document passed in each setMainDocument script. start() parses that document for the printout,
 * and draw() renders it over each page view's place on the bitmap, because the shadow WebView
 * paints nothing.
 */
package com.priretec.constitution;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Html;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;

import com.priretec.view.DocumentView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start: launches MainActivity as a device would (AppDriver), prints what the screen
 * holds and writes target/screen.png. Not named like a test, so `mvn test` skips it; run it with
 * `mvn -B -o test -Dtest=Launcher`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = Launcher.PageRecorder.class)
public class Launcher {

    /**
     * The device's page view: Robolectric's WebView keeps only the last URL and draws nothing; this
     * one also keeps the document the page script received, so the launcher can print and draw it.
     */
    @Implements(WebView.class)
    public static class PageRecorder extends ShadowWebView {
        /**
         * Stays empty until a setMainDocument script is loaded, then holds the document from the
         * most recent one.
         */
        String document = "";

        @Override
        @Implementation
        protected void loadUrl(String url) {
            // The parent shadow still records the URL, so getLastLoadedUrl keeps working for the
            // other tests.
            super.loadUrl(url);
            String call = "javascript:setMainDocument(\"";
            if (url.startsWith(call)) {
                // Keeps what lies between the prefix and the last three characters, which close
                // the call. The \' and \" escapes are then undone. For example,
                // javascript:setMainDocument("<b id=\'1\'>x</b>"); yields <b id='1'>x</b>.
                document = url.substring(call.length(), url.length() - 3).replace("\\'", "'").replace("\\\"", "\"");
            }
        }

        static String documentOf(DocumentView view) {
            // Shadow.extract returns a PageRecorder because the class's @Config installs it as the
            // shadow for WebView.
            return ((PageRecorder) Shadow.extract(view.webView)).document;
        }

        /** Draws the page's text where the page view stands, as a device's WebView would. */
        static void draw(DocumentView view, Canvas canvas) {
            // Window coordinates are used because the canvas holds the whole decor view.
            int[] at = new int[2];
            view.getLocationInWindow(at);
            TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(16 * view.getResources().getDisplayMetrics().scaledDensity);
            // The padding is a thirtieth of the view's width. At w360dp and xhdpi that is 720 px,
            // so the pad is 24 px on each side.
            int pad = view.getWidth() / 30;
            // Two line breaks go between one verse span and the next, so each verse after the
            // first starts its own paragraph in the rendered text.
            CharSequence text = Html.fromHtml(documentOf(view).replace("</span><span class='verse_text'", "</span><br><br><span class='verse_text'"), 0);
            StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, view.getWidth() - 2 * pad).build();
            canvas.save();
            // The clip keeps text that runs past the view's bottom from painting over the rest of
            // the screen.
            canvas.clipRect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
            canvas.translate(at[0] + pad, at[1] + pad);
            layout.draw(canvas);
            canvas.restore();
        }
    }

    @Test
    public void start() throws Exception {
        AppDriver app = new AppDriver();
        MyBookReaderFragment reader = app.reader();
        System.out.println("Toolbar: " + app.activity.toolbar.getTitle() + " / " + app.activity.toolbar.getSubtitle());
        System.out.println("Toolbar items: " + menuTitles(app.activity.toolbar.getMenu()));
        System.out.println("Reader title: " + reader.splitPane.getTitle()
                + "  " + reader.splitPane.subTitleView.getText());
        System.out.println("Chapters: " + reader.currentBook.chapterCount());
        String page = PageRecorder.documentOf(reader.pageView);
        System.out.println("Verses sent to the page:");
        // Splitting on the verse span's opening puts each verse in its own piece. Only the pieces
        // that begin with id= are verses; anything before the first span is skipped.
        for (String verse : page.split("<span class='verse_text' ")) {
            if (verse.startsWith("id=")) {
                // Drops the rest of the opening tag up to the first '>', turns every inner tag
                // into a space, collapses runs of whitespace and trims.
                System.out.println("  " + verse.substring(verse.indexOf('>') + 1).replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
            }
        }

        View decor = app.activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The decor view draws the toolbar and the other widgets. The two page views are painted
        // over it afterwards, since their WebViews draw nothing.
        decor.draw(canvas);
        PageRecorder.draw(reader.pageView, canvas);
        PageRecorder.draw(reader.secondaryPageView, canvas);
        // The relative path resolves against the working directory the tests run in.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath() + " (" + decor.getWidth() + "x" + decor.getHeight() + ")");
    }

    private static String menuTitles(Menu menu) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            // Joins the titles with ", ", with no separator before the first one.
            titles.append(i == 0 ? "" : ", ").append(menu.getItem(i).getTitle());
        }
        return titles.toString();
    }
}
