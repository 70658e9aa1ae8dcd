// Stand-in for the maker's shell object, which is not to be had.
package de.cardcontact.scdp.engine;

import de.cardcontact.scdp.js.GPTracer;

import java.io.PrintStream;

import org.mozilla.javascript.ScriptableObject;

/**
 * Scope of the interactive shell; what its scripts print goes to its output stream.
 */
public class Shell extends ScriptableObject implements GPTracer {

	private PrintStream out = System.out;

	@Override
	public String getClassName() {
		return "Shell";
	}

	public void setOutputStream(PrintStream out) {
		this.out = out;
	}

	@Override
	public void trace(String line) {
		out.println(line);
	}
}
