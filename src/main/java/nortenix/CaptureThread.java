/*
 * Runs the library capture routine on a named thread whose lifetime the parent thread polls.
 */
package nortenix;

import callerex.CallerexLibrary;

public class CaptureThread extends Thread {

    public CaptureThread() {
        this.setName(CaptureThread.class.getName());
    }

    @Override
    public void run() {
        CallerexLibrary.INSTANCE.CaptureThread();
    }
}
