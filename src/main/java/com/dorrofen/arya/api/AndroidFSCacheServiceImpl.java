/*
 * Caches string results as files in the Android app cache directory, one file per key, with the
 * key itself as the file name. storeCacheData overwrites the file for a key, and retrieveCacheData
 * reads it back according to the config's expire strategy. The two methods share only that
 * directory and naming rule, so whatever is stored under a key is what a later retrieve with the
 * same key finds.
 */
package com.dorrofen.arya.api;

import android.content.Context;
import android.util.Log;

import com.dorrofen.arya.IoUtils;
import com.dorrofen.arya.cache.CacheConfig;
import com.dorrofen.arya.cache.CacheService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class AndroidFSCacheServiceImpl implements CacheService {
	public static final String LOG_TAG = AndroidFSCacheServiceImpl.class.getSimpleName();
	/**
	 * Supplies the cache directory for both reads and writes.
	 */
	Context context;

	public AndroidFSCacheServiceImpl(Context context) {
		this.context = context;
	}

	@Override
	public Serializable retrieveCacheData(CacheConfig cacheConfig, final String key) {
		String json = null;
		// Expire strategy 1: no caching; 0: cache never expires; otherwise expires after the configured interval
		if (cacheConfig != null && cacheConfig.getExpireStrategy() != 1 && !StringUtils.isBlank(key)) {
			File cacheDir = context.getCacheDir();
			Log.v(LOG_TAG, "Cache dir: " + cacheDir);
			// Keeps only the entry whose name equals the key exactly; listFiles returns null if
			// the directory can't be read, which the next check treats as a miss.
			File[] files = cacheDir.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					return key.equals(filename);
				}
			});

			if (files != null && files.length > 0) {
				File cache = files[0];
				Log.v(LOG_TAG, "Cache file: " + cache.toString());
				try {
					if (cacheConfig.getExpireStrategy() == 0) {
						json = IoUtils.readAll(new FileInputStream(cache));
					} else {
						Log.d(LOG_TAG, "File last modified time: " + new Date(cache.lastModified()).toString());
						// The interval is in seconds, scaled to milliseconds: with an interval of
						// 60, a file modified at time T is served until T+60000 ms inclusive,
						// after which json stays null.
						if(cache.lastModified() + cacheConfig.getExpireTimeInterval() * 1000 >= System.currentTimeMillis()) {
							json = IoUtils.readAll(new FileInputStream(cache));
						} else {
							Log.v(LOG_TAG, "Cache expired");
						}
					}
				} catch (FileNotFoundException e) {
					// A file that disappears between listing and opening is logged and treated as
					// a miss.
					e.printStackTrace();
				}
			} else {
				Log.v(LOG_TAG, "No cache file");
			}
		} else {
			Log.v(LOG_TAG, "No need cache");
		}

		return json;
	}

	/**
	 * Ignores cacheConfig, writes result under the key replacing any earlier content, and returns
	 * false on any IOException.
	 */
	@Override
	public boolean storeCacheData(CacheConfig cacheConfig, final String key, final String result) {
		File cacheDir = context.getCacheDir();
		String path = cacheDir.toString() + File.separator + key;
		File f = new File(path);
		boolean success = true;
		try {
			if (!f.exists()) {
				f.createNewFile();
			}
			FileOutputStream os = new FileOutputStream(f);
			try {
				// getBytes uses the platform default charset, and a null result throws
				// NullPointerException, which is not caught here.
				os.write(result.getBytes());
			} finally {
				// Closing in finally releases the file even when the write throws.
				os.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			success = false;
		}
		return success;
	}
}
