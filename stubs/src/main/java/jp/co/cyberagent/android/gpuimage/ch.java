// Stand-in for the vignette filter; the value is where the vignette starts.
package jp.co.cyberagent.android.gpuimage;

public class ch extends af {
    public float vignetteStart = 0.3f;

    public void a(float value) {
        vignetteStart = value;
    }
}
