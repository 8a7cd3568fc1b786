// Stand-in for the exposure filter (-0.2..0.2, neutral 0).
package jp.co.cyberagent.android.gpuimage;

public class ad extends af {
    public float exposure = 0f;

    public void a(float value) {
        exposure = value;
    }
}
