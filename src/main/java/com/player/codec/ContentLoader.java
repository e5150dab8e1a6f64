/*
 * Loads text from a URI and hands it to a LoadCallback. A "file:" URI is read on the caller's
 * thread and delivered synchronously, with null when the file does not exist. Any other URI goes
 * to a UrlLoadTask on a new thread, so load returns before it runs. fetch performs a blocking HTTP
 * GET and returns the body, or null on any failure.
 */
package com.player.codec;

import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ContentLoader {
    /**
     * Callers override Success; the default does nothing.
     */
    public static class LoadCallback {
         public void Success(String data) {
         }
    }

    public static void load(String uri, LoadCallback callback) {

        if (uri.startsWith("file:/")) {
            // Dropping the "file:" scheme turns "file:/sdcard/a.json" into "/sdcard/a.json".
            String filePath = uri.substring("file:".length());
            File file = new File(filePath);
            if (file.exists()) {
                String text = "";
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new FileReader(file));
                    String line = reader.readLine();

                    while (line != null) {
                        // Lines are joined with no separator, so "a\nb" becomes "ab".
                        text += line;

                        line = reader.readLine();
                    }
                    // Reached only after a full read; on a read error the callback is never
                    // called.
                    callback.Success(text);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Log.e("PanoPlayer", "FileNotFoundException");
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (reader != null) {
                            reader.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }else{
                callback.Success(null);
            }
        } else {
            Thread thread = new Thread(new UrlLoadTask(uri, callback));
            thread.start();
        }
    }

    /**
     * Blocking network I/O, so on Android it must run off the main thread; a 4xx or 5xx response
     * makes getInputStream throw, which also yields null.
     */
    public static String fetch(String url) {
        InputStream inputStream = null;
        ByteArrayOutputStream out = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setRequestMethod("GET");
            connection.connect();
            inputStream = connection.getInputStream();
            out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n = 0;
            // read returns -1 at end of stream, ending the loop.
            while ( (n=inputStream.read(buffer))>0) {
                out.write(buffer, 0, n);
            }
            // The bytes are decoded with the platform default charset.
            return out.toString();
        } catch (Exception e) {
            Log.e("PanoPlayer", "requests  " + url + " failed");
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


}
