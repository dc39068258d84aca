/*
 * Runs the library encode routine for one worker index on a named thread; ParentThread creates
 * indices 0 up to the library's count.
 */
package nortenix;

import callerex.CallerexLibrary;

public class EncodeThread extends Thread {

    int threadNum;

    public EncodeThread(int threadNum) {
        this.threadNum = threadNum;
        this.setName(EncodeThread.class.getName() + "(" + threadNum + ")");
    }

    @Override
    public void run() {
        CallerexLibrary.INSTANCE.EncodeThread(threadNum);
    }
}
