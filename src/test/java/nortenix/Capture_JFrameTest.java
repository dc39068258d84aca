/*
 * Starts the application through Capture_JFrame.main and drives it as a user would: it clicks
 * buttons on the event thread, answers the option panes and file choosers the application opens,
 * and edits private settings fields found by reflection. Every wait goes through poll, which
 * reruns a check on the event thread until the check yields something other than null or false.
 * Setting.ini in the program folder is rewritten before each start, so each test sees known
 * settings. An After step hides every frame, which leaves frames from earlier tests in
 * Frame.getFrames.
 */
package nortenix;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import callerex.CaptureSetting;
import callerex.PathUtil;
import callerex.WindowInformationResult;

/**
 * Drives the frame as main() builds it, under a display, with the library stand-in. Frames are
 * hidden, never disposed, since windowClosed ends the process.
 */
public class Capture_JFrameTest {

    /**
     * The same path Setting_JDialog saves to, so writing or deleting this file decides what the
     * next main call loads.
     */
    private static final File INI = new File(PathUtil.CURRENT_PATH + "Setting.ini");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void hideWindows() throws Exception {
        // Runs on the event thread after each test; hidden frames no longer match the isShowing
        // checks used by newFrame and inDialog.
        EventQueue.invokeAndWait(() -> {
            for( Frame f : Frame.getFrames() ) {
                f.setVisible(false);
            }
        });
    }

    /* 補助 */
    private static <T> T onEdt(Callable<T> c) throws Exception {
        // invokeAndWait only takes a Runnable, so the FutureTask carries the result back; get
        // rethrows any failure wrapped in ExecutionException.
        FutureTask<T> task = new FutureTask<T>(c);
        EventQueue.invokeAndWait(task);
        return task.get();
    }

    //null でも false でもない値が返るまで待つ(時間切れは null)
    private static <T> T poll(Callable<T> c, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while( System.currentTimeMillis() < end ) {
            T t = onEdt(c);
            // Boolean.FALSE counts as not ready, so Callable<Boolean> checks work too; with 50 ms
            // sleeps, a 15000 ms wait makes about 300 tries.
            if( t != null && !Boolean.FALSE.equals(t) ) return t;
            Thread.sleep(50);
        }
        return null;
    }

    private static <T> T waitFor(Callable<T> c) throws Exception {
        // After fifteen seconds the test fails with "timeout" instead of hanging.
        T t = poll(c, 15000);
        if( t == null ) throw new AssertionError("timeout");
        return t;
    }

    private static <T extends Component> T find(Container root, Class<T> type, String text) {
        for( Component c : root.getComponents() ) {
            // Text is compared only for buttons and labels; for any other component s is null, so
            // such a component matches only when text is null.
            String s = (c instanceof AbstractButton) ? ((AbstractButton) c).getText() : (c instanceof JLabel) ? ((JLabel) c).getText() : null;
            // Searches depth-first and returns the first match in component order, so a text
            // shared by two buttons finds the earlier one.
            if( type.isInstance(c) && (text == null || text.equals(s)) ) return type.cast(c);
            if( c instanceof Container ) {
                T t = find((Container) c, type, text);
                if( t != null ) return t;
            }
        }
        return null;
    }

    //表示中のダイアログの中の部品
    private static <T extends Component> T inDialog(Class<T> type) {
        for( Window w : Window.getWindows() ) {
            // Option panes and file choosers shown by the frame sit in JDialogs, so searching the
            // showing dialogs reaches them without holding a reference.
            if( w.isShowing() && w instanceof JDialog ) {
                T t = find(w, type, null);
                if( t != null ) return t;
            }
        }
        return null;
    }

    private static <T extends Component> Callable<T> dialogWith(Class<T> type) {
        return () -> inDialog(type);
    }

    private static Callable<Boolean> shows(Container root, String text) {
        return () -> find(root, Component.class, text) != null;
    }

    private static void click(Container root, String text) {
        JButton b = find(root, JButton.class, text);
        assertNotNull(text, b);
        // Uses invokeLater rather than invokeAndWait because the click may open a modal dialog
        // that does not return until it is closed, and the test thread must stay free to find and
        // answer it.
        EventQueue.invokeLater(b::doClick);
    }

    private static void answer(JOptionPane pane, int value) throws Exception {
        // Setting the value of a pane shown by a JOptionPane show method closes its dialog and
        // makes that call return the value.
        EventQueue.invokeAndWait(() -> pane.setValue(value));
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object o, String name) throws Exception {
        // Looks up the declared field on the object's own class, so it finds Setting_JDialog's
        // private generated fields by name; renaming one of them breaks these tests.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    private static boolean threadRuns(String name) {
        for( Thread t : Thread.getAllStackTraces().keySet() ) {
            // Matches the names the program gives its worker threads, such as the nested
            // CaptureActionThread.
            if( t.getName().equals(name) && t.isAlive() ) return true;
        }
        return false;
    }

    private static void writeIni(long width, long height, long maxMemorySize, String videoFileName) {
        // Fields not set here keep CaptureSetting's defaults.
        CaptureSettingFile file = new CaptureSettingFile();
        CaptureSetting setting = file.getCaptureSetting();
        setting.srcWidth = width;
        setting.srcHeight = height;
        setting.maxMemorySize = maxMemorySize;
        file.setVideoFileName(videoFileName);
        file.saveToFile(INI.getPath());
    }

    private static Capture_JFrame newFrame(Set<Frame> before) throws Exception {
        return waitFor(() -> {
            for( Frame f : Frame.getFrames() ) {
                // Excludes frames that existed before the start, because earlier tests' frames are
                // hidden but not disposed and Frame.getFrames still lists them.
                if( f instanceof Capture_JFrame && f.isShowing() && !before.contains(f) ) return (Capture_JFrame) f;
            }
            return null;
        });
    }

    private static Capture_JFrame start() throws Exception {
        // The snapshot is taken before main, so the frame main opens is the only new one.
        Set<Frame> before = new HashSet<Frame>(Arrays.asList(Frame.getFrames()));
        Capture_JFrame.main(new String[0]);
        return newFrame(before);
    }

    private static Setting_JDialog openSettings(Capture_JFrame frame) throws Exception {
        click(frame, "設定");
        return waitFor(() -> {
            for( Window w : Window.getWindows() ) {
                if( w instanceof Setting_JDialog && w.isShowing() ) return (Setting_JDialog) w;
            }
            return null;
        });
    }

    private static void closeSettings(Setting_JDialog dialog, String button) throws Exception {
        click(dialog, button);
        // Waits until the button's handler has hidden the dialog, so the next step sees its
        // effects.
        waitFor(() -> !dialog.isShowing());
    }

    //大きさの分かっているウィンドウを出し、設定画面で選ぶ
    private static void chooseTarget(Setting_JDialog dialog) throws Exception {
        JComboBox<WindowInformationResult> combo = field(dialog, "Window_jComboBox");
        // The combo box was filled when the dialog was built, so this succeeds only if DCK-Test
        // was already listed at that point.
        waitFor(() -> {
            for( int i = 0; i < combo.getItemCount(); i++ ) {
                if( combo.getItemAt(i).WindowName.equals("DCK-Test") ) {
                    combo.setSelectedIndex(i);
                    return true;
                }
            }
            return false;
        });
    }

    private static void showTarget() throws Exception {
        EventQueue.invokeAndWait(() -> {
            JFrame f = new JFrame("DCK-Test");
            // A frame of known size gives the capture-range checks fixed bounds; at 640 wide, 100
            // + 600 is too wide in the error test.
            f.setSize(640, 480);
            f.setVisible(true);
        });
        // Gives the window system time to register the new window before the settings dialog lists
        // windows.
        Thread.sleep(500);
    }

    private static void setText(Setting_JDialog dialog, String name, String text) throws Exception {
        JTextField f = field(dialog, name);
        // Text is changed on the event thread, as Swing expects for live components.
        EventQueue.invokeAndWait(() -> f.setText(text));
    }

    private static String getText(Setting_JDialog dialog, String name) throws Exception {
        return ((JTextField) field(dialog, name)).getText();
    }

    /* 起動 */
    @Test
    public void startWithoutSettingAsksToPressSettings() throws Exception {
        INI.delete();
        Set<Frame> before = new HashSet<Frame>(Arrays.asList(Frame.getFrames()));
        // With no Setting.ini, main shows the prompt before the frame, so the pane is answered
        // first and the frame is looked up afterwards.
        Capture_JFrame.main(new String[0]);
        JOptionPane pane = waitFor(dialogWith(JOptionPane.class));
        assertEquals("「設定」ボタンを押して、設定を行って下さい。", pane.getMessage());
        answer(pane, JOptionPane.OK_OPTION);

        Capture_JFrame frame = newFrame(before);
        assertEquals("DCK", frame.getTitle());
        assertTrue(waitFor(shows(frame, "待機")));
        assertNotNull(find(frame, JButton.class, "準備"));
        assertNotNull(find(frame, JButton.class, "設定"));
    }

    /* 設定: OK で Setting.ini に保存され、次の起動で読み込まれる */
    @Test
    public void settingsOkSavesAndNextStartLoads() throws Exception {
        writeIni(0, 0, 1024, "");
        showTarget();
        Setting_JDialog dialog = openSettings(start());
        // 1024 shows that the dialog was filled from the ini written above.
        assertEquals("1024", getText(dialog, "MaxMemorySize_jTextField"));
        chooseTarget(dialog);
        setText(dialog, "Fps_jTextField", "24");
        setText(dialog, "SrcWidth_jTextField", "320");
        setText(dialog, "VideoFileName_jTextField", "capture");
        closeSettings(dialog, "OK");

        Setting_JDialog next = openSettings(start());
        assertEquals("24", getText(next, "Fps_jTextField"));
        assertEquals("320", getText(next, "SrcWidth_jTextField"));
        assertEquals("capture", getText(next, "VideoFileName_jTextField"));
        JComboBox<WindowInformationResult> combo = field(next, "Window_jComboBox");
        // The target is found again by its window ID among the combo entries built for the new
        // dialog.
        assertEquals("DCK-Test", ((WindowInformationResult) combo.getSelectedItem()).WindowName);
        closeSettings(next, "キャンセル");
    }

    /* 設定: 誤りは表示されて何も反映されず、キャンセルも何も反映しない */
    @Test
    public void settingsErrorsAndCancelApplyNothing() throws Exception {
        writeIni(0, 0, 1024, "");
        showTarget();
        Capture_JFrame frame = start();
        Setting_JDialog dialog = openSettings(frame);
        chooseTarget(dialog);
        String[][] cases = {
            {"SrcWidth_jTextField", "321", "Width を2の倍数にして下さい。"},
            {"SrcX_jTextField", "100", "X + Width が最大値を超えています。"},
            {"Fps_jTextField", "abc", "abc"},
        };
        // A width of 600 is even and fits, so each case below trips exactly one rule; after each
        // case the old text is restored.
        setText(dialog, "SrcWidth_jTextField", "600");
        for( String[] c : cases ) {
            String old = getText(dialog, c[0]);
            setText(dialog, c[0], c[1]);
            click(dialog, "OK");
            JOptionPane pane = waitFor(dialogWith(JOptionPane.class));
            // For "abc" the message is the parser's own and contains the text itself.
            assertTrue(pane.getMessage().toString().contains(c[2]));
            answer(pane, JOptionPane.OK_OPTION);
            assertTrue(dialog.isShowing());
            setText(dialog, c[0], old);
        }
        closeSettings(dialog, "キャンセル");
        Setting_JDialog again = openSettings(frame);
        // Cancel after the failed OKs left both the setting and the file at their initial srcWidth
        // of 0.
        assertEquals("0", getText(again, "SrcWidth_jTextField"));
        closeSettings(again, "キャンセル");
        assertTrue(new String(Files.readAllBytes(INI.toPath()), "UTF-8").contains("srcWidth = 0"));
    }

    /* 準備と取消 */
    @Test
    public void prepareAndCancel() throws Exception {
        writeIni(0, 0, 1024, "");
        Capture_JFrame frame = start();
        click(frame, "準備");
        assertTrue(waitFor(shows(frame, "準備完了")));
        assertNotNull(find(frame, JButton.class, "開始"));
        assertTrue(waitFor(() -> threadRuns("nortenix.Capture_JFrame$CaptureActionThread")));
        click(frame, "取消");
        assertTrue(waitFor(shows(frame, "待機")));
        assertNotNull(find(frame, JButton.class, "準備"));
    }

    /* 開始、停止、保存 */
    @Test
    public void captureStopAndSave() throws Exception {
        File name = new File(tmp.getRoot(), "cap");
        // 1L << 30 is 1073741824 bytes, large enough that capture runs until 停止 is clicked.
        writeIni(320, 240, 1L << 30, name.getPath());
        Capture_JFrame frame = start();
        click(frame, "準備");
        assertTrue(waitFor(shows(frame, "準備完了")));
        click(frame, "開始");
        assertTrue(waitFor(shows(frame, "キャプチャ開始")));
        assertFalse(find(frame, JButton.class, "取消").isEnabled());
        for( String t : new String[]{"nortenix.CaptureThread", "nortenix.AudioCaptureThread", "nortenix.EncodeThread(0)", "nortenix.CompressThread"} ) {
            assertTrue(t, waitFor(() -> threadRuns(t)));
        }
        // Lets capture run for a while before stopping.
        Thread.sleep(300);
        click(frame, "停止");

        JFileChooser chooser = waitFor(dialogWith(JFileChooser.class));
        boolean kvf = false;
        for( FileFilter f : chooser.getChoosableFileFilters() ) {
            kvf |= f instanceof KVFFileFilter;
        }
        assertTrue(kvf);
        // The chooser is preselected with the video file name from the settings, and saving
        // appends .kvf, as the file read below shows.
        assertEquals(name, chooser.getSelectedFile());
        EventQueue.invokeAndWait(chooser::approveSelection);
        assertTrue(waitFor(shows(frame, "待機")));

        BufferedReader in = new BufferedReader(new FileReader(name.getPath() + ".kvf"));
        String[] head = in.readLine().split(" ");
        in.close();
        // The first four space-separated header fields must match exactly; the fifth only needs to
        // be positive.
        assertEquals("KVF 320 240 30", head[0] + " " + head[1] + " " + head[2] + " " + head[3]);
        assertTrue(Long.parseLong(head[4]) > 0);
    }

    /* 上限で自ら終わるキャプチャと、破棄 */
    @Test
    public void captureEndsByItselfAndDiscard() throws Exception {
        File name = new File(tmp.getRoot(), "discard");
        // 64 * 64 * 4 * 45 = 737280 bytes, a limit small enough that capture stops on its own
        // without 停止 being clicked.
        writeIni(64, 64, 64 * 64 * 4 * 45, name.getPath());
        Capture_JFrame frame = start();
        click(frame, "準備");
        assertTrue(waitFor(shows(frame, "準備完了")));
        click(frame, "開始");
        JProgressBar bar = find(frame, JProgressBar.class, null);
        assertTrue(waitFor(() -> bar.getValue() > 0));

        // The first pass cancels the chooser and refuses the discard, which brings the chooser
        // back; the second pass cancels again and confirms, so nothing is written.
        for( int answerValue : new int[]{JOptionPane.NO_OPTION, JOptionPane.YES_OPTION} ) {
            JFileChooser chooser = waitFor(dialogWith(JFileChooser.class));
            EventQueue.invokeAndWait(chooser::cancelSelection);
            JOptionPane pane = waitFor(dialogWith(JOptionPane.class));
            assertEquals("キャプチャしたデータを破棄してもよろしいですか？", pane.getMessage());
            answer(pane, answerValue);
        }
        assertTrue(waitFor(shows(frame, "待機")));
        assertFalse(new File(name.getPath() + ".kvf").exists());
    }

    /* キャプチャアクション(スタンドインでは Pause キー) */
    @Test
    public void pauseKeyStartsAndStopsCapture() throws Exception {
        writeIni(0, 0, 1L << 30, "");
        Capture_JFrame frame = start();
        click(frame, "準備");
        assertTrue(waitFor(shows(frame, "準備完了")));
        // Robot sends system key events, which needs a display.
        Robot robot = new Robot();
        pressPauseUntil(robot, shows(frame, "キャプチャ開始"));
        JFileChooser chooser = pressPauseUntil(robot, dialogWith(JFileChooser.class));
        EventQueue.invokeAndWait(chooser::cancelSelection);
        answer(waitFor(dialogWith(JOptionPane.class)), JOptionPane.YES_OPTION);
        assertTrue(waitFor(shows(frame, "待機")));
    }

    //掴む前に押されたキーは届かないので、届くまで押し直す
    private static <T> T pressPauseUntil(Robot robot, Callable<T> done) throws Exception {
        // At most 20 presses with a one-second wait after each, about 20 seconds in all.
        for( int i = 0; i < 20; i++ ) {
            robot.keyPress(KeyEvent.VK_PAUSE);
            robot.keyRelease(KeyEvent.VK_PAUSE);
            T t = poll(done, 1000);
            if( t != null ) return t;
        }
        throw new AssertionError("Pause が届きません");
    }
}
