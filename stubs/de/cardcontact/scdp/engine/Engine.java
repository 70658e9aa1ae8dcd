// Stand-in for the maker's scripting engine, which is not to be had.
package de.cardcontact.scdp.engine;

import de.cardcontact.scdp.js.GPTracer;

import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Rhino shared scope with a global print() that writes to the tracer
 * set for the current Context or else to the engine's tracer.
 */
public class Engine {

	private ScriptableObject sharedScope;
	private FileResourceLocatorFS fileResourceLocator;
	private GPTracer tracer;
	private int runtimeEnvironmentType;

	public void setRuntimeEnvironmentType(int type) {
		runtimeEnvironmentType = type;
	}

	public void setFileResourceLocator(FileResourceLocatorFS locator) {
		fileResourceLocator = locator;
	}

	public void initializeModule() {
		Context cx = Context.enter();
		try {
			sharedScope = cx.initStandardObjects();
			sharedScope.defineProperty("print", new BaseFunction() {
				@Override
				public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
					StringBuilder line = new StringBuilder();
					for (Object arg : args) {
						line.append(line.length() > 0 ? " " : "").append(Context.toString(arg));
					}
					GPTracer t = (GPTracer) cx.getThreadLocal(GPTracer.class);
					(t != null ? t : tracer).trace(line.toString());
					return Context.getUndefinedValue();
				}
			}, ScriptableObject.DONTENUM);
			ScriptableObject.defineClass(sharedScope, Shell.class);
		}
		catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		finally {
			Context.exit();
		}
	}

	public ScriptableObject getSharedScope() {
		return sharedScope;
	}

	public void setTracer(GPTracer tracer) {
		this.tracer = tracer;
	}

	public void setTracerForContext(Context cx, GPTracer tracer) {
		cx.putThreadLocal(GPTracer.class, tracer);
	}

	/**
	 * Evaluate the named script in the shared scope.
	 */
	public void executeSetupScript(String name) throws IOException {
		String fname = fileResourceLocator.mapFilename(name, 1);
		Context cx = Context.enter();
		try (Reader reader = new FileReader(fname)) {
			cx.evaluateReader(sharedScope, reader, name, 1, null);
		}
		finally {
			Context.exit();
		}
	}

	/**
	 * Create a new object of the given class that has the shared scope as
	 * prototype and no parent.
	 */
	public Scriptable newDynamicScope(String className) {
		Context cx = Context.enter();
		try {
			Scriptable scope = cx.newObject(sharedScope, className);
			scope.setPrototype(sharedScope);
			scope.setParentScope(null);
			return scope;
		}
		finally {
			Context.exit();
		}
	}

	public static void printRhinoExceptionMessage(RhinoException re, PrintStream ps) {
		ps.println(re.getMessage());
		ps.print(re.getScriptStackTrace());
	}
}
