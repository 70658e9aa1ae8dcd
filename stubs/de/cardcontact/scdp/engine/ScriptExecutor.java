// Stand-in for the maker's script executor, which is not to be had.
package de.cardcontact.scdp.engine;

import de.cardcontact.scdp.js.GPTracer;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;

import org.mozilla.javascript.Context;

/**
 * Thread on which the scripts typed into the shell are evaluated.
 */
public class ScriptExecutor extends Thread {

	private BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();

	public ScriptExecutor() {
		super("ScriptExecutor");
		setDaemon(true);
	}

	@Override
	public void run() {
		try {
			while (true) {
				queue.take().run();
			}
		}
		catch (InterruptedException e) {
			// shutdown
		}
	}

	public void shutdown() {
		interrupt();
	}

	/**
	 * Evaluate the source in the shell's scope, printing to the shell, and
	 * return the result as string.
	 */
	String evaluate(Shell shell, String source) throws InterruptedException, ExecutionException {
		FutureTask<String> task = new FutureTask<String>(() -> {
			Context cx = Context.enter();
			try {
				cx.putThreadLocal(GPTracer.class, shell);
				return Context.toString(cx.evaluateString(shell, source, "shell", 1, null));
			}
			finally {
				Context.exit();
			}
		});
		queue.add(task);
		return task.get();
	}
}
