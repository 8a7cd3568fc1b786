// Stand-in for GPUImage's filter group: keeps the filters in order.
package jp.co.cyberagent.android.gpuimage;

import java.util.ArrayList;
import java.util.List;

public class GPUImageFilterGroup extends af {
    private final List<GPUImageFilter> filters;

    public GPUImageFilterGroup(List<? extends GPUImageFilter> filters) {
        // Copies the list and throws on null, unlike GPUImage, which keeps the given list and uses
        // an empty one for null.
        this.filters = new ArrayList<>(filters);
    }

    public List<GPUImageFilter> getFilters() {
        return filters;
    }
}
