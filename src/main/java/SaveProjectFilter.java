import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File filter of the project dialogs: folders and project files.
 */
public class SaveProjectFilter extends FileFilter {

    public boolean accept(File f) {
	return f.isDirectory() || f.getName().toLowerCase().endsWith(".prj");
    }

    public String getDescription() {
	return "Projektek (*.prj)";
    }
}
