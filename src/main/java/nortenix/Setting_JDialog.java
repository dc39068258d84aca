/*
 * Edits capture settings in a dialog whose window list comes from CallerexLibrary when the dialog
 * is built. The owner fills the form with CaptureSettingToForm, shows the dialog, and after it is
 * hidden reads isApplySetting. Only when that is true should the owner call FormToCaptureSetting,
 * which writes the parsed form into the CaptureSettingFile and saves Setting.ini. OK parses the
 * form into a throwaway CaptureSetting and runs CaptureSetting.check against the selected window,
 * so an invalid form never touches the owner's settings. OK and Cancel only hide the dialog, while
 * closing it from the title bar disposes it.
 */
package nortenix;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import callerex.CallerexLibrary;
import callerex.CaptureSetting;
import callerex.PathUtil;
import callerex.WindowInformationResult;

/**
 * Settings dialog. The form is filled from a CaptureSettingFile, and the values go back into it
 * only after OK has passed CaptureSetting.check.
 */
public class Setting_JDialog extends JDialog {

    /**
     * Set only by a successful OK and never cleared here, so Cancel or closing the window leaves
     * it false unless OK has already succeeded on this dialog.
     */
    private boolean applySetting = false;      //OKで閉じられたかどうか

    /** Creates new form Setting_JDialog */
    public Setting_JDialog(Frame parent, boolean modal) {
        super(parent, modal);
        // Must run first, because the loop below adds items to the combo box it creates.
        initComponents();

        //キャプチャ対象にできるウィンドウの一覧
        long count = CallerexLibrary.INSTANCE.createWindowList();
        // createWindowList has to be called before getWindowList, which reads entries 0 to count-1
        // of the list it built; a count of zero leaves the combo box empty, so no window can be
        // chosen.
        for( long i = 0; i < count; i++ ) {
            // Adding the first item makes JComboBox select it and fire its action event, so
            // Window_jComboBoxActionPerformed fills the info label for that window here.
            Window_jComboBox.addItem(CallerexLibrary.INSTANCE.getWindowList(i));
        }

        // Packs again now that the items and label text exist, so the dialog is sized for the
        // longest window entry rather than for the empty form.
        pack();
        // Centers over the owner frame, or on the screen when parent is null.
        setLocationRelativeTo(parent);
    }

    public boolean isApplySetting() {
        return applySetting;
    }

    //設定をフォームに表示する
    public void CaptureSettingToForm(CaptureSettingFile captureSettingFile) {
        // This is the same CaptureSetting object that FormToCaptureSetting later writes into, so
        // the form shows the owner's live values.
        CaptureSetting captureSetting = captureSettingFile.getCaptureSetting();

        VideoFileName_jTextField.setText(captureSettingFile.getVideoFileName());
        Fps_jTextField.setText(Long.toString(captureSetting.fps));
        SrcX_jTextField.setText(Long.toString(captureSetting.srcX));
        SrcY_jTextField.setText(Long.toString(captureSetting.srcY));
        SrcWidth_jTextField.setText(Long.toString(captureSetting.srcWidth));
        SrcHeight_jTextField.setText(Long.toString(captureSetting.srcHeight));
        DestWidth_jTextField.setText(Long.toString(captureSetting.destWidth));
        DestHeight_jTextField.setText(Long.toString(captureSetting.destHeight));
        MaxMemorySize_jTextField.setText(Long.toString(captureSetting.maxMemorySize));
        AffinityMask_jTextField.setText(Long.toString(captureSetting.affinityMask));
        // colorMatrix is an int and threadPriority is a float, so they are printed with
        // Integer.toString and Float.toString; the matching parse calls in FormToCaptureSetting
        // read these strings back unchanged.
        ColorMatrix_jTextField.setText(Integer.toString(captureSetting.colorMatrix));
        ThreadPriority_jTextField.setText(Float.toString(captureSetting.threadPriority));
        EnableEncodeThread_jCheckBox.setSelected(captureSetting.enableEncodeThread);
        EnableCompressThread_jCheckBox.setSelected(captureSetting.enableCompressThread);
        UseFullRange_jCheckBox.setSelected(captureSetting.useFullRange);
        UseAVX_jCheckBox.setSelected(captureSetting.useAVX);
        IsClientArea_jCheckBox.setSelected(captureSetting.isClientArea);
        DisabledDesktopComposition_jCheckBox.setSelected(captureSetting.disabledDesktopComposition);

        //ウィンドウIDが一致するウィンドウを選択
        for( int i = 0; i < Window_jComboBox.getItemCount(); i++ ) {
            // Matches by WindowID, not by position or title. If no entry matches, the combo box
            // keeps its current selection; if several match, the last one wins because the loop
            // never stops early.
            if( Window_jComboBox.getItemAt(i).WindowID == captureSetting.targetID ) {
                Window_jComboBox.setSelectedIndex(i);
            }
        }
    }

    //フォームの値を設定に反映し、Setting.ini に保存する
    public void FormToCaptureSetting(CaptureSettingFile captureSettingFile) {
        // Meant to be called after OK has succeeded, because the same text then parses without
        // error; a NumberFormatException here would leave earlier fields already changed and skip
        // the save below.
        FormToCaptureSetting(captureSettingFile.getCaptureSetting());
        captureSettingFile.setVideoFileName(VideoFileName_jTextField.getText());
        // Saves the setting and the video file name together, so both steps above must come first;
        // the path is PathUtil.CURRENT_PATH followed by Setting.ini, the file read at the next
        // start.
        captureSettingFile.saveToFile(PathUtil.CURRENT_PATH + "Setting.ini");
    }

    //フォームの値を読み取る(数値でない欄は NumberFormatException)
    private void FormToCaptureSetting(CaptureSetting captureSetting) {
        // getSelectedItem returns null when the window list is empty.
        WindowInformationResult wir = (WindowInformationResult) Window_jComboBox.getSelectedItem();

        // Fields are parsed in this order, and the first text that is not a valid number throws,
        // leaving the fields before it already assigned; Long.parseLong accepts an optional sign
        // but no spaces, so " 24" fails.
        captureSetting.fps = Long.parseLong(Fps_jTextField.getText());
        // Stores -1 as the target ID when no window is selected.
        captureSetting.targetID = (wir != null) ? wir.WindowID : -1;
        captureSetting.srcX = Long.parseLong(SrcX_jTextField.getText());
        captureSetting.srcY = Long.parseLong(SrcY_jTextField.getText());
        captureSetting.srcWidth = Long.parseLong(SrcWidth_jTextField.getText());
        captureSetting.srcHeight = Long.parseLong(SrcHeight_jTextField.getText());
        captureSetting.destWidth = Long.parseLong(DestWidth_jTextField.getText());
        captureSetting.destHeight = Long.parseLong(DestHeight_jTextField.getText());
        captureSetting.maxMemorySize = Long.parseLong(MaxMemorySize_jTextField.getText());
        captureSetting.affinityMask = Long.parseLong(AffinityMask_jTextField.getText());
        captureSetting.colorMatrix = Integer.parseInt(ColorMatrix_jTextField.getText());
        // Float.parseFloat accepts forms such as 0.75 or 1e-1, and a blank field throws
        // NumberFormatException just like the integer fields do.
        captureSetting.threadPriority = Float.parseFloat(ThreadPriority_jTextField.getText());
        // Check boxes cannot fail, so they are copied only after every numeric field has parsed.
        captureSetting.enableEncodeThread = EnableEncodeThread_jCheckBox.isSelected();
        captureSetting.enableCompressThread = EnableCompressThread_jCheckBox.isSelected();
        captureSetting.useFullRange = UseFullRange_jCheckBox.isSelected();
        captureSetting.useAVX = UseAVX_jCheckBox.isSelected();
        captureSetting.isClientArea = IsClientArea_jCheckBox.isSelected();
        captureSetting.disabledDesktopComposition = DisabledDesktopComposition_jCheckBox.isSelected();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanel1 = new JPanel();
        Window_jComboBox = new JComboBox<WindowInformationResult>();
        WindowInfo_jLabel = new JLabel();
        jPanel2 = new JPanel();
        jLabel1 = new JLabel();
        VideoFileName_jTextField = new JTextField();
        jLabel2 = new JLabel();
        Fps_jTextField = new JTextField();
        jLabel3 = new JLabel();
        SrcX_jTextField = new JTextField();
        jLabel4 = new JLabel();
        SrcY_jTextField = new JTextField();
        jLabel5 = new JLabel();
        SrcWidth_jTextField = new JTextField();
        jLabel6 = new JLabel();
        SrcHeight_jTextField = new JTextField();
        jLabel7 = new JLabel();
        DestWidth_jTextField = new JTextField();
        jLabel8 = new JLabel();
        DestHeight_jTextField = new JTextField();
        jLabel9 = new JLabel();
        MaxMemorySize_jTextField = new JTextField();
        jLabel10 = new JLabel();
        AffinityMask_jTextField = new JTextField();
        jLabel11 = new JLabel();
        ColorMatrix_jTextField = new JTextField();
        jLabel12 = new JLabel();
        ThreadPriority_jTextField = new JTextField();
        EnableEncodeThread_jCheckBox = new JCheckBox();
        EnableCompressThread_jCheckBox = new JCheckBox();
        UseFullRange_jCheckBox = new JCheckBox();
        UseAVX_jCheckBox = new JCheckBox();
        IsClientArea_jCheckBox = new JCheckBox();
        DisabledDesktopComposition_jCheckBox = new JCheckBox();
        jPanel3 = new JPanel();
        OK_jButton = new JButton();
        Cancel_jButton = new JButton();

        // Closing from the title bar disposes the dialog without running either button handler, so
        // applySetting keeps its value.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("設定");

        jPanel1.setBorder(BorderFactory.createTitledBorder(null, "キャプチャ対象ウィンドウ", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("VL ゴシック", 0, 16)));        // NOI18N
        jPanel1.setLayout(new BorderLayout());

        Window_jComboBox.setFont(new Font("VL ゴシック", 0, 16));        // NOI18N
        // Fires on every change of selection, including the automatic one when the first window is
        // added and setSelectedIndex in CaptureSettingToForm.
        Window_jComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                Window_jComboBoxActionPerformed(evt);
            }
        });
        jPanel1.add(Window_jComboBox, BorderLayout.NORTH);

        WindowInfo_jLabel.setFont(new Font("VL ゴシック", 0, 16));        // NOI18N
        jPanel1.add(WindowInfo_jLabel, BorderLayout.CENTER);

        getContentPane().add(jPanel1, BorderLayout.NORTH);

        // Zero rows lets GridLayout add rows as needed in two columns, so each label lands left of
        // the field added after it; the six check boxes that follow fill three rows, two per row,
        // with gaps of 8 px across and 4 px down.
        jPanel2.setLayout(new GridLayout(0, 2, 8, 4));

        jLabel1.setFont(new Font("VL ゴシック", 0, 16));        // NOI18N
        jLabel1.setText("ビデオファイル名");
        jPanel2.add(jLabel1);
        jPanel2.add(VideoFileName_jTextField);

        jLabel2.setFont(new Font("VL ゴシック", 0, 16));        // NOI18N
        jLabel2.setText("FPS");
        jPanel2.add(jLabel2);
        jPanel2.add(Fps_jTextField);

        jLabel3.setFont(new Font("VL ゴシック", 0, 16));        // NOI18N
        jLabel3.setText("キャプチャ範囲 X");
        jPanel2.add(jLabel3);
        jPanel2.add(SrcX_jTextField);

        jLabel4.setFont(new Font("VL ゴシック", 0, 16));        // NOI18N
        jLabel4.setText("キャプチャ範囲 Y");
        jPanel2.add(jLabel4);
        jPanel2.add(SrcY_jTextField);

        jLabel5.setFont(new Font("VL ゴシック", 0, 16));        // NOI18N
        jLabel5.setText("キャプチャ範囲 Width");
        jPanel2.add(jLabel5);
        jPanel2.add(SrcWidth_jTextField);

        jLabel6.setFont(new Font("VL ゴシック", 0, 16));        // NOI18N
        jLabel6.setText("キャプチャ範囲 Height");
        jPanel2.add(jLabel6);
        jPanel2.add(SrcHeight_jTextField);

        jLabel7.setFont(new Font("VL ゴシック", 0, 16));        // NOI18N
        jLabel7.setText("縮小 Width");
        jPanel2.add(jLabel7);
        jPanel2.add(DestWidth_jTextField);

        jLabel8.setFont(new Font("VL ゴシック", 0, 16));        // NOI18N
        jLabel8.setText("縮小 Height");
        jPanel2.add(jLabel8);
        jPanel2.add(DestHeight_jTextField);

        jLabel9.setFont(new Font("VL ゴシック", 0, 16));        // NOI18N
        jLabel9.setText("最大メモリ (バイト)");
        jPanel2.add(jLabel9);
        jPanel2.add(MaxMemorySize_jTextField);

        jLabel10.setFont(new Font("VL ゴシック", 0, 16));        // NOI18N
        jLabel10.setText("アフィニティマスク");
        jPanel2.add(jLabel10);
        jPanel2.add(AffinityMask_jTextField);

        jLabel11.setFont(new Font("VL ゴシック", 0, 16));        // NOI18N
        jLabel11.setText("色変換テーブル");
        jPanel2.add(jLabel11);
        jPanel2.add(ColorMatrix_jTextField);

        jLabel12.setFont(new Font("VL ゴシック", 0, 16));        // NOI18N
        jLabel12.setText("スレッド優先度");
        jPanel2.add(jLabel12);
        jPanel2.add(ThreadPriority_jTextField);

        EnableEncodeThread_jCheckBox.setFont(new Font("VL ゴシック", 0, 16));        // NOI18N
        EnableEncodeThread_jCheckBox.setText("エンコードスレッド");
        jPanel2.add(EnableEncodeThread_jCheckBox);

        EnableCompressThread_jCheckBox.setFont(new Font("VL ゴシック", 0, 16));        // NOI18N
        EnableCompressThread_jCheckBox.setText("圧縮スレッド");
        jPanel2.add(EnableCompressThread_jCheckBox);

        UseFullRange_jCheckBox.setFont(new Font("VL ゴシック", 0, 16));        // NOI18N
        UseFullRange_jCheckBox.setText("フルレンジ (0-255)");
        jPanel2.add(UseFullRange_jCheckBox);

        UseAVX_jCheckBox.setFont(new Font("VL ゴシック", 0, 16));        // NOI18N
        UseAVX_jCheckBox.setText("AVX 命令を使う");
        jPanel2.add(UseAVX_jCheckBox);

        IsClientArea_jCheckBox.setFont(new Font("VL ゴシック", 0, 16));        // NOI18N
        IsClientArea_jCheckBox.setText("クライアント領域");
        jPanel2.add(IsClientArea_jCheckBox);

        DisabledDesktopComposition_jCheckBox.setFont(new Font("VL ゴシック", 0, 16));        // NOI18N
        DisabledDesktopComposition_jCheckBox.setText("デスクトップコンポジション無効");
        jPanel2.add(DisabledDesktopComposition_jCheckBox);

        getContentPane().add(jPanel2, BorderLayout.CENTER);

        // Right-aligned flow keeps OK and キャンセル together at the lower right, in the order they are
        // added.
        jPanel3.setLayout(new FlowLayout(FlowLayout.RIGHT));

        OK_jButton.setFont(new Font("VL ゴシック", 0, 16));        // NOI18N
        OK_jButton.setText("OK");
        OK_jButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                OK_jButtonActionPerformed(evt);
            }
        });
        jPanel3.add(OK_jButton);

        Cancel_jButton.setFont(new Font("VL ゴシック", 0, 16));        // NOI18N
        Cancel_jButton.setText("キャンセル");
        Cancel_jButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                Cancel_jButtonActionPerformed(evt);
            }
        });
        jPanel3.add(Cancel_jButton);

        getContentPane().add(jPanel3, BorderLayout.SOUTH);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Updates the info label below the combo box from the newly selected window's toStringEx.
     */
    private void Window_jComboBoxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_Window_jComboBoxActionPerformed
        //選択されたウィンドウの大きさを表示
        WindowInfo_jLabel.setText(((WindowInformationResult) Window_jComboBox.getSelectedItem()).toStringEx());
    }//GEN-LAST:event_Window_jComboBoxActionPerformed

    private void OK_jButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_OK_jButtonActionPerformed
        // A value that is not a number and a failed check both arrive as NumberFormatException;
        // the dialog stays open and nothing is applied.
        try {
            // A fresh CaptureSetting receives the parsed values, so neither a parse failure nor a
            // failed check changes the owner's settings; the owner applies the form itself through
            // FormToCaptureSetting once isApplySetting is true.
            CaptureSetting captureSetting = new CaptureSetting();
            FormToCaptureSetting(captureSetting);
            // check receives the selected window, or null when there is none, which the tests show
            // limits it to the even-size rules; it reports all of its errors in one
            // NumberFormatException whose message lists them.
            captureSetting.check((WindowInformationResult) Window_jComboBox.getSelectedItem());
        } catch( NumberFormatException ex ) {
            // For a non-numeric field the message is the parser's own and quotes the bad text, so
            // "abc" typed into FPS appears in this error.
            JOptionPane.showMessageDialog(this, "設定に誤りがあります。\n" + ex.getMessage(), "エラー", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Set before hiding, because for a modal dialog setVisible(false) lets the owner's
        // setVisible(true) call return, and the owner reads isApplySetting right after.
        applySetting = true;
        setVisible(false);
    }//GEN-LAST:event_OK_jButtonActionPerformed

    private void Cancel_jButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_Cancel_jButtonActionPerformed
        // Only hides the dialog; the owner gets control back with applySetting unchanged, and
        // Cancel itself copies nothing.
        setVisible(false);
    }//GEN-LAST:event_Cancel_jButtonActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JTextField AffinityMask_jTextField;
    private JButton Cancel_jButton;
    private JTextField ColorMatrix_jTextField;
    private JTextField DestHeight_jTextField;
    private JTextField DestWidth_jTextField;
    private JCheckBox DisabledDesktopComposition_jCheckBox;
    private JCheckBox EnableCompressThread_jCheckBox;
    private JCheckBox EnableEncodeThread_jCheckBox;
    private JTextField Fps_jTextField;
    private JCheckBox IsClientArea_jCheckBox;
    private JTextField MaxMemorySize_jTextField;
    private JButton OK_jButton;
    private JTextField SrcHeight_jTextField;
    private JTextField SrcWidth_jTextField;
    private JTextField SrcX_jTextField;
    private JTextField SrcY_jTextField;
    private JTextField ThreadPriority_jTextField;
    private JCheckBox UseAVX_jCheckBox;
    private JCheckBox UseFullRange_jCheckBox;
    private JTextField VideoFileName_jTextField;
    private JLabel WindowInfo_jLabel;
    /**
     * Holds the WindowInformationResult objects from CallerexLibrary; its selection supplies
     * targetID and the window passed to CaptureSetting.check.
     */
    private JComboBox<WindowInformationResult> Window_jComboBox;
    private JLabel jLabel1;
    private JLabel jLabel10;
    private JLabel jLabel11;
    private JLabel jLabel12;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    // End of variables declaration//GEN-END:variables
}
