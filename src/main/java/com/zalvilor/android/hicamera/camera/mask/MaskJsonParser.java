/*
 * Turns a JSON document holding a masklist array into an array of f objects, one per entry and in
 * the same order. For Cover entries it also parses the comma-separated uvdata string into a float
 * array stored on the object. Null or empty input gives null. Any JSON error, such as a missing
 * key or a non-boolean isAnimation, also gives null rather than a partly filled array.
 */
package com.zalvilor.android.hicamera.camera.mask;

import jp.co.cyberagent.android.gpuimage.mask.controller.MaskType;
import jp.co.cyberagent.android.gpuimage.mask.controller.f;
import jp.co.cyberagent.android.gpuimage.mask.controller.j;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MaskJsonParser
{
    public static f[] parseMasks(String json)
    {
        f[] maskInfos = null;
        if (json == null || json.length() == 0)
        {
            return null;
        }

        try
        {
            JSONObject rootObject = new JSONObject(json);
            JSONArray masks = rootObject.getJSONArray("masklist");
            maskInfos = new f[masks.length()];
            for (int i = 0; i < masks.length(); i++)
            {
                JSONObject currentmask = masks.getJSONObject(i);
                String maskName = currentmask.getString("name");
                // The type string must match a MaskType constant name exactly.
                MaskType maskType = MaskType.valueOf(currentmask.getString("type"));
                boolean isAnimation =   currentmask.getBoolean("isAnimation");
                j upleftSample = j.a(currentmask.getString("upleft").trim(),
                        4, 1);
                j uprightSample = j.a(currentmask.getString("upright").trim(),
                        4, 1);
                j downleftSample = j.a(currentmask.getString("downleft").trim(),
                        4, 1);
                j downrightSample = j.a(currentmask.getString("downright").trim(),
                        4, 1);

                int totalFrame = currentmask.getInt("frames");
                f element = new f(maskName, maskType, isAnimation,
                         upleftSample, uprightSample, downleftSample,
                        downrightSample, totalFrame);
                maskInfos[i] = element;
                // uvdata is read only for Cover masks, so entries of other types may leave it out
                // without causing an error.
                if (maskType == MaskType.Cover)
                {
                    float[] uvData = parseUvData(currentmask.getString("uvdata"));
                    element.j = uvData;
                }
            }

        }
        catch (JSONException jsonException)
        {
            maskInfos = null;
        }
        return maskInfos;
    }

    /**
     * Splits on commas and parses each part. Float.valueOf accepts surrounding spaces, so "0.5, 1"
     * gives 0.5 and 1.0. The array always has 150 slots, and any slot without a value stays 0.
     */
    public static float[] parseUvData(String json)
    {
        String[] data = json.trim().split(",");
        float[] uvDataArray = new float[150];
        for (int i = 0; i < data.length; i++)
        {
            uvDataArray[i] = Float.valueOf(data[i]);
        }
        return uvDataArray;

    }
}
