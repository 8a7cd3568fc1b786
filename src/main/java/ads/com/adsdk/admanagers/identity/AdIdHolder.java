/*
 * Holds one mutable ad id string; AdLoader2 keeps a static instance shared by every loader.
 */
package ads.com.adsdk.admanagers.identity;

public class AdIdHolder {
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
