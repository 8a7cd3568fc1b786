// Stand-in for GPUImage for Android's filter base (a modified 1.x build no registry serves).
// It only names a shader step; nothing is drawn, a rendering hands the bitmap through.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {
    public final String fragmentShader;

    public GPUImageFilter() {
        // Leaves the shader null here, while GPUImage's no-argument filter uses its pass-through
        // shaders.
        this(null);
    }

    public GPUImageFilter(String fragmentShader) {
        this.fragmentShader = fragmentShader;
    }
}
