/*
 * Packs a duration, width and height into one pipe-separated string and splits such a string back,
 * giving null unless exactly three parts result.
 */
package com.zalvilor.android.hicamera.camera;

public class PipeDelimiter 
{
    public static String join(int duration, int resolutionWidth, int resolutionHeight)
    {
        return String.valueOf(duration) + "|"
                + String.valueOf(resolutionWidth) + "|"
                + String.valueOf(resolutionHeight);
    }

    public static String[] split(String durationWithResolution)
    {
        String[] infos = null;
        if(null!=durationWithResolution)
        {
            infos = durationWithResolution.split("\\|");
            // split drops trailing empty parts, so "5|640|" yields two parts and null is returned,
            // while "5|640|480" yields three.
            if(infos.length!=3)
            {
                infos = null;
            }
        }
        return infos;
    }
}
