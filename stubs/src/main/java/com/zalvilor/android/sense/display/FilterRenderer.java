<<<<<<< HEAD
// Stand-in for the beauty SDK's GL filter pass used in video recording; draws nothing.
package com.zalvilor.android.sense.display;

public class FilterRenderer {
=======
// Stand-in for the SenseTime filter pass drawn into a recording.
package com.zalvilor.android.sense.display;

public interface FilterRenderer {
>>>>>>> mask
}
