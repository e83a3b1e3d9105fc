/*
 * Returns an AssetFileDescriptor for a book file path from one of three sources: the main
 * expansion file when the has-expansion flag is set, a local ZIP archive when the resource type is
 * "ZIP", or otherwise the APK assets. One shared instance holds this configuration. The download
 * activity and the launcher must fill it in before the viewer asks for descriptors. An IOException
 * from the chosen source is printed and turns into a null return.
 */
package com.lanmerix.helper;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.util.Log;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;

import java.io.IOException;

/**
 * 리소스 타입별로 파일을 읽어온다
 * 1. GOOGLE OB (확장 파일 타입)
 * 2. LOCAL ZIP (ZIP 으로 패킹된 파일)
 * 3. ASSETS FOLDER (APK 내부에서 리소스 읽어옴)
 */
public final class LanmerixExpansionFileManager {
    /**
     * Created during class initialization, so getInstance never returns null and every caller
     * shares the same settings.
     */
    private static final LanmerixExpansionFileManager INSTANCE = new LanmerixExpansionFileManager();
    private String mResourceType;
    private int mVersionNumber;
    private String mBase64KeyString;
    private boolean mHasExpansionFile = false;
    private String mZipFilePath;

    /**
     * INSTANCE is still null while the static initializer runs this constructor, so that one eager
     * instance succeeds; any later call, such as by reflection, finds INSTANCE set and throws.
     */
    private LanmerixExpansionFileManager() {
        if (INSTANCE != null) {
            throw new IllegalStateException("Already instantiated");
        }
    }

    public static LanmerixExpansionFileManager getInstance() {
        return INSTANCE;
    }

    public int getVersionNumber() {
        return mVersionNumber;
    }

    public String getResourceType() {
        return mResourceType;
    }

    public void setResourceType(String resourceType) {
        this.mResourceType = resourceType;
    }

    public void setVersionNumber(int mVersionNumber) {
        this.mVersionNumber = mVersionNumber;
    }

    public String getBase64KeyString() {
        return mBase64KeyString;
    }

    /**
     * An empty string is ignored and the earlier key is kept; the argument must be non-null
     * because length() is called on it.
     */
    public void setBase64KeyString(String base64KeyString) {
        if (base64KeyString.length() > 0) {
            this.mBase64KeyString = base64KeyString;
        }
    }

    public boolean getHasExpansionFile() {
        return mHasExpansionFile;
    }

    public void setHasExpansionFile(boolean mHasExpansionFile) {
        this.mHasExpansionFile = mHasExpansionFile;
    }

    public void setZipFilePath(String filePath) {
        mZipFilePath = filePath;
    }

    public String getZipFilePath() {
        return mZipFilePath;
    }

    /**
     * The expansion flag is checked before the resource type, so once the flag is set the type is
     * never consulted.
     */
    public AssetFileDescriptor getAssetFileDescriptor(Context context, String fullPath) {
        String fileName = fullPath;

        // fullPath must start with the ZIP path. That prefix and its slash are stripped: ZIP path
        // "/s/main.3.p.obb" and fullPath "/s/main.3.p.obb/book/a.png" give "book/a.png".
        if(getZipFilePath() != null)
        {
            fileName = fullPath.substring(getZipFilePath().length()+1, fullPath.length());
            Log.d("getAssetFileDescriptor", fileName);
        }

        if (getHasExpansionFile()) {
            try {
                // Patch version 0 is passed, so only the main expansion file at mVersionNumber is
                // opened.
                ZipResourceFile expansionFile = APKExpansionSupport.getAPKExpansionZipFile(context, getVersionNumber(), 0);

                AssetFileDescriptor afd = expansionFile.getAssetFileDescriptor(fileName);
                Log.d("Zip Resource fullPath : ", "length : " + expansionFile.getAllEntries().length);
                Log.d("getAssetFileDescriptor USE EXPANSION afd fullPath : ", fileName);
                return afd;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }  else if (mResourceType.equalsIgnoreCase("ZIP")) {
            // 로컬에 ZIP 파일이 있는 경우
            Log.d("getAssetFileDescriptor USE ZIP afd fullPath : ", fileName);
            // Splits the full path, not the stripped name: "/s/ExampleBooks/book.zip/book/a.png"
            // gives archive "/s/ExampleBooks/book.zip" (".zip" added back) and entry "book/a.png".
            String[] splitedFiles = fullPath.split(".zip/");
            String zipFilePath = splitedFiles[0] + ".zip";
            String filePathFromZip = splitedFiles[1];
            try {
                ZipResourceFile zipFile = new ZipResourceFile(zipFilePath);
                AssetFileDescriptor afd = zipFile.getAssetFileDescriptor(filePathFromZip);
                return afd;
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                // fileName is the stripped relative name when a ZIP path is set, and the untouched
                // fullPath otherwise.
                AssetFileDescriptor afd = context.getAssets().openFd(fileName);
                return afd;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }
}
