// Stand-in for a filter built from one fragment shader (the mirror style).
package jp.co.cyberagent.android.gpuimage;

public class ay extends af {
    public ay(String fragmentShader) {
        super(fragmentShader);
    }
}
