/*
 * Reports one download's result: an error code or the downloaded bytes.
 */
package ads.com.adsdk.admanagers.callback;

/**
 * Result of one download, called on the download thread.
 */
public interface AdDataCallback {
    void onFailure(int code);

    void onDataLoaded(byte[] data);
}
