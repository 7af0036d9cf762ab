/*
 * Reads a text asset from the assets "data" folder into a String, decoded as UTF-8.
 */
package com.dorrofen.arya.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

public class ReadAssets {
	
	public String readAssetsData(Context context,String fileName) {
		InputStream inputStream = null;
		String str = null;
		try {
			AssetManager am = context.getAssets();
			// fileName is given without folder or extension; e.g. "city" opens data/city.txt.
			inputStream = am.open("data/"+fileName+".txt"); 
			int size = inputStream.available();
	        // Read the entire asset into a local byte buffer.
	        byte[] buffer = new byte[size];
	        inputStream.read(buffer);
	        str = new String(buffer, "UTF-8");
			return str;
		} catch (Exception e) {
			e.printStackTrace();
			return str;
		} finally {
			try {
				if(inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
			}
		}
		
	}
}
