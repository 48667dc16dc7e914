/*
 * Gathers fixed strings and numbers used across the app: storage paths and file-name parts,
 * preference keys, server URL templates, notification IDs and LED timings. It also holds one
 * mutable static slot for the shared barcode reader.
 */
package it.htg.logistica;

import android.os.Environment;

import com.honeywell.aidc.BarcodeReader;

public class Constants {

	public static final String LOG_TAG = "HTG";
	public static final String IMAGE_DIRECTORY = "/HTG/Logistica";
	public static final String IMAGE_FOLDER = "image";
	/**
	 * Evaluated once when the class loads, by appending IMAGE_DIRECTORY to the external storage
	 * root; FILE_TMP_DIRECTORY then adds /docs beneath it.
	 */
	public static final String FILE_DIRECTORY = Environment.getExternalStorageDirectory() + IMAGE_DIRECTORY;
	public static final String FILE_TMP_DIRECTORY = FILE_DIRECTORY + "/docs";
	public static final String FILE_EXTENSION = ".TXT";
	public static final String FILE_EXTENSION_CSV = ".CSV";
	public static final String FILE_EXTENSION_LOG = ".LOG";
	/**
	 * Lowercase, and CameraUtils.moveFiles compares names against it with a case-sensitive check.
	 */
	public static final String IMAGE_EXTENSION = ".jpg";
	/**
	 * Unlike FILE_TMP_DIRECTORY, this path has no storage root in front and stays relative:
	 * /HTG/Logistica/tmp.
	 */
	public static final String IMAGE_TMP_DIRECTORY = IMAGE_DIRECTORY + "/tmp";
	public static final String FILE_FOLDER = "files";
	public static final String FILE_FOLDER_LOG = "logs";
	public static final String FILE_PREFIX_PES = "PES_";
	public static final String FILE_PREFIX_VOL = "VOL_";
	
	public static final String FILE_PREFIX = "PLM_";
	
	public static final String FILE_PREFIXLOG = "LOGPLM_";

	public static final String PREF_LOGISTICA = "PrefLogistica";
	public static final String PREF_COLLO_INDEX = "PrefColloIndex";
	public static final String PREF_PHOTO_INDEX = "PrefPhotoIndex";
	public static final String PREF_PHOTO_INDEXF = "PrefPhotoIndexf";
	public static final String PREF_PIN = "PrefPin";
	
	public static final String URL_PROTOCOL = "http://";	

	/**
	 * Filled with String.format: database "db" and command "cmd" give
	 * /shwl.aspx?database=db&command=cmd, and URL_PARAMS can be formatted and appended to it the
	 * same way.
	 */
	public static final String URL = "/shwl.aspx?database=%s&command=%s";
	
	public static final String URL_PARAMS = "&params=%s";
	public static final String URL_CONCAT = "§";
	public static final String URL_ACCESSORIES_CONCAT = "_";

	/**
	 * Not final: the field stays null until some code assigns it, and the getter returns whatever
	 * is stored at the time.
	 */
	public static BarcodeReader barcodeReader;
	public static BarcodeReader getBarcodeObject(){	
		return barcodeReader;
	}

	public static final int MSG_NOTIFICATION_ID = 1;
	public static final int UPLOADING_NOTIFICATION_ID = 2;
	
	public static final int LED_OFF_MS = 300;
	public static final int LED_ON_MS = 500;
	
}
