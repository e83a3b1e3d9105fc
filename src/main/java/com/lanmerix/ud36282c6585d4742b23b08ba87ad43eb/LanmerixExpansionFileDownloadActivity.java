/*
 * Decides at startup whether the book comes from a Play expansion file and, if so, makes sure the
 * main OBB exists on external storage before opening the viewer. onCreate either forwards to
 * LanmerixLauncher when no key and version are configured, or fills the shared
 * LanmerixExpansionFileManager and checks for the file. If the file is present, the viewer starts
 * at once; otherwise the downloader service is started and this activity shows progress. Callbacks
 * arrive through a client stub that connects in onResume and disconnects in onStop. The COMPLETED
 * state records the OBB path and opens the viewer, and mIsDownloadFinished keeps that from
 * happening twice.
 */
package com.lanmerix.ud36282c6585d4742b23b08ba87ad43eb;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Messenger;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.lanmerix.helper.LanmerixExpansionFileManager;

import java.io.File;

public class LanmerixExpansionFileDownloadActivity extends Activity implements IDownloaderClient {

    private static final String TAG = "LanmerixExpansionFileDownloadActivity";
    /**
     * Progress bar scale; onDownloadProgress maps bytes downloaded onto 0..100.
     */
    private static final int MAX_PROGRESS = 100;
    private ProgressBar mProgressBar;

    /**
     * Set only in onServiceConnected; the retry handler calls requestContinueDownload on it.
     */
    private IDownloaderService mRemoteService;

    /**
     * Non-null only after startDownload found a download required. Its presence makes retry resume
     * rather than start anew, and lets onResume and onStop connect and disconnect.
     */
    private IStub mDownloaderClientStub;

    /**
     * Set when the file was already present or COMPLETED was handled; it stops onResume from
     * reconnecting and makes the COMPLETED branch run once.
     */
    private boolean mIsDownloadFinished = false;


    /**
     * With an existing stub, retry asks the service to continue. Without one, it tries
     * startDownload and connects the new stub itself, because onResume has already passed. Either
     * way the button stays disabled until the failure tail of onDownloadStateChanged enables it
     * again.
     */
    View.OnClickListener mClickListener = new View.OnClickListener() {
        public void onClick(View v) {

            if (R.id.retryBtn == v.getId()) {
                if (mDownloaderClientStub != null) {
                    if (!mIsDownloadFinished) {
                        mRemoteService.requestContinueDownload();
                        v.setEnabled(false);
                    }
                } else {
                    if (startDownload()) {
                        if (mDownloaderClientStub != null) {
                            mDownloaderClientStub.connect(getApplicationContext());
                            v.setEnabled(false);
                        }
                    }
                }
            }
        }
    };

    /**
     * Called when the activity is first create; we wouldn't create a layout in
     * the case where we have the file and are moving to another activity
     * without downloading.
     */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        String base64PublicKeyString = getString(R.string.base64_publickey);
        // parseInt throws NumberFormatException if the expansion_version_code resource is not a
        // decimal integer.
        int versionCode = Integer.parseInt(getString(R.string.expansion_version_code));

        // Both conditions are needed to skip expansion handling: a "NONE" key with version 5, or a
        // real key with version 0, still takes the expansion path.
        if (base64PublicKeyString.equalsIgnoreCase("NONE") && versionCode <= 0) {
            Log.d(TAG, "is not expansion file");
            Intent intent = new Intent(LanmerixExpansionFileDownloadActivity.this, LanmerixLauncher.class);
            startActivity(intent);
            finish();
        } else {
            LanmerixExpansionFileManager lanmerixExpansionFileManager = LanmerixExpansionFileManager.getInstance();

            // These must be set before expansionFilesDelivered, which reads the version back from
            // the manager.
            lanmerixExpansionFileManager.setResourceType(Constants.RESOURCE_TYPE_GOOGLE_EXPANSION);
            lanmerixExpansionFileManager.setVersionNumber(versionCode);
            lanmerixExpansionFileManager.setBase64KeyString(base64PublicKeyString);


            if (expansionFilesDelivered()) {
                lanmerixExpansionFileManager.setHasExpansionFile(true);
                mIsDownloadFinished = true;

                String fileName = Helpers.getExpansionAPKFileName(this, true, lanmerixExpansionFileManager.getVersionNumber());
                // This is the same path that expansionFilesDelivered checked: external storage
                // root, /Android/obb/, package name, then expansion file name. It becomes the
                // prefix the manager strips from requested paths.
                String obbFilePath = Environment.getExternalStorageDirectory().toString() + "/Android/obb/" + getPackageName() + "/" + fileName;

                lanmerixExpansionFileManager.setZipFilePath(obbFilePath);

                Log.d(TAG, "start play already downloaded expansion file : " + obbFilePath + "/book");
                // Viewer requests then look like "<obb>/book/x", which the manager turns into the
                // archive entry "book/x".
                startMainActivity(obbFilePath + "/book/");

                Log.d(TAG, "CHECK HERE : " + obbFilePath + "/book/");

                finish();
            }
            else {
                Log.d(TAG, "needToCheckCanDownload");
                boolean isDownloadStarted = startDownload();
                if (isDownloadStarted) {
                    // Stays false when startDownload reports no download required or the package
                    // lookup failed; the layout still appears, with retry enabled.
                    lanmerixExpansionFileManager.setHasExpansionFile(true);
                }

                setContentView(R.layout.expansion_download);
                Button button = (Button) findViewById(R.id.retryBtn);
                // without a started download, retry asks the service again
                button.setEnabled(!isDownloadStarted);

                findViewById(R.id.retryBtn).setOnClickListener(mClickListener);

                mIsDownloadFinished = false;
                mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
                mProgressBar.setIndeterminate(false);
                mProgressBar.setMax(MAX_PROGRESS);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        // Reconnects after each return to the foreground so that callbacks resume; once finished
        // there is nothing to listen for.
        if (mDownloaderClientStub != null && !mIsDownloadFinished) {
            mDownloaderClientStub.connect(this);
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        // Pairs with the connect made in onResume or in the retry handler.
        if (mDownloaderClientStub != null) {
            mDownloaderClientStub.disconnect(this);
        }
        super.onStop();
    }

    /**
     * Finishing here removes the download screen from the back stack, so back does not return to
     * it from the viewer.
     */
    private void startMainActivity(String root_path) {
        Intent paintIntent = new Intent(LanmerixExpansionFileDownloadActivity.this, LanmerixViewerX.class);

        paintIntent.putExtra("mgl__resource_type", Constants.RESOURCE_TYPE_GOOGLE_EXPANSION);
        paintIntent.putExtra("mgl__book_root_path", root_path);

        Log.d("startApp fileName : ", root_path);

        startActivity(paintIntent);
        finish();
    }


    /**
     * One expected expansion file: main or patch, plus the version code used to build its name.
     */
    private static class XAPKFile {
        public final boolean mIsMain;
        public final int mFileVersion;

        XAPKFile(boolean isMain, int fileVersion) {

            mIsMain = isMain;
            mFileVersion = fileVersion;
        }
    }

    /**
     * Start the service to download the expansion file
     */
    public boolean startDownload() {
        Log.d(TAG, "start download");

        boolean isDownloadStarted = false;
        // The downloader library attaches this pending intent to its notification. NEW_TASK allows
        // the start from outside an activity, and CLEAR_TOP removes activities above an existing
        // instance of this one.
        Intent notifierIntent = new Intent(this, getClass());
        notifierIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notifierIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        int startResult;
        try {
            // Only DOWNLOAD_REQUIRED creates the stub and returns true. Any other result, like a
            // NameNotFoundException caught below, returns false and leaves no stub.
            startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this, pendingIntent, ExpansionFileDownloaderService.class);

            if (startResult == DownloaderClientMarshaller.DOWNLOAD_REQUIRED) {
                // start download
                mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, ExpansionFileDownloaderService.class);
                isDownloadStarted = true;
            }

        } catch (PackageManager.NameNotFoundException e) {
            Log.e("apk-expansion-files", "NameNotFoundException occurred. " + e.getMessage(), e);
        }

        return isDownloadStarted;
    }

    /**
     * Returns the external storage root after logging it; other methods here concatenate the same
     * root inline.
     */
    public static String getExternalStoragePath() {
        Log.d(TAG, "getExternalStoragePath() : " + Environment.getExternalStorageDirectory().toString());
        return Environment.getExternalStorageDirectory().toString();
    }


    /**
     * Only checks that the main OBB file exists at the computed path; size and content are not
     * verified. The loop stops at the first missing file and reports false.
     */
    private boolean expansionFilesDelivered() {

        boolean resultVerifyAllFiles = true;

        LanmerixExpansionFileManager lanmerixExpansionFileManager = LanmerixExpansionFileManager.getInstance();
        Log.d("VERSION_NUMBER", "" + lanmerixExpansionFileManager.getVersionNumber());

        XAPKFile[] xAPKS = {
                new XAPKFile(true, lanmerixExpansionFileManager.getVersionNumber()),
        };

        Log.d("xAPKS size : ", "" + xAPKS.length);
        for (XAPKFile xf : xAPKS) {
            String fileName = Helpers.getExpansionAPKFileName(this, xf.mIsMain, xf.mFileVersion);
            String obbFilePath = Environment.getExternalStorageDirectory().toString() + "/Android/obb/" + getPackageName() + "/" + fileName;
            Log.d(TAG, "OBB path : " + obbFilePath);
            Log.d(TAG, "OBB fileName : " + fileName);

            File zipFile = new File(obbFilePath);
            if (!zipFile.exists()) {
                resultVerifyAllFiles = false;
                break;
            }
        }

        return resultVerifyAllFiles;
    }

    @Override
    public void onServiceConnected(Messenger m) {
        Log.d(TAG, "onServiceConnected" + m);
        // The proxy is built from the service's messenger, then the stub's messenger is handed
        // back so the service knows where to send state and progress.
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }

    @Override
    public void onDownloadStateChanged(int newState) {
        Log.d(TAG, "onDownloadStateChanged : " + newState);

        String stateText = "Download failed. Please try again.";
        // The spinner is hidden again only in the common tail below, so states that return early
        // leave it visible.
        findViewById(R.id.circleProgress).setVisibility(View.VISIBLE);
        switch (newState) {
            // STATE_IDLE and any unlisted state leave the switch with the default failure text, so
            // they reach the toast and re-enable retry.
            case IDownloaderClient.STATE_IDLE:
                // STATE_IDLE means the service is listening, so it's
                // safe to start making calls via mRemoteService.
                break;
            case IDownloaderClient.STATE_CONNECTING:
                Log.d(TAG, "Connecting to server...");

                TextView textView = (TextView) findViewById(R.id.downloadInfo);
                textView.setText("Waiting for download...");
                return;
            case IDownloaderClient.STATE_DOWNLOADING:
                Log.d(TAG, "Downloading expansion files...");

                textView = (TextView) findViewById(R.id.downloadInfo);
                textView.setText("Expansion files download start");
                return;

            case IDownloaderClient.STATE_COMPLETED:
                Log.d(TAG, "expansion files download complete");

                // The stub is disconnected before the viewer starts, because this activity
                // finishes right after.
                if (!mIsDownloadFinished) {
                    mDownloaderClientStub.disconnect(this);

                    textView = (TextView) findViewById(R.id.downloadInfo);
                    textView.setText("Expansion files download complete");

                    mProgressBar.setProgress(MAX_PROGRESS);
                    mIsDownloadFinished = true;

                    LanmerixExpansionFileManager lanmerixExpansionFileManager = LanmerixExpansionFileManager.getInstance();
                    lanmerixExpansionFileManager.setHasExpansionFile(true);

                    String fileName = Helpers.getExpansionAPKFileName(this, true, lanmerixExpansionFileManager.getVersionNumber());
                    // Computed exactly as in onCreate, so the manager gets the same ZIP prefix as
                    // when the file was already present.
                    String obbFilePath = Environment.getExternalStorageDirectory().toString() + "/Android/obb/" + getPackageName() + "/" + fileName;

                    lanmerixExpansionFileManager.setZipFilePath(obbFilePath);

                    Log.d(TAG, "downloaded, start with : " + obbFilePath + "/book/");
                    startMainActivity(obbFilePath + "/book/");


                    finish();
                }

                return;
            // The named failures only change the message; they share the tail with the default
            // case.
            case IDownloaderClient.STATE_FAILED_SDCARD_FULL:
                stateText = "Not enough storage space. Please remove some applications and try again.";
                break;
            case IDownloaderClient.STATE_PAUSED_NETWORK_UNAVAILABLE:
                Log.d(TAG, "Download paused. network unavailable");
                stateText = "Network unavailable. Please check your network connection.";
                break;
            default:
                break;
        }
        Toast toast = Toast.makeText(this, stateText, Toast.LENGTH_SHORT);
        toast.show();

        TextView textView = (TextView) findViewById(R.id.downloadInfo);
        textView.setText(stateText);

        ProgressBar progressBar = (ProgressBar) findViewById(R.id.circleProgress);
        progressBar.setVisibility(View.INVISIBLE);

        // Re-enabled so the user can try again; the click handler decides between continuing and
        // starting over.
        Button button = (Button) findViewById(R.id.retryBtn);
        button.setEnabled(true);

    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        Log.d(TAG, "onDownloadProgress : " + progress);
        Log.d(TAG, "overall total : " + progress.mOverallTotal);
        Log.d(TAG, "overall progress : " + progress.mOverallProgress);
        Log.d(TAG, "overall time remaining : " + progress.mTimeRemaining);
        Log.d(TAG, "current speed : " + progress.mCurrentSpeed);

        // Double division keeps the fraction: 37,500,000 of 150,000,000 bytes gives 0.25 × 100 =
        // 25.0, which is shown and set as 25.
        double percent = (progress.mOverallProgress / (double) progress.mOverallTotal) * 100;
        Log.d(TAG, "download percent : " + (int) percent);

        TextView textView = (TextView) findViewById(R.id.downloadInfo);
        textView.setText("Expansion files downloading... " + (int) percent + "% ( "
                + progress.mOverallProgress + " / "
                + progress.mOverallTotal + " )");

        mProgressBar.setProgress((int) percent);
    }
}
