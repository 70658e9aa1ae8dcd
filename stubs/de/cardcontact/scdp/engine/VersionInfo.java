// Stand-in for the maker's version information, which is not to be had.
package de.cardcontact.scdp.engine;

public class VersionInfo {

	public static String getVersion() {
		return "stand-in";
	}
}
