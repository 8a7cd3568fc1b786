// Stand-in: the renamed GPUImageFilter of the modified GPUImage build.
package jp.co.cyberagent.android.gpuimage;

public class af extends GPUImageFilter {
    public af() {
    }

    public af(String fragmentShader) {
        super(fragmentShader);
    }
}
