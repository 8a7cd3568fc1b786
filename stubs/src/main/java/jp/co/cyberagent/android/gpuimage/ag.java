// Stand-in: the renamed GPUImageFilterGroup of the modified GPUImage build.
package jp.co.cyberagent.android.gpuimage;

import java.util.List;

public class ag extends GPUImageFilterGroup {
    public ag(List<af> filters) {
        super(filters);
    }
}
