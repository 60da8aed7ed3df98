/*
 * Lets a Swing file chooser show folders and files whose lower-cased names end in one of five
 * image extensions, under a fixed description.
 */
import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File filter of the open dialog: folders and images.
 */
public class OpenMenuFilter extends FileFilter {

    public boolean accept(File f) {
	String name = f.getName().toLowerCase();
	return f.isDirectory() || name.endsWith(".jpg") || name.endsWith(".jpeg")
		|| name.endsWith(".png") || name.endsWith(".gif") || name.endsWith(".bmp");
    }

    public String getDescription() {
	return "Képek (*.jpg, *.jpeg, *.png, *.gif, *.bmp)";
    }
}
