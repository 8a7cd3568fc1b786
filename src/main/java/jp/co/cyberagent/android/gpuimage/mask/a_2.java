package jp.co.cyberagent.android.gpuimage.mask;

import java.util.ArrayList;

/** A parsed mask array: the bundles the camera renderer draws on faces. */
public class a_2 extends ArrayList<g> {
}
