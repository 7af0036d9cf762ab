/*
 * Reads an input stream to its end and returns its contents as a String, or null if reading fails.
 */
package com.dorrofen.arya;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IoUtils {
    public static String readAll(InputStream fins) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte data[] = new byte[4096];
            int len;
            // Copies in 4096-byte chunks until read returns -1; the stream is not closed here, so
            // the caller still owns it.
            while((len = fins.read(data)) != -1){
                bos.write(data, 0, len);
            }
            // Decodes with the platform default charset.
            return new String(bos.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
