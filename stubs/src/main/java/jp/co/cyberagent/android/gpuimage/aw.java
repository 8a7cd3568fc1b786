// Stand-in for the lookup (style) filter; the value is its intensity 0..1.
package jp.co.cyberagent.android.gpuimage;

public class aw extends af {
    public float intensity = 1f;

    public void a(float value) {
        intensity = value;
    }
}
