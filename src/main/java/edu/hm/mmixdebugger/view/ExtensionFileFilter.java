package edu.hm.mmixdebugger.view;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.filechooser.FileFilter;

/**
 * File filter for the file choosers: lets directories and the files with one of the added
 * extensions pass.
 */
public class ExtensionFileFilter extends FileFilter {

	private List<String> extensions = new ArrayList<String>();

	private String description = "";

	/**
	 * @param extension an extension without the dot, e.g. "mms"
	 */
	public void addExtension(String extension) {
		extensions.add(extension.toLowerCase());
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public boolean accept(File f) {
		if (f.isDirectory()) {
			return true;
		}
		String name = f.getName();
		int dot = name.lastIndexOf('.');
		return (dot >= 0) && extensions.contains(name.substring(dot + 1).toLowerCase());
	}
}
