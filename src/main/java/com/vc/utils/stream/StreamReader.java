package com.vc.utils.stream;

import com.vc.utils.log.AppLogger;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reading, copying and closing of streams.
 */
public class StreamReader {

    private static final int BUFFER_SIZE = 8192;

    public static byte[] streamToBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copyStream(in, out);
        return out.toByteArray();
    }

    /**
     * The whole stream as UTF-8 text.
     */
    public static String stringFromStream(InputStream in) throws IOException {
        return new String(streamToBytes(in), StandardCharsets.UTF_8);
    }

    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Closes the stream if there is one; a failure to close is only logged.
     */
    public static void closeStream(Closeable stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (IOException e) {
            AppLogger.printStackTraceI(e);
        }
    }
}
