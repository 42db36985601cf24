package com.telvibex.tmt.okhttp;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * Reads response bodies. Requests ask for gzip by hand, so OkHttp hands the body over still
 * compressed and it is unpacked here.
 */
public class StreamUtils {

    private static final String CHARSET = "UTF-8";

    /**
     * Unpacks a gzip body. A body that does not start with the gzip magic bytes is read as plain
     * text, so a server that ignores Accept-Encoding still works.
     */
    public static String readStream2String(InputStream is) throws IOException {
        BufferedInputStream in = new BufferedInputStream(is);
        in.mark(2);
        int b1 = in.read();
        int b2 = in.read();
        in.reset();
        boolean gzip = b1 == 0x1f && b2 == 0x8b;
        return readStream2String(in, gzip);
    }

    /**
     * Reads the whole stream as UTF-8, unpacking it first when gzip is true. The stream is left
     * open for the caller.
     */
    public static String readStream2String(InputStream is, boolean gzip) throws IOException {
        if (is == null) {
            throw new IOException("no stream");
        }
        InputStream in = gzip ? new GZIPInputStream(is) : is;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        return out.toString(CHARSET);
    }
}
