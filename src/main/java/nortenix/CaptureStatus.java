/*
 * Lists the capture stages in the order the frame moves through them; toString returns the label
 * shown in the status label.
 */
package nortenix;

/*
 キャプチャ状態
 */
public enum CaptureStatus {
    STANDBY("待機"),
    INITIALIZING("準備開始"),
    INITIALIZED("準備完了"),
    CAPTURING("キャプチャ開始"),
    CAPTURED("キャプチャ完了"),
    WRITING("出力開始"),
    WROTE("出力完了");

    private String statusName;

    private CaptureStatus(String statusName) {
        this.statusName = statusName;
    }

    @Override
    public String toString() {
        return statusName;
    }
}
