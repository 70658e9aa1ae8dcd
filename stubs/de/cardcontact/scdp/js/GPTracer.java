// Stand-in for the maker's tracer interface, which is not to be had.
package de.cardcontact.scdp.js;

/**
 * Receives the lines that scripts print.
 */
public interface GPTracer {

	public void trace(String line);
}
