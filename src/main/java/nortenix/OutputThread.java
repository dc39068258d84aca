/*
 * Runs the library output routine for the given file path on a thread named after it; the output
 * parent thread polls it for progress.
 */
package nortenix;

import callerex.CallerexLibrary;

public class OutputThread extends Thread {

    private String fileName;

    public OutputThread(String fileName) {
        this.fileName = fileName;
        this.setName(OutputThread.class.getName() + "(" + fileName + ")");
    }

    @Override
    public void run() {
        CallerexLibrary.INSTANCE.OutputThread(fileName);
    }
}
