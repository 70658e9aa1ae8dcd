/*
 * Feeds a fixed script to InteractiveShell through System.in and captures System.out. Both streams
 * are restored in finally, so later tests keep the real ones.
 */
package org.obleria.scriptingserver;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Map;

import org.junit.jupiter.api.Test;

class InteractiveShellTest extends WebAppTest {

	@Test
	void shellEvaluatesInputLines() throws Exception {
		start(Map.of());
		String input = "1 + 2\nperformCardUpdate({}, '/shell', 'x=1')\nvar y = 5\nvar x = ;\ny * 2\nrestart\ntypeof y\n";
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream written = new ByteArrayOutputStream();
		try {
			System.setIn(new ByteArrayInputStream(input.getBytes()));
			System.setOut(new PrintStream(written, true));
			new InteractiveShell(engine()).run();
		}
		finally {
			System.setIn(in);
			System.setOut(out);
		}
		String shell = written.toString();
		// Each "> " prompt precedes one result. The print from performCardUpdate appears before
		// its undefined return value. "restart" prints nothing before the next prompt, and typeof
		// y is then undefined, so the restarted shell no longer sees y.
		assertTrue(shell.startsWith("> 3\n> performCardUpdate /shell?x=1, card update 1 in this session\nundefined\n"
				+ "> undefined\n> syntax error (shell#1)\n> 10\n> > undefined\n> "), shell);
	}
}
