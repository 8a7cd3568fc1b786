/*
 * Holds the strings of one feed entry plus a preview flag and moves them through a Parcel.
 * writeToParcel and the Parcel constructor handle the fields in one fixed order, ten strings and
 * then the flag as one byte. CREATOR is what Android uses to rebuild single beans and arrays from
 * that stream.
 */
package ads.com.adsdk.admanagers.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of the plaque feed's "rad" array. Parcelable, so a list of them travels as the
 * "admin" extra of PlaqueActivity.
 */
public class PlaqueBean implements Parcelable {
    /**
     * The only constructor takes a Parcel, so every bean starts from one and is then changed
     * through the setters.
     */
    private String trackingId;
    private String pkg;
    private String clkTracker;
    private String clk;
    private String ctaText;
    private String iconImage;
    private String mainImage;
    private String title;
    private String text;
    private String downloadUrl;
    private boolean needPreview;

    /**
     * Reads in exactly the order writeToParcel writes; a field added to one must go at the same
     * position in the other, or every later field is read shifted.
     */
    public PlaqueBean(Parcel in) {
        trackingId = in.readString();
        pkg = in.readString();
        clkTracker = in.readString();
        clk = in.readString();
        ctaText = in.readString();
        iconImage = in.readString();
        mainImage = in.readString();
        title = in.readString();
        text = in.readString();
        downloadUrl = in.readString();
        // Any nonzero byte reads as true; writeToParcel only ever writes 1 or 0.
        needPreview = in.readByte() != 0;
    }

    /**
     * Android finds this field by name when unparceling, so it must stay public static final and
     * be called CREATOR.
     */
    public static final Creator<PlaqueBean> CREATOR = new Creator<PlaqueBean>() {
        @Override
        public PlaqueBean createFromParcel(Parcel in) {
            return new PlaqueBean(in);
        }

        @Override
        public PlaqueBean[] newArray(int size) {
            return new PlaqueBean[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null and readString gives it back as null, so unset fields survive
        // the round trip.
        dest.writeString(trackingId);
        dest.writeString(pkg);
        dest.writeString(clkTracker);
        dest.writeString(clk);
        dest.writeString(ctaText);
        dest.writeString(iconImage);
        dest.writeString(mainImage);
        dest.writeString(title);
        dest.writeString(text);
        dest.writeString(downloadUrl);
        dest.writeByte((byte) (needPreview ? 1 : 0));
    }

    public String getTrackingId() {
        return trackingId;
    }

    public void setTrackingId(String trackingId) {
        this.trackingId = trackingId;
    }

    public String getPkg() {
        return pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public String getClkTracker() {
        return clkTracker;
    }

    public void setClkTracker(String clkTracker) {
        this.clkTracker = clkTracker;
    }

    public String getClk() {
        return clk;
    }

    public void setClk(String clk) {
        this.clk = clk;
    }

    public String getCtaText() {
        return ctaText;
    }

    public void setCtaText(String ctaText) {
        this.ctaText = ctaText;
    }

    public String getIconImage() {
        return iconImage;
    }

    public void setIconImage(String iconImage) {
        this.iconImage = iconImage;
    }

    public String getMainImage() {
        return mainImage;
    }

    public void setMainImage(String mainImage) {
        this.mainImage = mainImage;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setNeedPreview(boolean needPreview) {
        this.needPreview = needPreview;
    }
}
