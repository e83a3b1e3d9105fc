/*
 * Reads the resource_type string, starts LanmerixViewerX with matching extras, then finishes. ZIP
 * opens a fixed archive on external storage. MGB needs an mgb path extra and passes it with a
 * target folder to LanmerixUnZip.unzipAll. Any other value is treated as a local folder path. The
 * chosen source is also written into the shared LanmerixExpansionFileManager, so later descriptor
 * lookups follow it.
 */
package com.lanmerix.ud36282c6585d4742b23b08ba87ad43eb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.lanmerix.helper.LanmerixExpansionFileManager;
import com.lanmerix.helper.LanmerixUnZip;

public class LanmerixLauncher extends Activity {

	private static final String TAG = "LanmerixLauncher";

	/**
	 * Static, so these outlive one activity instance; each onCreate overwrites them from the
	 * incoming intent before use.
	 */
	private static String bookFilePath;
	private static String zipFilePath;
	private static String mgbFilePath;
	private static String resourceType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		resourceType = getString(R.string.resource_type);

		Intent mainIntent = getIntent();

		bookFilePath = mainIntent.getStringExtra("mgl__book_root_path");
		zipFilePath = mainIntent.getStringExtra("mgl__book_zip_path");
		mgbFilePath = mainIntent.getStringExtra("mgl__book_mgb_path");

		// True only for a non-empty root path extra; in the LOCAL branch it decides whether the
		// path_name resource replaces it.
		boolean isFromOutSide = bookFilePath != null && !bookFilePath.equals("");

		LanmerixExpansionFileManager lanmerixExpansionFileManager = LanmerixExpansionFileManager.getInstance();

		if (resourceType.equalsIgnoreCase(Constants.RESOURCE_TYPE_ZIP)) { // Full Lanmerix 경로 지원
			// Any incoming zip path extra is replaced by this fixed file, and the viewer later
			// gets root "/book/" inside it.
			zipFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ExampleBooks/book.zip";
			lanmerixExpansionFileManager.setResourceType(Constants.RESOURCE_TYPE_ZIP);

			Log.d("zipFilePath : ", zipFilePath);

			startMainActivity(true, zipFilePath, isFromOutSide);
			finish();
		}
		else if (resourceType.equalsIgnoreCase(Constants.RESOURCE_TYPE_MGB)) { // MGB 경로 지원
			lanmerixExpansionFileManager.setResourceType(Constants.RESOURCE_TYPE_LOCAL);

			if (mgbFilePath == null) { // 열 MGB 파일 없이 실행된 경우
				finish();
				return;
			}

			if (bookFilePath == null || bookFilePath.equals("")) {
				// Without a root path, the folder is the MGB path minus its extension:
				// "/s/a/story.mgb" gives "/s/a/story", and below that becomes "/s/a/story/book/".
				int endFolderIndex = mgbFilePath.lastIndexOf(".");
				bookFilePath = mgbFilePath.substring(0, endFolderIndex);
			}

			Log.d("mgbFilePath : ", mgbFilePath);
			Log.d("bookFilePath : ", bookFilePath);

			LanmerixUnZip.unzipAll(mgbFilePath, bookFilePath);
			bookFilePath = bookFilePath + "/book/";
			
			startMainActivity(false, bookFilePath, isFromOutSide);
			finish();
		}
		else { // LOCAL 경로 지원
			if (!isFromOutSide) {
				bookFilePath = getString(R.string.path_name);
			}

			lanmerixExpansionFileManager.setResourceType(Constants.RESOURCE_TYPE_LOCAL);

			startMainActivity(false, bookFilePath, isFromOutSide);
			finish();
		}
	}

	private void startMainActivity(boolean isZipResource, String url, boolean isFromOutSideOfApp) {
		Intent paintIntent = new Intent(LanmerixLauncher.this, LanmerixViewerX.class);

		// Extras follow the resourceType field read in onCreate. MGB books are sent as LOCAL and
		// flagged as launched from outside.
		if (resourceType.equalsIgnoreCase(Constants.RESOURCE_TYPE_ZIP)) {
			paintIntent.putExtra("mgl__is_launched_from_outside", false);
			paintIntent.putExtra("mgl__resource_type", Constants.RESOURCE_TYPE_ZIP);
			paintIntent.putExtra("mgl__book_zip_path", url);
			paintIntent.putExtra("mgl__book_root_path", "/book/");
		}
		else if (resourceType.equalsIgnoreCase(Constants.RESOURCE_TYPE_MGB)) {
			paintIntent.putExtra("mgl__is_launched_from_outside", true);
			paintIntent.putExtra("mgl__resource_type", Constants.RESOURCE_TYPE_LOCAL);
			paintIntent.putExtra("mgl__book_root_path", url);
		}
		else {
			// 앱 내부에서 연결하는 책의 경우 (일반 적인 ZIP vs FLAT 구분이 상관이 없고 LOCAL 경로로 완전하게 지원되는 상황임) 
			paintIntent.putExtra("mgl__is_launched_from_outside", false);
			paintIntent.putExtra("mgl__resource_type", Constants.RESOURCE_TYPE_LOCAL);
			paintIntent.putExtra("mgl__book_root_path", url);
		}

		startActivity(paintIntent);
		finish();
	}

}
