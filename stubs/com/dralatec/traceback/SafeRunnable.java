// Stand-in for the Traceback agent's SafeRunnable: a Runnable whose body may throw; what it throws
// passes on unchanged.
package com.dralatec.traceback;

public abstract class SafeRunnable implements Runnable {
    public abstract void safeRun() throws Exception;

    @Override
    public final void run() {
        try {
            safeRun();
        } catch (Exception e) {
            throw SafeRunnable.<RuntimeException>rethrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
