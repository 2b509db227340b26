// Stand-in for the Traceback agent's CallbackSafeRunnable: the work that an ad SDK callback hands
// to the agent.
package com.dralatec.traceback;

public abstract class CallbackSafeRunnable extends SafeRunnable {
}
