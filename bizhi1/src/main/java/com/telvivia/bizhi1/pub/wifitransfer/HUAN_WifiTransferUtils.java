package com.telvivia.bizhi1.pub.wifitransfer;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.example.guard.HUAN_F;
import com.github.junrar.Junrar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Files and network state for the Wi-Fi upload: the upload folder, copying, deleting, unpacking
 * zip and rar archives, a text file's charset, and the device's address and Wi-Fi state.
 */
public class HUAN_WifiTransferUtils {

    /** The folder uploads are saved in, ending in "/". */
    public static String getWifiUploadPath() {
        return HUAN_F.getFilePathDirectory("WifiUpload") + File.separator;
    }

    public static boolean copyFile(String fromPath, String toPath) {
        File to = new File(toPath);
        if (to.getParentFile() != null) {
            to.getParentFile().mkdirs();
        }
        try (InputStream in = new FileInputStream(fromPath); OutputStream out = new FileOutputStream(to)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            HUAN_F.log("copyFile " + fromPath + ": " + e.getMessage());
            return false;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[64 * 1024];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    /** Deletes a file, or a folder with all it holds. */
    public static boolean delete(String path) {
        return HUAN_F.rm(new File(path));
    }

    /**
     * Unpacks a zip into the folder. Entry names not marked as UTF-8 are read as GBK, as archives
     * made on Chinese Windows name them; entries that would land outside the folder are skipped.
     */
    public static void unzipFile(String zipPath, String folderPath) throws IOException {
        File folder = new File(folderPath);
        String base = folder.getCanonicalPath() + File.separator;
        try (ZipFile zipFile = new ZipFile(new File(zipPath), ZipFile.OPEN_READ, Charset.forName("GBK"))) {
            for (ZipEntry entry : Collections.list(zipFile.entries())) {
                File target = new File(folder, entry.getName());
                if (!target.getCanonicalPath().startsWith(base)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (InputStream in = zipFile.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
                    copy(in, out);
                }
            }
        }
    }

    /** Unpacks a rar into the folder. */
    public static void unrar(File rarFile, String folderPath) throws Exception {
        File folder = new File(folderPath);
        folder.mkdirs();
        Junrar.extract(rarFile, folder);
    }

    /**
     * The charset of a text file: from its byte order mark, else UTF-8 when its start is valid
     * UTF-8, else GBK.
     */
    public static String getCharset(String path) throws IOException {
        byte[] head = new byte[64 * 1024];
        int n;
        try (InputStream in = new FileInputStream(path)) {
            n = in.read(head);
        }
        if (n < 0) {
            return "UTF-8";
        }
        if (n >= 3 && (head[0] & 0xff) == 0xef && (head[1] & 0xff) == 0xbb && (head[2] & 0xff) == 0xbf) {
            return "UTF-8";
        }
        if (n >= 2 && (head[0] & 0xff) == 0xff && (head[1] & 0xff) == 0xfe) {
            return "UTF-16LE";
        }
        if (n >= 2 && (head[0] & 0xff) == 0xfe && (head[1] & 0xff) == 0xff) {
            return "UTF-16BE";
        }
        CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT);
        // Not the end of input: a character cut off at the end of the sample is no error.
        CoderResult result = decoder.decode(ByteBuffer.wrap(head, 0, n), CharBuffer.allocate(n), false);
        return result.isError() ? "GBK" : "UTF-8";
    }

    /** The device's first IPv4 address that is not a loopback one. */
    public static String getLocalIpAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
                for (InetAddress address : Collections.list(addresses)) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            HUAN_F.log("getLocalIpAddress: " + e.getMessage());
        }
        return InetAddress.getLoopbackAddress().getHostAddress();
    }

    public static NetworkInfo.State getWifiConnectState(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifi == null ? NetworkInfo.State.DISCONNECTED : wifi.getState();
    }

    /** Whether this app's service whose class name ends with serviceName is running. */
    public static boolean isMainServiceRunning(Context context, String serviceName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service.getClassName().endsWith(serviceName)) {
                return true;
            }
        }
        return false;
    }
}
