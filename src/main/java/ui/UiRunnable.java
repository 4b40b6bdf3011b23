/*
 * One Runnable serves three unrelated jobs. The mode picks the job and, with it, the types that
 * owner and arg must have, or a cast throws ClassCastException. Modes other than 1, 2 and 4 fall
 * through the switch and do nothing.
 */
package ui;

import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.util.Logger;

import com.priretec.view.DocumentView;

import player.ProxyServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;

/**
 * Mode 1: one client of the loopback ProxyServer: reads "GET /original-url", fetches that URL and
 * streams it back. Mode 2: shows the exception arg as a toast on the fragment owner. Mode 4:
 * pushes the rest of a large html arg (past its first 320000 chars) to the DocumentView owner.
 */
public final class UiRunnable implements Runnable {
    public final Object owner;
    public final int mode;
    public final Object arg;

    public UiRunnable(Object owner, int mode, Object arg) {
        this.owner = owner;
        this.mode = mode;
        this.arg = arg;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 1:
                // try-with-resources closes the client socket on every path, which also ends the
                // response stream for the client.
                try (Socket client = (Socket) arg) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
                    // Only the request line is read, and any headers the client sends after it are
                    // ignored.
                    URLConnection connection = new URL(ProxyServer.parsePath(request.readLine())).openConnection();
                    InputStream body = connection.getInputStream();
                    OutputStream out = client.getOutputStream();
                    // If getInputStream throws, it does so before any byte is written, so the
                    // client gets no response at all; otherwise the status line is always 200.
                    String header = "HTTP/1.1 200 OK\r\n";
                    if (connection.getContentType() != null) {
                        header += "Content-Type: " + connection.getContentType() + "\r\n";
                    }
                    // getContentLength returns -1 when the length is unknown, and the header is
                    // then left out. Connection: close lets the client read to the end of the
                    // stream.
                    if (connection.getContentLength() >= 0) {
                        header += "Content-Length: " + connection.getContentLength() + "\r\n";
                    }
                    out.write((header + "Connection: close\r\n\r\n").getBytes("ISO-8859-1"));
                    byte[] buffer = new byte[8192];
                    for (int n; (n = body.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    out.flush();
                    body.close();
                } catch (IOException | RuntimeException e) {
                    Logger.log(Log.ERROR, owner, e.toString());
                }
                break;
            case 2:
                Toast.makeText(((Fragment) owner).getActivity(), ((Throwable) arg).getMessage(), Toast.LENGTH_LONG).show();
                break;
            // arg must be at least 320000 chars long or substring throws, and exactly 320000
            // pushes an empty string.
            case 4:
                ((DocumentView) owner).webView.loadUrl("javascript:pushMainDocument(\"" + ((String) arg).substring(320000) + "\", true);");
                break;
        }
    }
}
