/*
 * Lets a file chooser list every directory plus any file whose lowercased name ends in .kvf;
 * getDescription supplies the label the chooser shows for this filter.
 */
package nortenix;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Save dialog filter for captured video files. Directories stay visible so the user can move
 * between them.
 */
public class KVFFileFilter extends FileFilter {

    @Override
    public boolean accept(File f) {
        // 拡張子は大文字小文字を区別しない(ParentThread の付加規則と同じ)
        return f.isDirectory() || f.getName().toLowerCase().endsWith(".kvf");
    }

    @Override
    public String getDescription() {
        return "KVF ファイル (*.kvf)";
    }
}
