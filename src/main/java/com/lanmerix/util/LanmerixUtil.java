/*
 * Extracts a book's thumbnail and metadata from a zip archive whose path is held by one shared
 * instance. Each call to getInstance replaces that path, so every holder of the instance sees the
 * last path set. Each getter unzips its named entry into a folder named after the archive without
 * its extension and returns the path inside that folder. getMetaData then parses the extracted
 * JSON file.
 */
package com.lanmerix.util;

import com.lanmerix.helper.LanmerixUnZip;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class LanmerixUtil {
	
	private String filePath = "";

	public static final String BOOK_FILE = "mgl__book_root_path";
	public static final String ZIP_ROOT = "mgl__book_zip_path";
	public static final String MGB_ROOT = "mgl__book_mgb_path";
	
	/**
	 * The holder class is initialised by the JVM on first use, so INSTANCE is created once and
	 * lazily.
	 */
	public static LanmerixUtil getInstance(String filePath){
		LanmerixUtilHolder.INSTANCE.setFilePath(filePath);
		return LanmerixUtilHolder.INSTANCE;
	}
	
	private static final class LanmerixUtilHolder
	{
		private static final LanmerixUtil INSTANCE = new LanmerixUtil();
	}
	
	private LanmerixUtil(){
		
	}

	/**
	 * @return the filePath
	 */
	public String getFilePath() {
		return filePath;
	}

	/**
	 * @param filePath the filePath to set
	 */
	private void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * <p>Extract thumbnail.png from mgb zip file</p>
	 * @return path of thumbnail.png
	 *
	 */
	public String getThumbnailPath(){
		// The folder is the path up to its last dot, so /books/a.mgb extracts to
		// /books/a/thumbnail.png. A path with no dot gives an index of -1, and substring then
		// throws StringIndexOutOfBoundsException.
		int endFolderIndex = filePath.lastIndexOf(".");
		String thumbnailFilePath = filePath.substring(0, endFolderIndex);
		LanmerixUnZip.unzipFile(filePath, thumbnailFilePath, "thumbnail.png");
		
		return thumbnailFilePath+"/thumbnail.png";
	}

	/**
	 * <p>Extract metadata.json from mgb zip file</p>
	 * @return path of metadata.json
	 *
	 */
	public String getMetaDataPath(){
		int endFolderIndex = filePath.lastIndexOf(".");
		String jsonFilePath = filePath.substring(0, endFolderIndex);
		LanmerixUnZip.unzipFile(filePath, jsonFilePath, "metadata.json");
		
		return jsonFilePath+"/metadata.json";
	}
	
	/**
	 * Returns null when the extracted file is missing or is not valid JSON, and the error is only
	 * printed.
	 */
	public JSONObject getMetaData(){
		File contentfile = new File(this.getMetaDataPath());
		JSONObject jobj = null;
		
		FileInputStream fInputStream;
		try {
			fInputStream = new FileInputStream(contentfile);
			InputStreamReader inputStream = new InputStreamReader(fInputStream);
			
			try {
				jobj = new JSONObject(this.getStringFromInputStream(inputStream));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		
		return jobj;
	}
	
	// convert InputStream to String
			private String getStringFromInputStream(InputStreamReader inputStream) {
		 
				// Lines are appended without their line breaks, and a read error returns whatever
				// was read so far. Closing the buffered reader also closes the wrapped stream.
				BufferedReader br = null;
				StringBuilder sb = new StringBuilder();
		 
				try {
		            
					br = new BufferedReader(inputStream);
					String line;
					while ((line = br.readLine()) != null) {
						sb.append(line);
					}
						
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (br != null) {
						try {
							br.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
		 
				return sb.toString();
		 
			}
}
