// Stand-in for the Traceback agent's ViewFilter: picks the views that a view listener keeps.
package com.dralatec.traceback;

import android.view.View;

public interface ViewFilter {
    boolean shouldKeep(View view);
}
