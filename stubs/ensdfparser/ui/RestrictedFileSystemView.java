/*
 * Replacement for the ensdfparser library (outside code that cannot be had), written from its
 * callers: a plain file-system view for the file choosers, used when the default one cannot be
 * built.
 */
package ensdfparser.ui;

import java.io.File;
import java.io.IOException;

import javax.swing.filechooser.FileSystemView;

public class RestrictedFileSystemView extends FileSystemView {
	@Override
	public File createNewFolder(File containingDir) throws IOException {
		File dir = new File(containingDir, "NewFolder");
		for (int i = 1; dir.exists(); i++)
			dir = new File(containingDir, "NewFolder" + i);
		if (!dir.mkdir())
			throw new IOException("cannot create " + dir);
		return dir;
	}
}
