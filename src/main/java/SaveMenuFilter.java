import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File filter of the image save dialog: folders and JPEG files.
 */
public class SaveMenuFilter extends FileFilter {

    public boolean accept(File f) {
	String name = f.getName().toLowerCase();
	return f.isDirectory() || name.endsWith(".jpg") || name.endsWith(".jpeg");
    }

    public String getDescription() {
	return "JPEG képek (*.jpg, *.jpeg)";
    }
}
