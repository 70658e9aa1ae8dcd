package org.obleria.scriptingserver;

import de.cardcontact.scdp.engine.BaseCommandProcessor;
import de.cardcontact.scdp.engine.ScriptExecutor;
import de.cardcontact.scdp.engine.Shell;

/**
 * Thread that runs the interactive shell. This thread can
 * only be used in environments where standard input is
 * assigned and provides a command shell to start script
 * executions.
 * 
 * This functionality is only useful for debugging or testing.
 * 
 */
public class InteractiveShell extends Thread {

	private ScriptingEngine se;

	public InteractiveShell(ScriptingEngine se) {
		this.se = se;
	}

	@Override
	public void run() {
		ScriptExecutor sx = new ScriptExecutor();
		sx.start();

		BaseCommandProcessor cp = new BaseCommandProcessor();

		cp.setInputStream(System.in);
		cp.setOutputStream(System.out);

		cp.setScriptExecutor(sx);

		// Life cycle value 2 requests a restart of the shell
		do {
			Shell s = (Shell) se.getEngine().newDynamicScope("Shell");
			s.setOutputStream(System.out);
			cp.setShellObject(s);
			cp.run();
		} while (cp.getLifeCycle() == 2);

		sx.shutdown();

	}

}
