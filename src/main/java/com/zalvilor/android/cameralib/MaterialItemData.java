/*
 * Immutable record of one downloaded material, with getters and a JSON form used for storage.
 */
package com.zalvilor.android.cameralib;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A downloaded material as PrefsUtils keeps it: toString gives the JSON object that
 * PrefsUtils.getMaterialItems reads back.
 */
public class MaterialItemData {
    private int id;
    private int fragmentNum;
    private String materialName;
    private String coverImgUrl;

    public MaterialItemData(int id, int fragmentNum, String materialName, String coverImgUrl) {
        this.id = id;
        this.fragmentNum = fragmentNum;
        this.materialName = materialName;
        this.coverImgUrl = coverImgUrl;
    }

    public int getId() {
        return id;
    }

    public int getFragmentNum() {
        return fragmentNum;
    }

    public String getMaterialName() {
        return materialName;
    }

    public String getCoverImgUrl() {
        return coverImgUrl;
    }

    @Override
    public String toString() {
        // These keys must stay the ones getMaterialItems reads, or stored materials lose those
        // fields.
        JSONObject object = new JSONObject();
        try {
            // JSONObject.put with a null string removes the key, so a missing name or cover URL is
            // left out of the JSON rather than written as null.
            object.put("id", id).put("fragmentNum", fragmentNum)
                    .put("materialName", materialName).put("coverImgUrl", coverImgUrl);
        } catch (JSONException e) {
            // On failure the JSON built so far is still returned, so toString does not throw.
            e.printStackTrace();
        }
        return object.toString();
    }
}
