package com.dorrofen.arya;

import java.io.IOException;
import java.io.InputStream;

public class IoUtils {
    public static String readAll(InputStream fins) {
        try {
            int len = fins.available();
            byte data[] = new byte[len];
            if(fins.read(data) != -1){
                return new String(data);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
