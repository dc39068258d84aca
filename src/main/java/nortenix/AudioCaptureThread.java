/*
 * Runs the library's audio capture routine on a named thread beside the video capture thread.
 */
package nortenix;

import callerex.CallerexLibrary;

public class AudioCaptureThread extends Thread {

    public AudioCaptureThread() {
        this.setName(AudioCaptureThread.class.getName());
    }

    @Override
    public void run() {
        CallerexLibrary.INSTANCE.AudioCaptureThread();
    }
}
