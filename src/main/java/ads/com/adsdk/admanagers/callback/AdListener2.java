/*
 * Reports an ad request's outcome: a coded failure, a click, or a completed load.
 */
package ads.com.adsdk.admanagers.callback;

/**
 * Events of an AdLoader2 request.
 */
public interface AdListener2 {
    /**
     * 1: the feed answered with a status other than 200; 2: the feed could not be parsed.
     */
    void adFail(int code);

    void adClick();

    void adOnLoad();
}
