// Stand-in for the maker's file resource locator, which is not to be had.
package de.cardcontact.scdp.engine;

import java.io.File;

/**
 * Maps resource names to files below the system (type 2) or the user folder.
 */
public class FileResourceLocatorFS {

	private File sys;
	private File usr;

	public FileResourceLocatorFS(File sys, File usr) {
		this.sys = sys;
		this.usr = usr;
	}

	public String mapFilename(String name, int type) {
		return new File(type == 2 ? sys : usr, name).getPath();
	}
}
