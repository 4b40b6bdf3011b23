/*
 * Sends all log output through one method, log, which turns the owner into a tag and passes the
 * message to android.util.Log. The many named methods differ only in the priority they fix: DEBUG
 * for the two-argument log, debug, logDebug and logMessage; INFO for info, logInfo, logEvent and
 * print; WARN for warn; ERROR for error and logError. logAt and logWithLevel pass the given
 * priority straight through. The class also builds simple AlertDialogs and the intent that opens a
 * mail app.
 */
package app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.core.text.HtmlCompat;

/**
 * Log output over android.util.Log, tagged with the owner's class name or a given tag, and the
 * small dialogs and intents that the app shows through it.
 */
public abstract class Logger {

    /** A String owner is the tag itself; any other owner is tagged by its class name. */
    public static String tag(Object owner) {
        // Caller-supplied String tags are passed through unchanged.
        if (owner instanceof String) return (String) owner;
        // A null owner is tagged with the text "null" instead of failing; otherwise the simple
        // class name is used, so two classes of the same simple name share a tag.
        return owner == null ? "null" : owner.getClass().getSimpleName();
    }

    public static void log(int priority, Object owner, String message) {
        // String.valueOf turns a null message into the text "null", so a String always reaches
        // Log.println.
        Log.println(priority, tag(owner), String.valueOf(message));
    }

    public static void log(Object owner, String message) {
        log(Log.DEBUG, owner, message);
    }

    public static void logAt(int priority, Object owner, String message) {
        log(priority, owner, message);
    }

    public static void logWithLevel(int priority, Object owner, String message) {
        log(priority, owner, message);
    }

    public static void debug(String tag, String message) {
        log(Log.DEBUG, tag, message);
    }

    public static void logDebug(String tag, String message) {
        log(Log.DEBUG, tag, message);
    }

    public static void logMessage(String tag, String message) {
        log(Log.DEBUG, tag, message);
    }

    public static void info(String tag, String message) {
        log(Log.INFO, tag, message);
    }

    public static void logInfo(Object owner, String message) {
        log(Log.INFO, owner, message);
    }

    public static void logEvent(Object owner, String event) {
        log(Log.INFO, owner, event);
    }

    public static void print(String tag, String message) {
        log(Log.INFO, tag, message);
    }

    public static void warn(String tag, String message) {
        log(Log.WARN, tag, message);
    }

    public static void error(Object owner, String message) {
        log(Log.ERROR, owner, message);
    }

    public static void logError(String tag, String message) {
        log(Log.ERROR, tag, message);
    }

    /** An OK/Cancel dialog with an HTML message; OK runs the listener. */
    public static void showDialog(Context context, String title, String htmlMessage, DialogInterface.OnClickListener onOk) {
        // The message is parsed as HTML in legacy mode, so markup such as bold text shows
        // formatted. Cancel has no listener and only closes the dialog.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(HtmlCompat.fromHtml(htmlMessage, HtmlCompat.FROM_HTML_MODE_LEGACY))
                .setPositiveButton(android.R.string.ok, onOk)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** An OK/Cancel dialog that asks about the named item; OK runs the listener. */
    public static void showConfirmDialog(Context context, String message, String name, DialogInterface.OnClickListener onOk) {
        // Unlike showDialog, the message is plain text and the item's name is the title.
        new AlertDialog.Builder(context)
                .setTitle(name)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onOk)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** Opens the mail app on a new message to the address. */
    public static void sendEmail(Context context, String address) {
        // The address is put after "mailto:" as it is, so the mail app opens with it as the
        // recipient.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        // NEW_TASK lets this start from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // No handler check is made, so a device with no mail app makes startActivity throw to the
        // caller.
        context.startActivity(intent);
    }
}
