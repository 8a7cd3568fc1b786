/*
 * Holds one shared advertising id string that any code may read or set.
 */
package ads.com.adsdk.admanagers.task;

/**
 * Advertising id sent as gaid= with each plaque request; null until someone sets it.
 */
public class AdvertisingInfo {
    public static String gaid;
}
