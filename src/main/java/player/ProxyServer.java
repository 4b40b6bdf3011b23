/*
 * Accept loop for the loopback HTTP proxy that feeds network audio to MediaPlayer. Each accepted
 * connection is handed to a new thread running a UiRunnable built with mode 1 and the client
 * socket.
 */
package player;

import android.util.Log;

import ui.UiRunnable;

import app.util.Logger;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.StringTokenizer;

/**
 * the HTTP proxy for audio
 */
public final class ProxyServer implements Runnable {

    public ServerSocket serverSocket;
    public Thread thread;
    public boolean stopped;

    /**
     * For the request line "GET /U HTTP/1.1" this returns U. Fewer than two tokens makes
     * StringTokenizer throw.
     */
    public static String parsePath(String url) {
        if (url == null) {
            throw new RuntimeException("url nothing");
        }
        StringTokenizer st = new StringTokenizer(url);
        st.nextToken(); // GET
        url = st.nextToken();
        return url.substring(1); // skip leading '/'
    }

    @Override
    public final void run() {

        String message;
        // stopped is checked only between accepts, so shutdown can wait up to the 5-second accept
        // timeout.
        while (!stopped) { //event loop
            try {
                Socket client = serverSocket.accept();
                if (client != null) {
                    UiRunnable slice = new UiRunnable(this, 1, client);
                    new Thread(slice).start();
                }
                continue;
            } catch (SocketTimeoutException e) {
                // before IOException
                message = e.toString();
            } catch (IOException e) {
                message = e.toString();
            }

            // Timeouts and other errors, including those from a closed socket, are logged and the
            // loop tries again until stopped is set.
            Logger.log(Log.ERROR, this, message);
        }
    }
}
