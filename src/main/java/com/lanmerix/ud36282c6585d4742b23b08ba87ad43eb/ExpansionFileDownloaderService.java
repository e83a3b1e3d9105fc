/*
 * Gives the downloader library's service its licensing public key, which is whatever base64 key
 * the LanmerixExpansionFileManager singleton holds when the service asks.
 */
package com.lanmerix.ud36282c6585d4742b23b08ba87ad43eb;

import com.google.android.vending.expansion.downloader.DownloaderService;
import com.lanmerix.helper.LanmerixExpansionFileManager;

/**
 * 확장 파일을 다운로드하는 서비스 (LanmerixExpansionFileDownloadActivity 가 저장한 공개키 사용)
 */
public class ExpansionFileDownloaderService extends DownloaderService {

    @Override
    public String getPublicKey() {
        return LanmerixExpansionFileManager.getInstance().getBase64KeyString();
    }
}
