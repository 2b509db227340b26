// Stand-in for the Traceback agent's FrameListener: told when a frame is drawn.
package com.dralatec.traceback;

public interface FrameListener {
    void onFrameChanged();
}
