// Stand-in for the maker's command processor, which is not to be had.
package de.cardcontact.scdp.engine;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.concurrent.ExecutionException;

/**
 * Reads a script line at a time, has the executor evaluate it in the shell
 * object and writes the result. End of input ends with life cycle 0, a
 * "restart" line with life cycle 2.
 */
public class BaseCommandProcessor {

	private BufferedReader in;
	private PrintStream out;
	private ScriptExecutor executor;
	private Shell shell;
	private int lifeCycle;

	public void setInputStream(InputStream in) {
		this.in = new BufferedReader(new InputStreamReader(in));
	}

	public void setOutputStream(PrintStream out) {
		this.out = out;
	}

	public void setScriptExecutor(ScriptExecutor executor) {
		this.executor = executor;
	}

	public void setShellObject(Shell shell) {
		this.shell = shell;
	}

	public int getLifeCycle() {
		return lifeCycle;
	}

	public void run() {
		lifeCycle = 0;
		try {
			while (true) {
				out.print("> ");
				out.flush();
				String line = in.readLine();
				if (line == null) {
					return;
				}
				if (line.trim().equals("restart")) {
					lifeCycle = 2;
					return;
				}
				try {
					out.println(executor.evaluate(shell, line));
				}
				catch (ExecutionException e) {
					out.println(e.getCause().getMessage());
				}
			}
		}
		catch (IOException | InterruptedException e) {
			out.println(e);
		}
	}
}
