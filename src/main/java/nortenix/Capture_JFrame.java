/*
 * Drives a capture session through CaptureStatus stages from one window with a Start button and a
 * Setting button. Start initializes the library (STANDBY to INITIALIZED), then launches
 * ParentThread (CAPTURING). ParentThread starts capture, audio, encode and compress workers, shows
 * progress, joins them, asks for a .kvf path and hands writing to ParentOutputThread, which
 * finalizes and returns to STANDBY. A CaptureActionThread waits in the library; when that wait
 * returns true, it calls the Start handler with a null event, which the handler reads as not a
 * click. captureStatus is shared by the event thread and these worker threads.
 */
package nortenix;

import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import callerex.CaptureSetting;
import callerex.CallerexLibrary;
import callerex.PathUtil;

public class Capture_JFrame extends JFrame {

    //キャプチャ処理スレッド
    private class CaptureActionThread extends Thread {

        public CaptureActionThread() {
            this.setName(CaptureActionThread.class.getName());
        }

        @Override
        public void run() {
            // Blocks in the library until its wait returns; only a true result advances the Start
            // handler, and the null event tells that handler it is running on this thread.
            if( CallerexLibrary.INSTANCE.waitCaptureAction() ) {
                Start_jButtonActionPerformed(null);
            }
        }
    }

    //キャプチャ親スレッド
    private class ParentThread extends Thread {

        public ParentThread() {
            this.setName(ParentThread.class.getName());
        }

        @Override
        public void run() {
            // Read once here; the flags below decide which workers this session gets.
            CaptureSetting captureSetting = captureSettingFile.getCaptureSetting();

            ArrayList<Thread> threadList = new ArrayList<Thread>();

            //キャプチャ スレッド
            CaptureThread captureThread = new CaptureThread();
            // Kept in its own variable because only its lifetime drives the progress loop below.
            threadList.add(captureThread);

            {
                //音声キャプチャ スレッド
                AudioCaptureThread audioCaptureThread = new AudioCaptureThread();
                threadList.add(audioCaptureThread);
            }

            // Encode workers exist when either encoding or compression is on. With a library count
            // of 3 they are EncodeThread(0), (1) and (2); a count of 0 adds none.
            if( captureSetting.enableEncodeThread || captureSetting.enableCompressThread ) {
                int threadCount = CallerexLibrary.INSTANCE.getEncodeThreadCount();
                for( int i = 0; i < threadCount; i++ ) {
                    //エンコード スレッド
                    threadList.add(new EncodeThread(i));
                }
            }

            // Compression adds one more worker, after the encode workers.
            if( captureSetting.enableCompressThread ) {
                //圧縮スレッド
                threadList.add(new CompressThread());
            }

            //スレッド開始
            for( int i = 0; i < threadList.size(); i++ ) {
                // Workers start in list order only after the list is complete: capture, audio,
                // encode, then compress.
                threadList.get(i).start();
            }

            //キャプチャ待機
            while( captureThread.isAlive() ) {
                try {
                    // getProgress times the bar maximum of 1000 gives the bar value, so 0.25 shows
                    // 250; this is polled every 200 ms until the capture thread ends.
                    Status_jProgressBar.setValue((int) (CallerexLibrary.INSTANCE.getProgress() * Status_jProgressBar.getMaximum()));
                    Thread.sleep(200);
                } catch( InterruptedException ex ) {
                    Logger.getLogger(Capture_JFrame.class.getName()).log(Level.SEVERE, null, ex);
                }
            }

            //待機
            for( int i = 0; i < threadList.size(); i++ ) {
                try {
                    // Joins every worker, so CAPTURED is set only after audio, encode and compress
                    // have ended too.
                    threadList.get(i).join();
                } catch( InterruptedException ex ) {
                    Logger.getLogger(Capture_JFrame.class.getName()).log(Level.SEVERE, null, ex);
                }
            }

            setCaptureStatus(CaptureStatus.CAPTURED);

            // The remembered name preselects the save dialog.
            File f = new File(captureSettingFile.getVideoFileName());

            JFileChooser chooser = new JFileChooser();
            // Adds the .kvf filter; the extension itself is enforced separately below.
            chooser.addChoosableFileFilter(new KVFFileFilter());
            chooser.setMultiSelectionEnabled(false);
            chooser.setSelectedFile(f);
            // Each cancel asks whether to discard. Answering No (anything but YES_OPTION) shows the
            // save dialog again.
            while( chooser.showSaveDialog(null) == JFileChooser.CANCEL_OPTION ) {
                // YES discards the capture: Finalize runs, the stage returns to STANDBY, and no
                // output thread is started.
                if( JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(null,
                    "キャプチャしたデータを破棄してもよろしいですか？", "確認",
                    JOptionPane.YES_NO_OPTION) ) {

                    CallerexLibrary.INSTANCE.Finalize();
                    setCaptureStatus(CaptureStatus.STANDBY);
                    return;
                }
            }

            f = chooser.getSelectedFile();
            String fileName = f.getPath();
            // Case is ignored when checking the extension: movie becomes movie.kvf, and clip.KVF
            // is kept as is.
            if( !fileName.toLowerCase().endsWith(".kvf") ) {
                fileName += ".kvf";
            }
            f = new File(fileName);

            /*
             * 出力
             */
            setCaptureStatus(CaptureStatus.WRITING);
            // Writing runs on its own parent thread, so this thread ends right after starting it
            // while WRITING is shown.
            ParentOutputThread parentOutputThread = new ParentOutputThread(f.getPath());
            parentOutputThread.start();
        }
    }

    //出力親スレッド
    private class ParentOutputThread extends Thread {

        /**
         * Path passed unchanged to OutputThread; it also appears in the thread name.
         */
        private String fileName = "";

        public ParentOutputThread(String fileName) {
            this.fileName = fileName;
            this.setName(ParentOutputThread.class.getName() + "(" + fileName + ")");
        }

        @Override
        public void run() {
            //出力スレッド
            OutputThread outputThread = new OutputThread(fileName);
            outputThread.start();

            //出力待機
            while( outputThread.isAlive() ) {
                try {
                    // Same 200 ms progress polling as capture, now following the output thread;
                    // the bar was reset to its minimum when WRITING was set.
                    Status_jProgressBar.setValue((int) (CallerexLibrary.INSTANCE.getProgress() * Status_jProgressBar.getMaximum()));
                    Thread.sleep(200);
                } catch( InterruptedException ex ) {
                    Logger.getLogger(Capture_JFrame.class.getName()).log(Level.SEVERE, null, ex);
                }
            }

            setCaptureStatus(CaptureStatus.WROTE);

            // Finalize runs only after the output thread has ended, between WROTE and STANDBY, as
            // in the discard path.
            CallerexLibrary.INSTANCE.Finalize();

            setCaptureStatus(CaptureStatus.STANDBY);
        }
    }

    /**
     * Written through setCaptureStatus from the event thread and from ParentThread and
     * ParentOutputThread; volatile makes each write visible to the handlers that switch on it.
     */
    public volatile CaptureStatus captureStatus = CaptureStatus.STANDBY;
    /**
     * One settings holder shared by the settings dialog, Initialize and ParentThread.
     */
    private CaptureSettingFile captureSettingFile = new CaptureSettingFile();
    private ParentThread parentThread = null;
    /**
     * Replaced each time the Start handler prepares or starts capture; the handlers poll it until
     * it ends only on a real click.
     */
    private CaptureActionThread captureActionThread = null;

    /** Creates new form Capture_JFrame */
    public Capture_JFrame() {
        initComponents();

        setLocationRelativeTo(null);

        //ファイルから設定を読み込む
        File f = new File(PathUtil.CURRENT_PATH + "Setting.ini");
        // Settings come from Setting.ini in PathUtil.CURRENT_PATH. Without that file the defaults
        // stay, and the user is told to press the settings button, quoted by its current label.
        if( f.exists() ) {
            captureSettingFile.loadFromFile(f.getPath());
        } else {
            JOptionPane.showMessageDialog(null, "「" + Setting_jButton.getText() + "」ボタンを押して、設定を行って下さい。");
        }

        // Applies the STANDBY labels, tooltips and empty bar before the frame is shown.
        setCaptureStatus(CaptureStatus.STANDBY);
    }

    //キャプチャ状態を設定する
    public void setCaptureStatus(CaptureStatus captureStatus) {
        // Stores the stage, then updates the widgets; INITIALIZING, CAPTURED and WROTE change only
        // the status label, leaving the buttons as the previous stage set them.
        this.captureStatus = captureStatus;

        //状態
        Status_jLabel.setText(captureStatus.toString());

        //開始ボタン
        switch( captureStatus ) {
            case STANDBY:
                Start_jButton.setText("準備");
                Start_jButton.setToolTipText("キャプチャを実行するための準備をします。");
                //設定ボタン
                Setting_jButton.setText("設定");
                Setting_jButton.setToolTipText("キャプチャの設定を行います。");
                // STANDBY is the only stage that re-enables the settings button, which CAPTURING
                // disabled.
                Setting_jButton.setEnabled(true);

                Status_jProgressBar.setValue(Status_jProgressBar.getMinimum());
                break;
            case INITIALIZED:
                Start_jButton.setText("開始");
                Start_jButton.setToolTipText("キャプチャを開始します。");
                //設定ボタン
                Setting_jButton.setText("取消");
                // In INITIALIZED the settings button acts as cancel; its handler branches on the
                // same stage.
                Setting_jButton.setToolTipText("準備を取り消し、設定を変更できるようにします。");
                break;
            case CAPTURING:
                Start_jButton.setText("停止");
                Start_jButton.setToolTipText("キャプチャを停止し、ファイルに保存します。");
                //設定ボタン
                Setting_jButton.setEnabled(false);
                Setting_jButton.setToolTipText("現在、設定は出来ません。");
                break;
            case CAPTURED:
                break;
            case WRITING:
                // Resets the bar so output progress starts from zero after the capture phase.
                Status_jProgressBar.setValue(Status_jProgressBar.getMinimum());
                break;
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        Start_jButton = new JButton();
        Status_jProgressBar = new JProgressBar();
        jLabel1 = new JLabel();
        Status_jLabel = new JLabel();
        Setting_jButton = new JButton();

        // Disposing the window fires windowClosed, whose handler exits the process.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setTitle("DCK");
        setResizable(false);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent evt) {
                formWindowClosed(evt);
            }
            @Override
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
            @Override
            public void windowOpened(WindowEvent evt) {
                formWindowOpened(evt);
            }
        });

        Start_jButton.setFont(new Font("VL ゴシック", 0, 16));        // NOI18N
        Start_jButton.setText("準備");
        Start_jButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                Start_jButtonActionPerformed(evt);
            }
        });

        Status_jProgressBar.setFont(new Font("VL ゴシック", 0, 16));        // NOI18N
        // With a maximum of 1000, one bar step is 0.1 percent of the library progress.
        Status_jProgressBar.setMaximum(1000);
        Status_jProgressBar.setStringPainted(true);

        jLabel1.setFont(new Font("VL ゴシック", 0, 16));        // NOI18N
        jLabel1.setText("現在の状態：");

        Status_jLabel.setFont(new Font("VL ゴシック", 0, 16));        // NOI18N
        Status_jLabel.setText("待機");

        Setting_jButton.setFont(new Font("VL ゴシック", 0, 16));        // NOI18N
        Setting_jButton.setText("設定");
        Setting_jButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                Setting_jButtonActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(Alignment.TRAILING, false)
                        .addComponent(Status_jProgressBar, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGroup(Alignment.LEADING, layout.createSequentialGroup()
                            .addComponent(jLabel1)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(Status_jLabel))
                        .addGroup(Alignment.LEADING, layout.createSequentialGroup()
                            .addComponent(Start_jButton, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                            .addGap(120)
                            .addComponent(Setting_jButton, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)))
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jLabel1)
                        .addComponent(Status_jLabel))
                    .addGap(18)
                    .addComponent(Status_jProgressBar, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                    .addGap(49)
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(Start_jButton, GroupLayout.PREFERRED_SIZE, 41, GroupLayout.PREFERRED_SIZE)
                        .addComponent(Setting_jButton, GroupLayout.PREFERRED_SIZE, 41, GroupLayout.PREFERRED_SIZE))
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void Setting_jButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_Setting_jButtonActionPerformed
        // STANDBY edits settings and INITIALIZED cancels preparation; every other stage ignores
        // the button.
        switch( captureStatus ) {
            case STANDBY: {
                Setting_JDialog setting_JDialog = new Setting_JDialog(this, true);
                setting_JDialog.CaptureSettingToForm(captureSettingFile);
                setting_JDialog.setVisible(true);
                // Edits reach captureSettingFile only when isApplySetting is true; otherwise the
                // loaded settings stay unchanged.
                if( setting_JDialog.isApplySetting() ) {
                    setting_JDialog.FormToCaptureSetting(captureSettingFile);
                }
                setting_JDialog.dispose();
            }
            break;
            case INITIALIZED: {
                // A click first stops the waiting action thread: it raises the terminated flag,
                // polls every 100 ms until the thread ends, then lowers the flag.
                if( evt != null ) {
                    CallerexLibrary.INSTANCE.setTerminated(true);

                    while( captureActionThread.isAlive() ) {
                        try {
                            Thread.sleep(100);
                        } catch( InterruptedException ex ) {
                            Logger.getLogger(Capture_JFrame.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }

                    CallerexLibrary.INSTANCE.setTerminated(false);
                }

                // Preparation is abandoned with Finalize before returning to STANDBY.
                CallerexLibrary.INSTANCE.Finalize();

                setCaptureStatus(CaptureStatus.STANDBY);
            }
            break;
            case CAPTURING:
                break;
        }
    }//GEN-LAST:event_Setting_jButtonActionPerformed

    private void formWindowOpened(WindowEvent evt) {//GEN-FIRST:event_formWindowOpened
    }//GEN-LAST:event_formWindowOpened

    private void Start_jButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_Start_jButtonActionPerformed
        // Each stage gives the button a different job: STANDBY prepares, INITIALIZED starts
        // capture, and CAPTURING requests a stop; other stages ignore it.
        switch( captureStatus ) {
            case STANDBY:
                Status_jProgressBar.setValue(Status_jProgressBar.getMinimum());
                // Initialize runs on the calling thread between the INITIALIZING and INITIALIZED
                // updates, using the current settings.
                setCaptureStatus(CaptureStatus.INITIALIZING);

                //Kanechan_captureライブラリ初期化
                CallerexLibrary.INSTANCE.Initialize(captureSettingFile.getCaptureSetting());

                setCaptureStatus(CaptureStatus.INITIALIZED);

                //キャプチャ処理スレッド開始
                captureActionThread = new CaptureActionThread();
                // This action thread can start capture without a click when the library's wait
                // returns true.
                captureActionThread.start();
                break;
            case INITIALIZED: {
                // Skipped when the action thread itself called with a null event: it would wait on
                // its own isAlive, which stays true while its run is executing.
                if( evt != null ) {
                    CallerexLibrary.INSTANCE.setTerminated(true);

                    while( captureActionThread.isAlive() ) {
                        try {
                            Thread.sleep(100);
                        } catch( InterruptedException ex ) {
                            Logger.getLogger(Capture_JFrame.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }

                    CallerexLibrary.INSTANCE.setTerminated(false);
                }

                Status_jProgressBar.setValue(Status_jProgressBar.getMinimum());
                // CAPTURING is set before ParentThread and the new action thread start, so a
                // trigger from that thread lands in the stop case.
                setCaptureStatus(CaptureStatus.CAPTURING);

                //キャプチャ親スレッド開始
                parentThread = new ParentThread();
                parentThread.start();

                //キャプチャ処理スレッド開始
                captureActionThread = new CaptureActionThread();
                captureActionThread.start();
            }
            break;
            case CAPTURING:
                // Stopping is requested only through the terminated flag, raised on both paths;
                // ParentThread notices the end of capture by polling the capture thread.
                CallerexLibrary.INSTANCE.setTerminated(true);
                // Only a click waits for the action thread; a trigger call runs on that thread and
                // would never see it end.
                if( evt != null ) {
                    while( captureActionThread.isAlive() ) {
                        try {
                            Thread.sleep(100);
                        } catch( InterruptedException ex ) {
                            Logger.getLogger(Capture_JFrame.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
                break;
        }
    }//GEN-LAST:event_Start_jButtonActionPerformed

    private void formWindowClosing(WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
    }//GEN-LAST:event_formWindowClosing

    private void formWindowClosed(WindowEvent evt) {//GEN-FIRST:event_formWindowClosed
        // Ends the process once the frame is disposed, including any worker threads still running.
        System.exit(0);
    }//GEN-LAST:event_formWindowClosed

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        {
            try {
                // A failure to set the platform look and feel is only logged, and startup
                // continues.
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            } catch( ClassNotFoundException ex ) {
                Logger.getLogger(Capture_JFrame.class.getName()).log(Level.SEVERE, null, ex);
            } catch( InstantiationException ex ) {
                Logger.getLogger(Capture_JFrame.class.getName()).log(Level.SEVERE, null, ex);
            } catch( IllegalAccessException ex ) {
                Logger.getLogger(Capture_JFrame.class.getName()).log(Level.SEVERE, null, ex);
            } catch( UnsupportedLookAndFeelException ex ) {
                Logger.getLogger(Capture_JFrame.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        EventQueue.invokeLater(new Runnable() {
            public void run() {
                // The frame is built on the event thread; its constructor can show a message
                // dialog before the frame is visible.
                new Capture_JFrame().setVisible(true);
            }
        });
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton Setting_jButton;
    private JButton Start_jButton;
    private JLabel Status_jLabel;
    private JProgressBar Status_jProgressBar;
    private JLabel jLabel1;
    // End of variables declaration//GEN-END:variables
}
