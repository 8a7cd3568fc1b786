// Stand-in for the saturation filter (0..2, neutral 1).
package jp.co.cyberagent.android.gpuimage;

public class bm extends af {
    public float saturation = 1f;

    public void a(float value) {
        saturation = value;
    }
}
