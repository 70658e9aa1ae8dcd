/*
 * Runs one remote card session on a pool thread. It creates a dynamic scope, looks up the script
 * function performCardUpdate, and calls it with a script-side session object, the request path and
 * the query string. A normal return counts as an invocation, and any failure is logged.
 * Context.enter and Context.exit both run on the same worker thread.
 */
package org.obleria.scriptingserver;

import de.cardcontact.scdp.engine.Engine;
import de.cardcontact.scdp.js.GPTracer;

import javax.servlet.http.HttpSession;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.obleria.scriptingserver.js.JsHttpSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A card session including the interaction with the card.
 * It runs as a Runnable in a separate thread and invokes the
 * script function performCardUpdate.
 */
public class CardUpdate implements Runnable {
    final Logger logger = LoggerFactory.getLogger(CardUpdate.class);
	
    private ScriptingEngine scriptingEngine;
	private HttpSession session;
	private String pathInfo;
	private String queryInfo;
	
	public CardUpdate(ScriptingEngine engine, HttpSession session, String pathInfo, String queryInfo) {
		this.scriptingEngine = engine;
		this.session = session;
		this.pathInfo = pathInfo;
		this.queryInfo = queryInfo;
	}

	/**
	 * Caches the script object in the servlet session under "HttpSession", so later updates in
	 * that session reuse it until the session is invalidated.
	 */
	private JsHttpSession getSession(Context cx, Scriptable scope) {
		Object o = session.getAttribute("HttpSession");
		if (o != null) {
			return (JsHttpSession) o;
		}
		Object[] param = {session};
		JsHttpSession jssession = (JsHttpSession) cx.newObject(scope, "HttpSession", param);
		session.setAttribute("HttpSession", jssession);
		return jssession;
	}
	
	@Override
	public void run() {
		Engine engine = scriptingEngine.getEngine();
		Scriptable scope = engine.newDynamicScope("Object");
		Function handler = (Function) ScriptableObject.getProperty(scope, "performCardUpdate");
		try {
			Context ctx = Context.enter();
			// Replaces the engine's last trace, so the admin page shows the trace of the most
			// recent card update.
			GPTracer tracer = scriptingEngine.newGPTracer();
			engine.setTracerForContext(ctx, tracer);

			Object[] argcall = new Object[] {
				getSession(ctx, scope),
				pathInfo,
				queryInfo
			};	
			handler.call(ctx, scope, scope, argcall);

			// Reached only when the handler returns without throwing.
			scriptingEngine.countInvocation();
		}
		catch (RhinoException re) {
			String msg = scriptingEngine.handleRhinoExceptionMessage(re);
			logger.error(msg);
		}
		catch (Exception e) {
			logger.error("Card access exception", e);
		}
		finally {
			Context.exit();
		}		
	}

}
