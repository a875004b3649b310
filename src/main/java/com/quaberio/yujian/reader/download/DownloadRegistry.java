/*
 * Process-wide record of which downloads are in flight, held in one static set that download code
 * checks, adds to and removes from.
 */
package com.quaberio.yujian.reader.download;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keys of the downloads now running: bookId (chapter list), bookId + "_downloadChap" (one chapter)
 * and bookId + "_downloadChap_advance" (prefetch). Callers add a key before starting and remove it
 * when the download reports back.
 */
public class DownloadRegistry {
	/**
	 * Backed by a ConcurrentHashMap, so threads may add and remove without locking; add returns
	 * false when the key is already present.
	 */
	public static final Set<String> runningKeys = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
}
