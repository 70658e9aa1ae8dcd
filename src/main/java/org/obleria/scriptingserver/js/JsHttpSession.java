package org.obleria.scriptingserver.js;

import javax.servlet.http.HttpSession;

import org.mozilla.javascript.ScriptableObject;

/**
 * JavaScript host object HttpSession wrapping the servlet session of
 * a remote card session.
 */
public class JsHttpSession extends ScriptableObject {

	private static final long serialVersionUID = 1L;

	private HttpSession session;

	public JsHttpSession() {
	}

	public JsHttpSession(Object session) {
		this.session = (HttpSession) session;
	}

	@Override
	public String getClassName() {
		return "HttpSession";
	}
}
