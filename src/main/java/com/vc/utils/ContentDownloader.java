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

    static Bitmap DownloadImage(String URL) {


        InputStream in = null;
        Bitmap bitmap = null;
        int sslHandshake = 0;
        // Each caught exception counts as one attempt. The loop ends as soon as a bitmap decodes
        // or after four exceptions.
        do {
            try {
                URL url = new URL(URL);
                if (url.toString().contains("https")) {
                    HttpsURLConnection connectionHTTPS = (HttpsURLConnection) url.openConnection();
                    connectionHTTPS.setDoInput(true);
                    connectionHTTPS.connect();
                    in = connectionHTTPS.getInputStream();
                } else {
                    HttpURLConnection connectionHTTP = (HttpURLConnection) url.openConnection();
                    connectionHTTP.setRequestMethod("GET");
                    // Asks the server not to compress the body, so BitmapFactory reads raw image
                    // bytes.
                    connectionHTTP.addRequestProperty("Accept-Encoding", "identity");
                    connectionHTTP.setDoInput(true);
                    connectionHTTP.connect();
                    in = connectionHTTP.getInputStream();
                }

                bitmap = BitmapFactory.decodeStream(in);
            } catch (SSLHandshakeException e) {
                sslHandshake++;
            } catch (IOException e) {
                e.printStackTrace();
                sslHandshake++;
            }
        } while (bitmap == null && sslHandshake < 4);


        return bitmap;
    }
}
