// Stand-in for the contrast filter (0.6..1.4, neutral 1).
package jp.co.cyberagent.android.gpuimage;

public class t extends af {
    public float contrast = 1f;

    public void a(float value) {
        contrast = value;
    }
}
