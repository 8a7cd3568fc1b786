// Stand-in for the beauty SDK's GL filter pass used in video recording; draws nothing.
package com.zalvilor.android.sense.display;

public class FilterRenderer {
}
