/*
 * Runs a small HTTP server inside an Android service for uploading files from a browser. onCreate
 * binds a ServerSocket on the port read from preferences and starts an accept thread, which hands
 * each connection to its own thread running serve. serve reads the request line and headers. For a
 * POST with a multipart boundary, it passes the rest of the stream to receive, which splits the
 * parts with copyUntil and readLine, writes each named file to disk and returns the names. serve
 * then broadcasts each name within the app's package and answers with the upload page listing
 * them, and onDestroy closes the socket to end the accept loop.
 */
package com.telvivia.bizhi1.pub.wifitransfer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.example.guard.HUAN_F;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The Wi-Fi upload: an HTTP server on the "serverPort" preference (default HUAN_F.HTTP_PORT) with
 * a page to upload files from a browser. Each uploaded file is saved into
 * HUAN_WifiTransferUtils.getWifiUploadPath() and announced by the broadcast
 * "com.telvivia.fileupload" with its "fileName".
 */
public class HUAN_WifiTransferWebService extends Service {

    /**
     * Sent once per saved file and limited to this app's package by setPackage, with the saved
     * name under the extra "fileName".
     */
    public static final String ACTION_FILE_UPLOAD = "com.telvivia.fileupload";
    /**
     * A String.format pattern: serve fills %s with the upload results, already HTML-encoded, so
     * any literal percent sign added to this markup would need doubling.
     */
    private static final String PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width\"><title>WiFi传书</title></head><body>"
            + "<h3>WiFi传书</h3><p>支持mp3及相应打包成zip或rar的压缩包上传</p>"
            + "<form method=\"post\" action=\"/upload\" enctype=\"multipart/form-data\">"
            + "<input type=\"file\" name=\"file\" multiple> <input type=\"submit\" value=\"上传\"></form>"
            + "<p>%s</p></body></html>";

    /**
     * Set once in onCreate and then read by the accept thread; it stays null when binding fails,
     * which is why onDestroy checks it.
     */
    private ServerSocket serverSocket;

    /**
     * Starting an already running service does not bind a second socket, because onCreate runs
     * once per service instance.
     */
    public static void start(Context context) {
        context.startService(new Intent(context, HUAN_WifiTransferWebService.class));
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, HUAN_WifiTransferWebService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The port is stored as a string preference, so it is parsed here, and the default
        // constant is turned into a string to match.
        final int port = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .getString("serverPort", String.valueOf(HUAN_F.HTTP_PORT)));
        try {
            serverSocket = new ServerSocket(port);
        } catch (IOException e) {
            HUAN_F.log("WifiTransfer: port " + port + ": " + e.getMessage());
            // When the port is taken or refused, the service logs it and stops itself; the return
            // keeps the accept thread from starting on a null socket.
            stopSelf();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Loops until onDestroy closes the socket; accept then throws, the catch swallows
                // it, and this check ends the loop.
                while (!serverSocket.isClosed()) {
                    try {
                        final Socket socket = serverSocket.accept();
                        // One thread per connection, so one long upload does not hold up other
                        // browsers; serve closes the socket it is given.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        }).start();
                    } catch (IOException e) {
                        // closed by onDestroy
                    }
                }
            }
        }, "WifiTransfer").start();
    }

    @Override
    public void onDestroy() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                HUAN_F.log("WifiTransfer: " + e.getMessage());
            }
        }
        super.onDestroy();
    }

    private void serve(Socket socket) {
        // try-with-resources closes the connection on every path, including the early return for a
        // connection that sends nothing.
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            String requestLine = readLine(in);
            if (requestLine == null) {
                return;
            }
            Map<String, String> headers = new HashMap<>();
            // Headers end at the first empty line. Names are lowercased with the root locale so
            // lookups match any case the client sent; lines without a name before the colon are
            // skipped, and a repeated header keeps its last value.
            for (String line = readLine(in); line != null && line.length() > 0; line = readLine(in)) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
                }
            }
            String message = "";
            // Takes the boundary with or without quotes, up to a quote or semicolon; e.g.
            // "multipart/form-data; boundary=----X1" gives "----X1". A missing header is matched
            // as "" so find simply fails.
            Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(headers.containsKey("content-type") ? headers.get("content-type") : "");
            // Any other request, such as the GET for the page, goes straight to the page with an
            // empty message.
            if (requestLine.startsWith("POST") && boundary.find()) {
                // A client that sent this header waits for the interim reply before sending the
                // body, so it must go out before receive starts reading.
                if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
                    out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                }
                // Content-Length is not consulted: receive reads until the closing delimiter or
                // the end of the stream.
                List<String> saved = receive(in, boundary.group(1));
                for (String fileName : saved) {
                    // File names come from the client, so they are HTML-encoded before going into
                    // the page.
                    message += "《" + TextUtils.htmlEncode(fileName) + "》上传成功<br>";
                    Intent intent = new Intent(ACTION_FILE_UPLOAD);
                    intent.setPackage(getPackageName());
                    intent.putExtra("fileName", fileName);
                    sendBroadcast(intent);
                }
            }
            // Content-Length counts UTF-8 bytes rather than characters, because the page holds
            // Chinese text; Connection: close matches the socket being closed after this one
            // reply.
            byte[] body = String.format(PAGE, message).getBytes(StandardCharsets.UTF_8);
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/html; charset=utf-8\r\nContent-Length: " + body.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(body);
            out.flush();
        } catch (IOException e) {
            HUAN_F.log("WifiTransfer: " + e.getMessage());
        }
    }

    /** Saves each file part of a multipart/form-data body and returns the saved names. */
    private List<String> receive(InputStream in, String boundary) throws IOException {
        // Holds names in upload order, and only for files whose closing delimiter was found.
        List<String> saved = new ArrayList<>();
        // Parts after the opening one are preceded by CRLF, so the line break that ends each
        // part's data is consumed with the delimiter and never written into the file.
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.US_ASCII);
        // The body opens with the delimiter less its line break.
        if (!copyUntil(in, new ByteArrayOutputStream(), ("--" + boundary).getBytes(StandardCharsets.US_ASCII))) {
            return saved;
        }
        // After a delimiter, an empty rest of line means another part follows. The final delimiter
        // is followed by "--", which ends the loop, and so does the end of the stream, where
        // readLine gives null.
        while ("".equals(readLine(in))) {
            String fileName = null;
            for (String line = readLine(in); line != null && line.length() > 0; line = readLine(in)) {
                Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(line);
                if (name.find()) {
                    // The greedy match strips everything up to the last slash or backslash, so
                    // "C:\books\a.mp3" or "dir/a.mp3" is saved as "a.mp3".
                    fileName = name.group(1).replaceAll(".*[/\\\\]", "");
                }
            }
            // Parts with no file name, such as plain form fields or an empty file input, are read
            // through to the next delimiter and discarded.
            if (fileName == null || fileName.length() == 0) {
                copyUntil(in, new ByteArrayOutputStream(), delimiter);
                continue;
            }
            // The upload path is joined by plain concatenation, so it has to end with a separator;
            // an existing file of the same name is overwritten.
            File file = new File(HUAN_WifiTransferUtils.getWifiUploadPath() + fileName);
            file.getParentFile().mkdirs();
            boolean complete;
            // The file is closed before the check below, so a delete happens on a closed file.
            try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
                complete = copyUntil(in, out, delimiter);
            }
            // A body cut off before the next delimiter leaves a partial file, which is removed.
            // Files completed earlier stay saved and are still reported.
            if (!complete) {
                file.delete();
                break;
            }
            // Two parts with the same name are both listed, and the later content is the one on
            // disk.
            saved.add(fileName);
        }
        return saved;
    }

    /**
     * Copies the stream up to the delimiter, which is read but not copied; false when the stream
     * ends first. The delimiter is matched as the stream goes (Knuth-Morris-Pratt), so a file of
     * any size passes through.
     */
    private static boolean copyUntil(InputStream in, OutputStream out, byte[] delimiter) throws IOException {
        // fail[i] is the length of the longest proper prefix of delimiter that is also a suffix of
        // delimiter[0..i]; for "abab" it is 0, 0, 1, 2.
        int[] fail = new int[delimiter.length];
        for (int i = 1, k = 0; i < delimiter.length; i++) {
            while (k > 0 && delimiter[i] != delimiter[k]) {
                k = fail[k - 1];
            }
            if (delimiter[i] == delimiter[k]) {
                k++;
            }
            fail[i] = k;
        }
        // The number of delimiter bytes seen so far and held back from out, so a partial match at
        // a part's end never reaches the file.
        int matched = 0;
        int b;
        while ((b = in.read()) != -1) {
            // On a mismatch, the held-back bytes that can no longer start a match are written, and
            // matching resumes at the shorter prefix. With delimiter "aab" and input "aaa", the
            // third "a" fails against "b": one "a" is written, matched drops to 1, and that "a"
            // then brings it back to 2.
            while (matched > 0 && (byte) b != delimiter[matched]) {
                // The bytes are copied from delimiter because they equal the input bytes just
                // matched.
                out.write(delimiter, 0, matched - fail[matched - 1]);
                matched = fail[matched - 1];
            }
            if ((byte) b == delimiter[matched]) {
                // The whole delimiter is consumed but never written, leaving the stream just after
                // it, where receive reads the rest of that line.
                if (++matched == delimiter.length) {
                    return true;
                }
            } else {
                out.write(b);
            }
        }
        // At the end of the stream, the held-back partial match is flushed so that out gets every
        // byte read.
        out.write(delimiter, 0, matched);
        return false;
    }

    /** One line of the stream in UTF-8 without its line break, or null at its end. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        // Reads one byte at a time so nothing past the line break is taken from the stream that
        // copyUntil reads next.
        while ((b = in.read()) != -1 && b != '\n') {
            line.write(b);
        }
        // An empty line gives "" but the end of the stream with nothing read gives null, and both
        // serve and receive rely on that difference.
        if (b == -1 && line.size() == 0) {
            return null;
        }
        String text = new String(line.toByteArray(), StandardCharsets.UTF_8);
        // Only one trailing CR is dropped, so both CRLF and bare LF endings work.
        return text.endsWith("\r") ? text.substring(0, text.length() - 1) : text;
    }
}
