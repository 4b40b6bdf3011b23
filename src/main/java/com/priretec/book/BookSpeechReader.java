/*
 * Prepares book text for reading and controls how it is played. The static helpers clean raw text,
 * resolve ruby markup into readings, and turn text into HTML. An instance drives three outputs: a
 * text-to-speech manager, an AudioPlayer that plays a range of timed sentences from its cues, and
 * a TimerPlayer that paces sentences with no audio. setSpeed sets the speed of all three. The
 * attached reader view gets page changes and the play/pause icon. release() tears down the player,
 * the speech engine and the timer, and leaves the player null.
 */
package com.priretec.book;

import android.graphics.Point;
import android.media.MediaPlayer;
import android.util.SparseArray;
import android.widget.Toast;

import com.priretec.constitution.R;

import host.HostActivity;
import player.AudioPlayer;
import player.PlaybackThread;
import player.TimerPlayer;
import app.reader2.BookPlayerBase;
import ruby.KanjiTables;
import app.tts.AbstractTextToSpeech;
import app.tts.TextToSpeechManager;
import ui.ReaderController;
import app.util.Logger;
import app.util.TextUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

public final class BookSpeechReader {
    /**
     * Strips leading whitespace, collapses runs of full stops and folds a tab that
     * follows a line break into a space (other tabs are dropped).
     */
    public static String cleanText(String text) {
        int i;
        StringBuilder builder = new StringBuilder(text.length());
        // touches TextUtil so that it is initialised
        HashMap table = TextUtil.cache;
        // Advances i past leading whitespace, so a text that is all whitespace yields "".
        for (i = 0; i < text.length() && Character.isWhitespace(text.charAt(i)); ++i) ;
        for (; i < text.length(); ++i) {
            char ch = text.charAt(i);
            // A run of '.', '、' or '。' collapses to its first character. For "a..b" the inner loop
            // moves i to 2, then '.' is appended once and 'b' follows, giving "a.b".
            if (ch == '.' || ch == '\u3001' || ch == '\u3002') {
                for (int j = i + 1; j < text.length(); ++j) {
                    char next = text.charAt(j);
                    if (next != '.' && next != '\u3001' && next != '\u3002') break;
                    ++i;
                }
                // A run that reaches the last index ends the text, so it is dropped and scanning
                // stops: for "ab.." i ends at 3, which is at least length - 1, so the result is
                // "ab".
                if (i >= text.length() - 1) break;
            }
            if (ch == '\t') {
                // A tab that does not follow a '\n' (code 10) is dropped. One that does replaces
                // that line break with a single space, so "x\n\ty" becomes "x y".
                if (builder.length() == 0 || builder.charAt(builder.length() - 1) != 10) continue;
                builder.deleteCharAt(builder.length() - 1);
                ch = ' ';
            }
            builder.append(ch);
        }
        return builder.toString();
    }


    /**
     * Builds the reading text: maps characters through {@code map}, skips bracketed
     * notes and some tags, and replaces ruby groups (｜base《reading》) by their reading.
     */
    public static String applyRubyMarkup(String text, Locale locale, boolean kanaToHiragana, SparseArray map) {
        StringBuilder builder = new StringBuilder(text.length());
        // Without a caller map, a fresh map with one entry mapping that code to '\0' is used. A
        // '\0' result drops the character at the check below.
        if (null == map) {
            map = new SparseArray();
            map.put(43, Character.valueOf('\0'));
        }
        boolean japaneseLocale = TextUtil.isSameLocale(locale, Locale.JAPANESE);
        // These entries are written into whatever map is in use, including one passed in by the
        // caller, which keeps them after the call returns.
        if (japaneseLocale) {
            map.put(13033, Character.valueOf('\u30cf'));
            map.put(13051, Character.valueOf('\u308f'));
            map.put(13011, Character.valueOf('\u3048'));
        }
        for (int i = 0; i < text.length() && i != -1; ++i) {
            char c = text.charAt(i);
            // Every character goes through the map first, with itself as the default, so the tag
            // and ruby checks below see mapped characters.
            c = ((Character) map.get(c, Character.valueOf(c))).charValue();
            if (c == '\0') {
                continue;
            }
            if (japaneseLocale) {
                // In Japanese text an ideographic space at index 0 is dropped, and an ASCII space
                // past index 3 becomes '、'.
                if (i == 0 && c == '\u3000') {
                    continue;
                }
                if (c == ' ' && i > 3) {
                    c = '\u3001';
                }
            } else if (c == '\u2015') {
                c = ' ';
            }
            // A bracketed note is skipped whole: i moves to its ']' and the loop's ++i steps past
            // it. A missing ']' logs and stops the build, so the rest of the text is lost.
            if (c == '[') {
                i = text.indexOf(']', i);
                if (i < 0) {
                    Logger.print("b", "a tag in the text is not closed.");
                    break;
                }
            } else if (c == '<') {
                String closeTag;
                if (text.startsWith("<h", i)) {
                    closeTag = "</h";
                    i = text.indexOf(closeTag, i);
                } else if (text.startsWith("<div class='note'", i)) {
                    closeTag = "</div>";
                    i = text.indexOf(closeTag, i);
                } else if (text.startsWith("<figure", i)) {
                    closeTag = "</figure>";
                    i = text.indexOf(closeTag, i);
                } else if (text.startsWith("<del>", i)) {
                    closeTag = "</del>";
                    i = text.indexOf(closeTag, i);
                }
                if (i != -1) {
                    i = text.indexOf(">", i);
                }
                if (i < 0) {
                    Logger.print("b", "a tag in the text is not closed.");
                    break;
                }
            } else if (c == '\uff5c') {
                // A ruby group is '｜base《reading》', and the base runs from after '｜' up to '《'. An
                // empty base, or a missing '《' or '》', stops the build.
                int replaced = i + 1;
                int start = text.indexOf('\u300a', replaced);
                if (start == -1 || start == replaced) {
                    Logger.print("b", "the start rt char in the text is not found.");
                    break;
                }
                int end = text.indexOf("\u300b", start);
                if (end == -1) {
                    Logger.print("b", "the end rt char in the text is not found.");
                    break;
                }
                String base = text.substring(replaced, start);
                String armed;
                // Example: "｜漢字《かんじ》" turns か, ん and じ into カ, ン and ジ, giving "カンジ".
                if (kanaToHiragana) {
                    // converts the hiragana reading to katakana, adjusting some kana spellings
                    String reading = text.substring(start + 1, end);
                    StringBuilder kana = new StringBuilder(reading);
                    int charCount = 0;
                    for (int k = 0; k < kana.length(); ++k) {
                        char ch = kana.charAt(k);
                        // Only characters above a space are counted. Spaces and tabs are removed,
                        // and k steps back so the shifted character is not skipped. Other control
                        // characters stay but are not counted.
                        if (ch > 32) {
                            ++charCount;
                        } else if (ch == 32 || ch == 9) {
                            kana.deleteCharAt(k);
                            --k;
                            continue;
                        }
                        if (TextUtil.isHiragana(ch)) {
                            if (ch == 12434) { // を
                                ch = 12362;
                            }
                            // The spelling rules start from the second counted character and look
                            // at the previous one, which has already been turned into katakana.
                            if (charCount > 1) {
                                int prevIndex = k - 1;
                                char prev = kana.charAt(prevIndex);
                                switch (ch) {
                                    case 12358: // う
                                        // prev - 96 turns the katakana back into hiragana for the
                                        // match. For "かう": k=0 gives カ; at k=1 prev is カ, prev -
                                        // 96 is か, and prev + 8 gives コ; then う becomes ウ, so the
                                        // result is "コウ".
                                        switch (prev - 96) {
                                            case 12354: // あ
                                            case 12363: // か
                                            case 12364: // が
                                            case 12373: // さ
                                            case 12374: // ざ
                                                prev = (char) (prev + 8);
                                                break;
                                            case 12394: // な
                                            case 12414: // ま
                                            case 12420: // や
                                            case 12425: // ら
                                                prev = (char) (prev + 4);
                                                break;
                                            case 12431: // わ
                                                prev = (char) (prev + 3);
                                                break;
                                            case 12383: // た
                                            case 12384: // だ
                                                prev = (char) (prev + 9);
                                                break;
                                            case 12399: // は
                                            case 12400: // ば
                                            case 12401: // ぱ
                                                prev = (char) (prev + 12);
                                                break;
                                            default:
                                                break;
                                        }
                                        kana.setCharAt(prevIndex, prev);
                                        break;
                                    // So "はは" gives "ハハ", because the second は follows ハ, while
                                    // "かは" gives "カワ".
                                    case 12399: // は
                                        if (prev != 12495) { // ハ
                                            ch = 12431;
                                        }
                                        break;
                                    case 12402: // ひ
                                        ch = 12356;
                                        break;
                                    case 12405: // ふ
                                        ch = 12358;
                                        break;
                                    case 12408: // へ
                                        ch = 12360;
                                        break;
                                    case 12411: // ほ
                                        ch = 12362;
                                        break;
                                    case 12430: // ゎ
                                    case 12431: // わ
                                        // After ク or グ, the ゎ/わ is deleted and the previous
                                        // character becomes カ or ガ. continue skips the +96 step,
                                        // and k-- revisits the index the next character shifted
                                        // into.
                                        if (prev == 12463) { // ク
                                            kana.setCharAt(prevIndex, (char) 12459);
                                            kana.deleteCharAt(k);
                                            --k;
                                            continue;
                                        }
                                        if (prev == 12464) { // グ
                                            kana.setCharAt(prevIndex, (char) 12460);
                                            kana.deleteCharAt(k);
                                            --k;
                                            continue;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                            // Adding 96 moves a hiragana code point to its katakana counterpart,
                            // e.g. か (12363) to カ (12459).
                            ch = (char) (ch + 96);
                            kana.setCharAt(k, ch);
                        }
                    }
                    armed = kana.toString();
                } else {
                    // Both lookup tables are built on first use and kept in static fields of
                    // KanjiTables, shared by later calls. The array is sorted because binarySearch
                    // needs sorted input.
                    if (KanjiTables.sortedKanji == null) {
                        String numFuriganaStart = "\u4e0b\u6b62\u4e4b\u7528\u4f55\u753a\u4e0e\u5148\u591c\u6765\u904e\u967d\u8fd1\u8105\u5e2f\u5ba3\u4e8b\u7fa4\u796d\u6709\u6e80\u907a\u7114\u79c1\u779e\u66e9\u637b\u53d7\u6b32\u846c\u7686\u9014\u5b58\u7d66\u5687\u78ba\u9042\u8c8c\u6545\u5229\u559c\u70ba\u66f4\u53ca\u5747\u5177\u65b0\u60df\u82e5\u975e\u63b2\u4ed8\u80fd\u5145";
                        KanjiTables.sortedKanji = numFuriganaStart.toCharArray();
                        Arrays.sort(KanjiTables.sortedKanji);
                    }
                    // A one-character base found in the sorted table uses its reading as is,
                    // without conversion to katakana.
                    if (1 == base.length() && Arrays.binarySearch(KanjiTables.sortedKanji, base.charAt(0)) >= 0) {
                        armed = KanjiTables.readingBetween(text, start + 1, end);
                    } else {
                        if (KanjiTables.kanjiSet == null) {
                            String numFuriganaStart = "\u4e0a\u51fa\u4eba\u5165\u5c71\u6728\u5ddd\u5927\u6b62\u540d\u4eca\u65e5\u5e74\u751f\u6708\u76ee\u529b\u4e2d\u5fc3\u6b20\u5929\u7a7a\u5c0f\u5185\u5207\u5411\u6765\u884c\u4f4d\u89d2\u5206\u7389\u97f3\u8a00\u9577\u5bbf\u8cbb\u7740\u82b1\u69d8\u77f3\u5f53\u53f0\u4e73\u8cea\u6df1\u65b9\u76f2\u614e\u95a2\u63cf\u7269\u6240\u5b9f\u771f\u5e30\u76d7\u7e01\u65ad\u6012\u6642\u8efd\u7d42\u7891\u4ed6\u5370\u5f8c\u958b\u89e6\u7267\u4fdd\u516c\u5bb6\u5916\u9264\u7372\u662f\u4ec7\u5ea6\u82b3\u8f9b\u67c4\u985e\u8233\u9f13\u7b49\u6027\u6226\u508d\u6f54\u51e6\u5c31\u623f\u8457\u76f4\u6211\u5be9\u8877\u8ed2\u7559\u5426\u9054\u5728\u5751\u9664\u9762\u512a\u5be9\u96e3\u8a33\u51e6\u6d9c\u5146\u5cf6\u5b54\u5dfb\u5024\u9063\u907a\u65bc\u677f\u6c11\u5263\u9000\u521d\u5f3e\u7db1\u92fc\u5f62\u6e90\u708e\u667a\u66f8\u52c7\u5668\u76f8\u7ba1\u7cde\u6ed3\u964d\u7fa9\u91ce\u9053\u7551\u907f\u52dd\u8efd\u8005\u6e56\u4f9b\u5149\u91d1\u8fba\u9593\u6c5a\u89e3\u653e\u62b1\u57fa\u8a69\u7363\u8d77\u9020\u53ec\u9aa8\u76bf\u8eca\u5b50\u5208\u8239\u5b6b\u9732\u622f\u4ee3\u7523\u547d\u75c5\u5009\u4e92\u5e8a\u5074\u541b\u52d9\u676f\u90fd\u98a8\u9670\u6ce8\u9999\u984d\u9053\u96c4\u96cc\u7aef\u8015\u675f\u91c8\u7167\u4e16\u5c0a\u4f0f\u56de\u9ed9\u6557\u4e3b\u795e\u8056\u7f6a\u679c\u6559\u7948\u7a2e\u4f7f\u6551\u5831\u74b0\u7bc0\u99d2\u6458\u8a87\u61f2\u6570\u76db\u6cb9\u5ba4\u5bb4\u6a5f\u8def\u7db2\u5fb4\u5f97\u696d\u5e78\u5024\u5b54\u8a33\u80f8\u719f\u61a4\u732e\u6697\u77ac\u6065\u982d\u5cb8\u982d\u5fb4\u9a13\u5faa\u5bb3\u6f45\u673d\u61fc\u5026\u798d\u968f\u509a\u8cb6\u6d9c\u986f\u61ab\u88e1\u530d\u8b4f\u733e\u7b9d\u6696\u981a\u71d4\u5b9a\u773c\u6851";
                            KanjiTables.kanjiSet = new HashSet<Character>();
                            int j = 0;
                            // Only the first 272 characters of the string go into the set.
                            while (j < 272) {
                                KanjiTables.kanjiSet.add(numFuriganaStart.charAt(j));
                                ++j;
                            }
                        }
                        char first = base.charAt(0);
                        boolean allowKanji;
                        // A base starting with one of these characters always uses its reading.
                        switch (first) {
                            case '\u4e00': // 一
                            case '\u4e03': // 七
                            case '\u4e07': // 万
                            case '\u4e09': // 三
                            case '\u4e5d': // 九
                            case '\u4e8c': // 二
                            case '\u4e94': // 五
                            case '\u4f55': // 何
                            case '\u516b': // 八
                            case '\u516d': // 六
                            case '\u5341': // 十
                            case '\u5343': // 千
                            case '\u56db': // 四
                            case '\u5982': // 如
                            case '\u5fa1': // 御
                            case '\u60aa': // 悪
                            case '\u767e': // 百
                                allowKanji = true;
                                break;
                            default:
                                if (base.length() == 1) {
                                    allowKanji = KanjiTables.kanjiSet.contains(first);
                                } else if (2 == base.length()) {
                                    char second = base.charAt(1);
                                    allowKanji = ('\u65e5' == first && '\u6570' == second)
                                            || ('\u3005' == second || '\u65e5' == second);
                                } else {
                                    // A base of three or more characters uses its reading only
                                    // when U+3005 appears at index 2 or later.
                                    allowKanji = false;
                                    for (int j = 2; j < base.length(); ++j) {
                                        if (base.charAt(j) == '\u3005') {
                                            allowKanji = true;
                                            break;
                                        }
                                    }
                                }
                        }
                        // A reading that begins with a space is also used. Chosen readings are
                        // converted to katakana; otherwise armed stays empty.
                        if (allowKanji || ' ' == text.charAt(start + 1)) {
                            armed = KanjiTables.readingBetween(text, start + 1, end);
                            armed = TextUtil.toKatakana(armed, true);
                        } else {
                            armed = "";
                        }
                    }
                }
                // An empty reading leaves the base text in place.
                if (!armed.isEmpty()) {
                    base = armed;
                }
                builder.append(base);
                // i lands on '》', so the loop's ++i continues after the group.
                i = end;
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    /**
     * Wraps verse numbers in spans and replaces quotes, ruby markers, line breaks
     * and some circled kana with their HTML or plain forms.
     */
    public static String escapeForHtml(String text) {
        // A verse reference such as "3:16" becomes <span class='verse_no'>3:16</span>. The lazy
        // whitespace part matches nothing, so any following spaces stay.
        if (text.contains(":")) {
            text = text.replaceAll("([0-9]+:[0-9]+)[\\s]*?", "<span class='verse_no'>$1</span>");
        }
        // Each character in specialChars is replaced by the entry at the same index in
        // textsToReplace, so both must keep the same order and length (ten each). Quotes gain a
        // backslash, the ruby markers become <ruby><rb>…</rb><rt>…</rt></ruby>, '\n' becomes <br>,
        // and '\r' is removed.
        String specialChars = "'\"\uff5c\u300a\u300b\n\r\u32e9\u32fb\u32d3";
        String[] textsToReplace = {"\\'", "\\\"", "<ruby><rb>", "</rb><rt>", "</rt></ruby>", "<br>", "", "\u306f", "\u306f", "\u3078"};
        // touches TextUtil so that it is initialised
        HashMap table = TextUtil.cache;
        int startIndex = 0;
        int length = text.length();
        StringBuilder sBuilder = new StringBuilder(length * 3);
        for (int i = startIndex; i < length; i++) {
            char ch = text.charAt(i);
            int index = specialChars.indexOf(ch);
            if (index < 0) {
                sBuilder.append(ch);
            } else {
                sBuilder.append(textsToReplace[index]);
            }
        }
        return sBuilder.toString();
    }

    public final TimerPlayer pacer = new TimerPlayer();
    public TextToSpeechManager tts;
    public AudioPlayer sentencePlayer;
    public Chapter sentences = new Chapter();
    public ColorSelectionListener view;
    /**
     * -1 means no sentence is selected. setCurrentIndex stores only indices in [0, count).
     */
    public int currentIndex = -1;

    /**
     * Counts the list held by the chapter; setCurrentIndex and playRange use this count as their
     * upper bound.
     */
    public final int getSentenceCount() {
        return ((ArrayList) sentences.d).size();
    }

    public final boolean isPlaying() {
        // The pacer alone counts as playing. The player and the speech engine count only when both
        // are non-null, and then either one speaking or playing is enough.
        return pacer.playing ||
                ((sentencePlayer != null && tts != null)
                        && (tts.isSpeakingNow() || sentencePlayer.mediaPlayer.isPlaying()));
    }

    public final boolean isTtsReady() {
        if (tts != null && tts.getEngine() != null) {
            Thread speakThread = tts.speakThread;
            // Ready only when an engine exists and no speak thread is still alive.
            if (speakThread == null || !speakThread.isAlive()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The button is updated only while the reader is active. Its "Pause" tag records the state it
     * shows.
     */
    public final void showStopIcon() {
        if (null != view) {
            // view must be a ReaderController whose reader is a BookPlayerBase; any other kind
            // throws ClassCastException.
            BookPlayerBase bookReader = (BookPlayerBase) ((ReaderController) view).reader;
            if (bookReader.isAdded()) {
                bookReader.playPauseButton.setImageResource(R.drawable.ic_stop);
                bookReader.playPauseButton.setTag("Pause");
            }
        }
    }

    public final void startSentenceTimer(String str) {
        TimerPlayer timer = pacer;
        // release() ends any earlier run before the static released flag is cleared for the new
        // one.
        timer.release();
        TimerPlayer.released = false;
        // Speed 1.0 gives 125 words per minute. A 50-character text counts as 50/5 = 10 words, so
        // the duration is 10*60000/125 = 4800 ms. The integer division drops leftover characters.
        double wordsPerMinute = timer.speed / 4.0 * 500.0;
        timer.duration = (int) (str.length() / 5 * 60000 / wordsPerMinute);
        if (timer.duration < 1500) {
            timer.duration = 1500;
        }
        if (timer.duration > 10000) {
            timer.duration = 10000;
        }
        timer.startTime = System.currentTimeMillis();
        // position starts at the full duration and a new PlaybackThread runs the timer.
        timer.position = timer.duration;
        timer.playing = true;
        (timer.worker = new PlaybackThread(timer, 0)).start();
    }

    public final boolean playRange(HostActivity activity, int startSentence, int endSentence) {
        if (sentencePlayer == null) {
            Toast.makeText(activity, "mSentencePlayer is null", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (sentencePlayer.mediaPlayer.isPlaying()) {
            sentencePlayer.stopPlayback();
        }
        String text = (String) sentences.a;
        // An empty string here means there is nothing to load, so false is returned.
        if (text.isEmpty()) return false;
        Sentence sentence = sentences.o(startSentence);
        // A missing start sentence counts as time 0.
        int start = (null == sentence) ? 0 : sentence.startTime;
        if (start < 0) return false;
        // endSentence is clamped to the last sentence: with 5 sentences, endSentence 9 compares
        // against sentence 4's end time. A start at or past that end returns false.
        if (start >= sentences.endTime(Math.min(endSentence, getSentenceCount() - 1)))
            return false;
        try {
            // The cues for the range are given to the player before the text is loaded. Speech is
            // stopped only after loading succeeds. An exception from any of these steps is
            // printed, returns false, and leaves speech running.
            Point[] cues = sentences.cues(startSentence, endSentence);
            sentencePlayer.setCues(cues);
            sentencePlayer.load(activity, text);
            if (tts != null) {
                tts.stopSpeaking();
            }
            return true;
        } catch (IllegalArgumentException | IOException | IllegalStateException ignored) {
            ignored.printStackTrace();
        }
        return false;
    }

    public final void release() {
        if (sentencePlayer != null) {
            if (sentencePlayer.mediaPlayer.isPlaying()) {
                sentencePlayer.stopPlayback();
            }
            AudioPlayer player = sentencePlayer;
            MediaPlayer mediaPlayer = player.mediaPlayer;
            if (mediaPlayer.isPlaying()) {
                player.stopPlayback();
            }
            // The MediaPlayer is released only after playback stops. sentencePlayer is then set to
            // null, so playRange shows a toast and returns false, and setSpeed and isPlaying skip
            // it.
            mediaPlayer.release();
            player.b = "";
            sentencePlayer = null;
        }
        if (null != tts) {
            // The speak listener and the handler's last text are cleared before the engine is
            // released.
            tts.speakListener = null;
            tts.handler.lastText = null;
            tts.release();
        }
        pacer.release();
    }

    public final boolean setCurrentIndex(int index) {
        if (index < 0)
            return false;
        if (index >= getSentenceCount())
            return false;
        currentIndex = index;
        // The page is shown only while a view is attached; the index is stored either way.
        if (view != null) {
            ((BookPlayerBase) ((ReaderController) view).reader).showPage(index);
        }
        return true;
    }

    public final void setSpeed(int progress) {
        AbstractTextToSpeech speech = tts;
        if (null != speech) {
            // Progress 100 gives speech rate 1.0, player rate 0.93 and pacer speed 1.5. The speech
            // rate never drops below 0.1.
            float rate = (float) progress / 100.0f;
            float speechRate = rate < 0.1 ? 0.1F : rate;
            if (speech.engineRef != null && speech.getEngine().setSpeechRate(speechRate) == -1) {
                Logger.log(6, speech, "setSpeechRate TextToSpeech.ERROR");
            }
        }
        if (null != sentencePlayer) {
            // Progress 0 gives 0.5 and progress 350 gives 2.0; the result is held within 0.5..2.0.
            float playerRate = (float) progress / 350.0f * 1.5F + 0.5F;
            if (playerRate < 0.5F) {
                playerRate = 0.5F;
            }
            sentencePlayer.setRate(playerRate > 2.0F ? 2.0F : playerRate);
        }
        // Progress 0 gives 0.5 and progress 350 gives 4.0; the result is held within 0.5..4.0 and
        // feeds startSentenceTimer's words-per-minute.
        float pace = (float) progress / 350.0f * 3.5F + 0.5F;
        if (pace < 0.5F) {
            pace = 0.5F;
        }
        pacer.speed = pace > 4.0F ? 4.0F : pace;
    }

    public final void togglePlayback() {
        // Only stops output. The pacer is always released. A playing sentence player is stopped
        // and speech is left alone; otherwise speech is stopped.
        pacer.release();
        if (sentencePlayer != null) {
            if (sentencePlayer.mediaPlayer.isPlaying()) {
                sentencePlayer.stopPlayback();
                return;
            }
        }
        if (tts != null) {
            tts.stopSpeaking();
        }
    }

    /** Active while a reader is attached as the view. */
    public final boolean isActive() {
        return view != null;
    }

    /** Starts the speech engine again when it has been released or collected. */
    public final void ensureTextToSpeechReady() {
        // The engine is restarted only when a view is attached, because its context comes from the
        // reader; otherwise nothing happens.
        if (tts != null && tts.getEngine() == null && view != null) {
            tts.init(((BookPlayerBase) ((ReaderController) view).reader).requireContext().getApplicationContext());
        }
    }

    public BookSpeechReader() {
        Locale locale = Locale.US;
    }
}
