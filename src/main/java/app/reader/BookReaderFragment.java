/*
 * Shows a book stored as a zip in the app's assets inside a dialog. A drawer lists chapter titles,
 * and a WebView shows the chosen chapter. readBookText returns the text of the zip entry whose
 * name starts with a two-digit number. Entry 00 gives the titles, one per line, and title line n
 * maps to entry n. onViewCreated fills the list before showPage runs, because showPage checks the
 * list's count and uses the WebView. The chosen number is saved to the activity's preferences on
 * pause and read back on resume.
 */
package app.reader;

import android.widget.ArrayAdapter;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import app.dialog.BaseDialogFragment;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.ui.ViewClickListener;

import app.util.Logger;

public class BookReaderFragment extends BaseDialogFragment {
    /**
     * 1-based number of the entry shown; its list position is bookId - 1. It stays 1 until
     * showPage accepts another value.
     */
    public int bookId = 1;
    public DrawerLayout drawerLayout;
    public ListView chapterList;
    public WebView webView;
    /**
     * Asset path of the zip, taken from the "html_file" argument; it is set only when arguments
     * exist.
     */
    public String htmlFile;
    public static final int defaultMode = 0;

    /**
     * i is the entry number and str the asset path; the first entry whose name starts with the
     * prefix wins, so i = 3 looks for "03" and matches "03.html". On any failure (asset missing,
     * no matching entry, read error) the exception is logged, and the text appended so far is
     * returned, which is empty when nothing was read.
     */
    public static String readBookText(int i, Context context, String str) {
        StringBuilder sb = new StringBuilder();
        ZipInputStream zipInputStream = null;
        try {
            AssetManager assets = context.getResources().getAssets();
            zipInputStream = new ZipInputStream(assets.open(str, 2));
            ZipEntry nextEntry = zipInputStream.getNextEntry();
            // Entries are found by their two-digit book number prefix
            String format = String.format(Locale.US, "%02d", Integer.valueOf(i));
            while (nextEntry != null && !nextEntry.getName().startsWith(format)) {
                nextEntry = zipInputStream.getNextEntry();
            }
            if (nextEntry == null) {
                throw new FileNotFoundException("The requested book(" + format + ") was not found in " + str + ".");
            }
            // The size only presizes the buffer, capped at 2097152 chars; an unknown size (-1)
            // gives 0, and longer text still grows the builder.
            int min = Math.min(Math.max((int) nextEntry.getSize(), 0), 2097152);
            sb = new StringBuilder(min);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(zipInputStream, "UTF-8"));
            String readLine = null;
            // Reading ends when ready() returns false or readLine returns null. Every line gets
            // "\n" appended, so the result ends with a newline even when the entry does not.
            while (bufferedReader.ready() && (readLine = bufferedReader.readLine()) != null) {
                sb.append(readLine);
                sb.append("\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logDebug("d", e.getMessage());
        } finally {
            // Runs after an exception as well; a failure while closing is only printed.
            if (zipInputStream != null) {
                try {
                    zipInputStream.closeEntry();
                    zipInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Stores the current number so onResume can show the same entry again.
        SharedPreferences.Editor edit = requireActivity().getPreferences(0).edit();
        edit.putInt("book_id", this.bookId);
        edit.apply();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // onResume follows onViewCreated, so the list is already filled here; a saved number
        // outside 1..count is rejected by showPage.
        showPage(requireActivity().getPreferences(0).getInt("book_id", 1));
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        updateWindowSize();
        Bundle bundle2 = getArguments();
        if (bundle2 != null) {
            this.htmlFile = bundle2.getString("html_file");
        }
        this.chapterList = (ListView) view.findViewById(2131231059);
        this.drawerLayout = (DrawerLayout) view.findViewById(2131230956);
        this.webView = (WebView) view.findViewById(2131230844);
        WebSettings settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(2);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        // Hide the zoom buttons through the hidden field, else through the public setting
        try {
            Field declaredField = settings.getClass().getDeclaredField("mDisplayZoomControls");
            declaredField.setAccessible(true);
            declaredField.set(settings, false);
        } catch (Exception e) {
            this.webView.getSettings().setDisplayZoomControls(false);
        }
        // Mode-0 client: links tapped in a chapter are sent out as VIEW intents instead of loading
        // in this WebView.
        this.webView.setWebViewClient(new ReaderWebViewClient(this, this.webView));
        ((ImageButton) view.findViewById(2131231234)).setOnClickListener(new ViewClickListener(4, this));
        // getSelectedItemPosition gives -1 when nothing is selected, and the code then falls back
        // to bookId - 1, e.g. 0 for the default bookId of 1.
        int selectedItemPosition = this.chapterList.getSelectedItemPosition();
        if (selectedItemPosition == -1) {
            selectedItemPosition = this.bookId - 1;
        }
        ArrayAdapter<String> chapterListAdapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_single_choice);
        int i = 0;
        // Titles come from entry 00 and are numbered from 1, e.g. "1. Intro". split drops trailing
        // empty strings, but an empty result still gives one item, "1. ".
        for (String str : readBookText(0, getContext(), this.htmlFile).split("\n")) {
            i++;
            chapterListAdapter.add(i + ". " + str);
        }
        this.chapterList.setAdapter(chapterListAdapter);
        // A tap shows the entry for position + 1 and closes the drawer.
        this.chapterList.setOnItemClickListener(new ItemClickListener(0, this));
        this.chapterList.setSelection(selectedItemPosition);
        this.chapterList.setItemChecked(selectedItemPosition, true);
        this.drawerLayout.setDrawerLockMode(0);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireActivity(), 2131886398);
        dialog.setCanceledOnTouchOutside(true);
        // Key events go to DrawerKeyListener, which closes an open drawer before the dialog gets
        // the key.
        dialog.setOnKeyListener(new DrawerKeyListener(this));
        return dialog;
    }

    @Override
    public final float getWidthRatio() {
        return 0.95f;
    }

    @Override
    public final float getHeightRatio() {
        return 1.0f;
    }

    /**
     * Only 1..count is accepted; with 12 titles, 0 and 13 are logged and nothing changes. The
     * chapter text is wrapped in a page whose base URL is the asset root, so the relative js/ and
     * css/ paths load from assets. The page calls initializeHrefPopup on load.
     */
    public final void showPage(int bookId) {
        if (bookId > 0 && bookId <= this.chapterList.getCount()) {
            this.chapterList.setItemChecked(bookId - 1, true);
            this.bookId = bookId;
            this.webView.loadDataWithBaseURL("file:///android_asset/", "<html><head><style type='text/css'>body { overflow-x: hidden; }</style></head><script type='text/javascript' src='js/android.js'></script><link rel='stylesheet' href='css/android.css' type='text/css' /><script type=\"text/javascript\">window.onload = function(){ initializeHrefPopup(); }</script><body id='container'><div id='content' style='padding-left: 6px; padding-right: 6px;'>" + readBookText(bookId, getContext(), this.htmlFile) + "<br><div style='font-size: 1.1em; color: #333'><br></div></div></body></html>", "text/html", "UTF-8", null);
        } else {
            Logger.logWithLevel(6, this, "bookId is out of bounds:" + bookId);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Inflated without attaching to the parent; the dialog hosts the returned view.
        return layoutInflater.inflate(2131427391, viewGroup, false);
    }

}
