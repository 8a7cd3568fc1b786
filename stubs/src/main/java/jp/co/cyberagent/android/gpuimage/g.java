// Stand-in for the skin-smoothing (beauty) filter; keeps its level.
package jp.co.cyberagent.android.gpuimage;

public class g extends af {
    public int level;

    public void a(int level) {
        this.level = level;
    }
}
