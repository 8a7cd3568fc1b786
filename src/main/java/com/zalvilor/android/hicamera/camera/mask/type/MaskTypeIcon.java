/*
 * Holds a tab's selected and unselected icon as drawable ids or as URLs; whichever pair one
 * constructor does not set stays 0 or null.
 */
package com.zalvilor.android.hicamera.camera.mask.type;

public class MaskTypeIcon {

	
    public int unselectedResId;
    public int selectedResId;
    
    public String unselectedUrl;
    public String selectedUrl;

    public MaskTypeIcon(int selectedResId, int unselectedResId) {
        this.selectedResId = selectedResId;
        this.unselectedResId = unselectedResId;
    }
    
    public MaskTypeIcon(String selectedUrl, String unselectedUrl) {
        this.selectedUrl = selectedUrl;
        this.unselectedUrl = unselectedUrl;
    }
}
