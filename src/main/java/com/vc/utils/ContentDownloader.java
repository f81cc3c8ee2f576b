/*
 * Fetches an image over HTTP or HTTPS and decodes it into a Bitmap, retrying the whole request
 * when it fails. Each attempt opens a fresh connection and feeds the response body straight to
 * BitmapFactory. The finally block then closes the stream and disconnects, so no connection
 * outlives its attempt. The result is null once every attempt has failed.
 */
package com.vc.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

class ContentDownloader {

    /**
     * Returns null after four failed attempts. A malformed URL string raises
     * MalformedURLException, which is an IOException, so it is also counted as a failed attempt
     * and retried.
     */
    static Bitmap DownloadImage(String URL) {


        InputStream in = null;
        Bitmap bitmap = null;
        int sslHandshake = 0;
        // Each caught exception or undecodable body counts as one attempt. The loop ends as soon
        // as a bitmap decodes or after four failed attempts.
        do {
            HttpURLConnection connection = null;
            try {
                URL url = new URL(URL);
                if ("https".equalsIgnoreCase(url.getProtocol())) {
                    HttpsURLConnection connectionHTTPS = (HttpsURLConnection) url.openConnection();
                    connection = connectionHTTPS;
                    connectionHTTPS.setDoInput(true);
                    connectionHTTPS.connect();
                    in = connectionHTTPS.getInputStream();
                } else {
                    HttpURLConnection connectionHTTP = (HttpURLConnection) url.openConnection();
                    connection = connectionHTTP;
                    connectionHTTP.setRequestMethod("GET");
                    // Asks for an uncompressed body so the decoder receives the raw image bytes.
                    connectionHTTP.addRequestProperty("Accept-Encoding", "identity");
                    connectionHTTP.setDoInput(true);
                    connectionHTTP.connect();
                    in = connectionHTTP.getInputStream();
                }

                bitmap = BitmapFactory.decodeStream(in);
                if (bitmap == null) {
                    sslHandshake++;
                }
            } catch (SSLHandshakeException e) {
                sslHandshake++;
            } catch (IOException e) {
                e.printStackTrace();
                sslHandshake++;
            } finally {
                FileManager.closeStream(in);
                in = null;
                if (connection != null) {
                    connection.disconnect();
                }
            }
        } while (bitmap == null && sslHandshake < 4);


        return bitmap;
    }
}
