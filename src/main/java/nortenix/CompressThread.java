/*
 * Runs the library compression routine on a named thread, created only when compression is
 * enabled.
 */
package nortenix;

import callerex.CallerexLibrary;

public class CompressThread extends Thread {

    public CompressThread() {
        this.setName(CompressThread.class.getName());
    }

    @Override
    public void run() {
        CallerexLibrary.INSTANCE.CompressThread();
    }
}
