/*
 * Holds one shared, mutable directory path that update downloads are saved under.
 */
package com.download;

public class DownloadConfig {
	public static String savePath = "/mnt/sdcard/FunboxDownload";
}
