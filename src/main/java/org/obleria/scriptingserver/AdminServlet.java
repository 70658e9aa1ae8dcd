/*
 * Provides the admin HTTP interface for the scripting engine. GET requests can run a restart or
 * clear command taken from the query string and then redirect, or they render a status page built
 * from the engine's counters, last exception and traces. PUT and POST requests evaluate an
 * uploaded script, but only when uploads are enabled. Every request except an upload refused for
 * being disabled must arrive on the configured admin port. init must find the engine that
 * ContextListener stores in the servlet context, and every page is wrapped in the same header and
 * footer by deliverPage.
 */
package org.obleria.scriptingserver;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;

import javax.servlet.ServletContext;
import javax.servlet.UnavailableException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.mozilla.javascript.RhinoException;

/**
 * The Servlet provides basic administrative functionality like restart
 * and clearing the last scripting exception. It also delivers a small
 * status page.
 * 
 * It is expected to be mapped to "/admin".
 * 
 * The access to this servlet should be restricted to trustworthy
 * users.
 */
public class AdminServlet extends HttpServlet {

	private static final long serialVersionUID = -5074383684785359362L;

	/**
	 * Shared by all requests and taken from the servlet context attribute, so a restart through it
	 * affects every other servlet that uses the same engine.
	 */
	private ScriptingEngine scriptingEngine;
	/**
	 * Stays false unless the scriptUpload parameter is exactly "enabled".
	 */
	private boolean scriptUploadAllowed = false;
	/**
	 * Compared with the local port each request arrived on, not the client's port.
	 */
	private int adminPort = 8088;
	
	public void init() throws UnavailableException {
		ServletContext ctx = this.getServletContext();
		String scriptUpload = ctx.getInitParameter("scriptUpload");
		if (scriptUpload != null) {
			// The comparison is case-sensitive, so "Enabled" or any other value leaves uploads
			// disabled.
			scriptUploadAllowed = scriptUpload.equals("enabled");
		}
		String adminPortStr = ctx.getInitParameter("adminPort");
		if (adminPortStr != null) {
			// A non-numeric value makes parseInt throw NumberFormatException, which fails servlet
			// initialization.
			adminPort = Integer.parseInt(adminPortStr);
		}			
		scriptingEngine = (ScriptingEngine) ctx.getAttribute(ScriptingEngine.ATTRIBUTE_NAME);
		if (scriptingEngine == null) {
			// UnavailableException keeps the container from putting this servlet into service.
			throw new UnavailableException("Attribute " + ScriptingEngine.ATTRIBUTE_NAME + " not found in ServletContext");
		}
	}
		
	/**
	 * Writes the header, then the body as is, then the footer, and closes the writer, so callers
	 * pass ready-made HTML and must set the status before calling.
	 */
	public void deliverPage(HttpServletResponse resp, String body) throws IOException {
		// Output status in HTML formatting
		resp.setContentType("text/html");
		PrintWriter out = resp.getWriter();
		// The navigation links send the restart and clear commands to doGet, and the meta tag
		// reloads the page every 30 seconds.
		String header = 
				"<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">\n" +
				"<html>\n" +
				"<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=ISO-8859-1\">\n" +
				"<title>ObleRia Scripting Server</title>\n" +
				"<link rel=stylesheet type=\"text/css\" href=\"../css/style.css\">\n" +
				"<meta http-equiv=\"refresh\" content=\"30;\">\n" +
				"</head>\n" +
				"<body>\n" + 
				"<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" width=\"750\" align=\"center\">\n" +
				"  <tr>\n" + 
				"    <td height=\"80\" colspan=\"5\" class=\"pb\"><div align=\"left\"><a href=\"http://www.vendor.example\"><img src=\"../images/banner.jpg\" width=\"750\" height=\"80\" border=\"0\"></a></div></td>\n" +
				"  </tr>\n" +
				"  <tr height=\"20\">\n" +
				"  </tr>\n" +
				"  <tr>\n" +
				"    <td width=\"100\" valign=\"top\" align=\"left\">\n" + 
				"    <br>\n" +
				"    <p><b>Scripting Server</b></p>\n" +
				"    <a href=\"index.html\">Admin</a><br>\n" +
				"    <a href=\"../doc/index.html\">Doc</a><br>\n" +
				"    <a href=\"../admin?restart\">Restart</a><br>\n" +
				"    <a href=\"../admin?clear\">Clear Error</a><br>\n" +
				"    <a href=\"../se\">SE</a><br>\n" +
				"    <br>\n" +
				"    </td>\n" +
				"    <td width=\"650\" align=\"left\">\n" +
				"    <br/>\n";
		String footer =
				"<br>\n" +
				"<p class=\"copyright\">&copy; Copyright 2003 - 2015 <a href=\"http://www.vendor.example\">Example Vendor</a> Ltd., Sample Town</p>\n" +
				"    </td>\n" +
				"  </tr>\n" +
				"</table>\n" +
				"</body>\n" +
				"</html>";
		out.println(header);
		out.println(body);
		out.println(footer);
		out.close();
	}

	/**
	 * The upload flag is checked before the port, so a request with uploads disabled gets the
	 * upload message on any port. A successful upload writes no body and keeps the default status.
	 */
	public void doPut(HttpServletRequest req, HttpServletResponse resp) throws IOException {

		// deliver PUT body as script
		if (!scriptUploadAllowed) {
			resp.setStatus(HttpServletResponse.SC_FORBIDDEN);
			String page =
				"<h1>Access denied</h1>\n" +
				"<p>Script upload with POST or PUT disabled in configuration.</p>\n" +
				"<p>Set scriptUpload in web.xml to \"enabled\" to allow.</p>\n";
			deliverPage(resp,  page);
			return;		
		}
		// For example, with the default adminPort of 8088, a request received on port 8080 is
		// refused.
		if (req.getLocalPort() != adminPort) {
			resp.setStatus(HttpServletResponse.SC_FORBIDDEN);
			String page =
				"<h1>Access denied</h1>\n" +
				"<p>Administrative functions only allowed on admin port.</p>\n" +
				"<p>See adminPort in web.xml for port configured. Default port is 8088.</p>\n";
			deliverPage(resp,  page);
			return;
		}
		Reader reader = req.getReader();
		try {
			String filename = req.getHeader("X-Content-Name");
			if (filename == null) {
				// This name appears in script error messages when the client sends no
				// X-Content-Name header.
				filename = "PostedOverHTTP";
			}
			// The script is evaluated in the engine's shared scope, so its definitions stay
			// available to later requests.
			scriptingEngine.runScript(reader, filename);
		}
		catch (RhinoException re) {
			resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			String page =
				"<h1>Scripting exception: </h1>\n" +
				"<pre>" + scriptingEngine.handleRhinoExceptionMessage(re) + "</pre>\n";
			deliverPage(resp,  page);
		}
	}
	
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		// POST is handled exactly like PUT and passes through the same two checks.
		doPut(req, resp);
	}
	
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		
		// The status page is also limited to the admin port.
		if (req.getLocalPort() != adminPort) {
			resp.setStatus(HttpServletResponse.SC_FORBIDDEN);
			String page =
				"<h1>Access denied</h1>\n" +
				"<p>Administrative functions only allowed on admin port.</p>\n" +
				"<p>See adminPort in web.xml for port configured. Default port is 8088.</p>\n";
			deliverPage(resp,  page);
			return;
		}
		
		// Process given command which are one-time events (restart, clear).
		// The restart function reevaluates the configuration scripts.
		//
		// The clear function simply clears the last scripting exception
		String command = req.getQueryString();

		if (command != null) {
			// The whole query must equal "restart", ignoring case, so "restart=1" falls through to
			// page handling.
			if (command.equalsIgnoreCase("restart")) {
				// Builds a new Engine, reruns the configuration script, clears the last exception
				// and resets the invocation counter.
				scriptingEngine.startScriptingFramework();
				// Passing false looks up the existing session without creating a new one.
				HttpSession session = req.getSession(false);
				// Clear session data in order to activate new scripts after
				// the restart
				if (session != null) {
					// Invalidating the session drops cached attributes, such as the script session
					// wrapper that CardUpdate stores under "HttpSession".
					session.invalidate();
				}
				// Redirecting means a browser reload does not repeat the command.
				resp.sendRedirect(req.getContextPath() + "/admin/index.html");
				return;
			}
			else if (command.equalsIgnoreCase("clear")) {
				scriptingEngine.clearLastRhinoException();
				// Only asks the JVM to collect garbage; the JVM may ignore the request.
				System.gc();
				resp.sendRedirect(req.getContextPath() + "/admin/index.html");
				return;
			}
		}
		
		// Holds the path after the servlet mapping, for example "/index.html" for a request to
		// "/admin/index.html".
		String resource = req.getPathInfo();

		// Only the exact path "/index.html" renders the page; a null path or any other path is
		// redirected there.
		if ((resource != null) && (resource.equals("/index.html"))) {
			String statusPage =
				"<h1>ObleRia Scripting Server " + scriptingEngine.getServerVersion() + "</h1>\n" +
				"<h2>Server Status</h2>\n" +
				"<p>" + scriptingEngine.getStatus() + "</p>\n" +
				"<p>Total number of requests served: " + scriptingEngine.getInvocationCounter() + "</p>\n" + 
				"<p>Number of scripting exceptions: " + scriptingEngine.getExceptionCounter() + "</p>\n" +
				"<h2>Last scripting exception</h2>\n" +
				"<p>(" + scriptingEngine.getLastRhinoExceptionTimestamp() + ")</p>\n" +
				"<pre>" + scriptingEngine.getLastRhinoExceptionMessage() + "</pre>\n" +
				"<h2>Last scripting trace</h2>\n" +
				"<pre>" + scriptingEngine.getLastTrace() + "</pre>\n" +
				"<h2>Configuration script trace</h2>\n" +
				"<pre>" + scriptingEngine.getDefaultTrace() + "</pre>\n";
			deliverPage(resp,  statusPage);
		}
		else {
			// redirect to index.html
			resp.sendRedirect(req.getContextPath() + "/admin/index.html");
		}
	}
}
