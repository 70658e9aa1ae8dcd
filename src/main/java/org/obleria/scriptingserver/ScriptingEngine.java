package org.obleria.scriptingserver;

import de.cardcontact.scdp.engine.Engine;
import de.cardcontact.scdp.engine.FileResourceLocatorFS;
import de.cardcontact.scdp.engine.GPTracerSLFAdapter;
import de.cardcontact.scdp.engine.LogbackInitializer;
import de.cardcontact.scdp.engine.VersionInfo;
import de.cardcontact.scdp.js.GPTracer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.util.Date;
import java.util.Properties;

import javax.servlet.ServletContext;

import opencard.core.service.SmartCard;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.ScriptableObject;
import org.obleria.scriptingserver.js.JsHttpSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Encapsulation of the scripting environment providing initialization
 * and runtime APIs.
 * 
 * If interactive shell has been enabled in the servlet context parameter,
 * a simple shell is implemented as debug facility on the standard input. This
 * is only useful for debugging or testing.
 * 
 */
public class ScriptingEngine {
	
	/**
	 * The name used to attach ScriptingEngine Object as
	 * servlet context attribute.
	 */
	public static final String ATTRIBUTE_NAME = "scriptingEngine";

	final Logger logger = LoggerFactory.getLogger(ScriptingEngine.class);

	private Engine engine;
	private int invocationCounter;
	private int exceptionCounter;
	private ServletContext ctx;
	private FileResourceLocatorFS fileResourceLocator; 
	private ScriptingServerStatusEnum status = ScriptingServerStatusEnum.LOADING;
	
	private String lastRhinoExceptionMessage;
	private Date lastRhinoExceptionTimestamp;
	
	private GPTracerSLFAdapter defaultTrace = null;
	private GPTracerSLFAdapter lastTrace = null;
		
	public ScriptingEngine(ServletContext ctx) { 
		this.ctx = ctx;
		
		// Setup the file resource locator for basic runtime services such
		// as script includes, log configuration and so on.
		//
		// The file system locator is selected when the sysDir servlet context
		// parameter is set, otherwise the ServletFileResourceLocator is used.
		
		String sysdir = ctx.getInitParameter("sysDir");
		if (sysdir == null) {
			logger.info("Using the ServletFileResourceLocator");
			fileResourceLocator = new ServletFileResourceLocator(ctx);
		}
		else {
			String usrdir = ctx.getInitParameter("userDir");
			logger.info("Using the FileResourceLocatorFS");
			logger.debug("GPSystem.SYS is set to " + sysdir);
			logger.debug("GPSystem.USR is set to " + usrdir);
			fileResourceLocator = new FileResourceLocatorFS(new File(sysdir), new File(usrdir));
		}
		
		// Configure logging. Try to load etc/logback.xml
		//
		// As this code is not run in standalone mode (deploying a WAR),
		// we need to make sure, that the console output is only enabled for
		// traces that belong to this webapp.
		//
		// Set the system property "webcontext" accordingly.
		
		if (ctx.getInitParameter("standalone") == null) {
			String fname = fileResourceLocator.mapFilename("etc/logback.xml", 2);
	
			File file = new File(fname);
			if (file.exists()) {
				String context = ctx.getContextPath();
				if (context.length() == 0) {
					context = "root";
				}
				else {
					context = context.substring(1);
				}
				System.setProperty("webcontext", context);
				LogbackInitializer.init(fname);
			}
		}
		
	}

	
	public String getVersion() {
		// Determine the version from the package information
		Package p = ScriptingEngine.class.getPackage();
		String version = "(snapshot)";
		
		// Fall back to reading the MANIFEST.MF if the package carries no version
		if (p.getSpecificationVersion() != null && p.getImplementationVersion() != null) {
			version = p.getSpecificationVersion() + "." + p.getImplementationVersion();
		}
		else {
			Properties prop = new Properties();
			try (InputStream is = ctx.getResourceAsStream("/META-INF/MANIFEST.MF")) {
				if (is != null) {
					prop.load(is);
					String spec = prop.getProperty("Specification-Version");
					String impl = prop.getProperty("Implementation-Version");
					if (spec != null && impl != null) {
						version = spec + "." + impl;
					}
				}
			}
			catch (IOException e) {
				logger.error(e.toString());
			}
		}
		
		return version;
	}
	
	/**
	 * Start scripting framework. This method is called on server
	 * initialization and during the restart sequence.
	 */
	public void startScriptingFramework() {
		logger.info("ScriptingServer " + getVersion());
		logger.info("SCDP4J " + VersionInfo.getVersion());
		logger.info(SmartCard.getVersion());
		engine = new Engine();
		engine.setRuntimeEnvironmentType(4);
		engine.setFileResourceLocator(fileResourceLocator);
		engine.initializeModule();
	     
		defaultTrace = new GPTracerSLFAdapter(1024 * 1024);
		defaultTrace.mark();
		engine.setTracer(defaultTrace);

		String configScriptName = ctx.getInitParameter("configScriptName");
		if (configScriptName == null) {
			configScriptName = "config.js";
		}
		clearLastRhinoException();
		
		try {
			// Set a reference to the ServletContext into the global scope
			// The Rhino Java method access is used:
			// JavaScript can access methods of Java objects
			ScriptableObject scope = engine.getSharedScope();
			Context.enter();
			scope.defineProperty("__ServletContext", Context.toObject(ctx, scope), ScriptableObject.READONLY);
			ScriptableObject.defineClass(scope, JsHttpSession.class);
			Context.exit();
			
			engine.executeSetupScript(configScriptName);
			status = ScriptingServerStatusEnum.INITIALIZED;
		}
		catch (RhinoException re) {
			String msg = handleRhinoExceptionMessage(re);
			logger.error("Error executing configuration script\n" + msg);
			status = ScriptingServerStatusEnum.FAILEDINIT;
		}
		catch (Exception e) {
			logger.error("Exception executing configuration script", e);
			status = ScriptingServerStatusEnum.FAILEDINIT;
		}
		
	     // Reset invocation counter
	     invocationCounter = 0;
	     
	     // Clear the most recent trace
	     lastTrace = null;
	}
	
	/**
	 * Run a script from an external source like HTTP PUT or POST. This method is
	 * called from the AdminServlet's doPut method.
	 * 
	 * @param reader Input for the script.
	 * @param filename Name used for the script in messages.
	 * @throws IOException
	 */
	public void runScript(Reader reader, String filename) 
		throws IOException {

        ScriptableObject sharedScope = engine.getSharedScope();
        Context cx = Context.enter();
        try {
        	cx.evaluateReader(sharedScope, reader, filename, 1, null);
        	logger.info("Configuration script " + filename + " received over HTTP completed");
        }
        catch (RhinoException re) {
        	String msg = handleRhinoExceptionMessage(re);
        	logger.error(msg);
        }
        finally {
        	Context.exit();
        }
        if (isHandlerDefined()) {
        	status = ScriptingServerStatusEnum.SERVICING;
        }
        else {
        	status = ScriptingServerStatusEnum.CONFIGURED;
        }
	}

	public GPTracer newGPTracer() {
		lastTrace = new GPTracerSLFAdapter(0);
		lastTrace.mark();
		return lastTrace;
	}
	
	/**
	 * Format message and stacktrace from Rhino exception. The
	 * formatted message is also stored to be retrieved by the
	 * AdminServlet.
	 */
	public String handleRhinoExceptionMessage(RhinoException re) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(baos);
		Engine.printRhinoExceptionMessage(re, ps);
		lastRhinoExceptionMessage = baos.toString();
		lastRhinoExceptionTimestamp = new Date();
		exceptionCounter++;
		return lastRhinoExceptionMessage;
	}
	
	public static String escapeForXML(String str) {
		return str.replaceAll("&", "&amp;").replaceAll("<", "&lt;");
	}
	
	public String getLastRhinoExceptionMessage()
	{
		return lastRhinoExceptionMessage;
	}
	
	public Date getLastRhinoExceptionTimestamp()
	{
		return lastRhinoExceptionTimestamp;
	}
	
	public void clearLastRhinoException()
	{
		lastRhinoExceptionMessage = "--- None ---";
		lastRhinoExceptionTimestamp = new Date();
		exceptionCounter = 0;
	}

    public boolean isHandlerDefined() {
        ScriptableObject sharedScope = engine.getSharedScope();
        Object o = ScriptableObject.getProperty(sharedScope, "handleRequest");
        return o != ScriptableObject.NOT_FOUND;
    }

    public boolean isPerformCardUpdateDefined() {
        ScriptableObject sharedScope = engine.getSharedScope();
        Object o = ScriptableObject.getProperty(sharedScope, "performCardUpdate");
        return o != ScriptableObject.NOT_FOUND;
    }

    public String getLastTrace() {
		if (lastTrace == null) {
			return "--- Nothing recorded ---";
		}
		String trace = lastTrace.copy();
		if (trace == null) {
			return "--- Nothing marked ---";
		}
		return escapeForXML(trace);
	}
	
	public String getDefaultTrace() {
		if (defaultTrace == null) {
			return "--- Nothing recorded ---";
		}
		String trace = defaultTrace.copy();
		if (trace == null) {
			return "--- Nothing marked ---";
		}
		return escapeForXML(trace);
	}
	
	/**
	 * Get server status
	 */
	public String getStatus() {
		return status.toString();
	}

	public ScriptingServerStatusEnum getServerStatus() {
		return status;
	}

	/**
	 * Count the event for a successful invocation.
	 */
	public void countInvocation() {
		invocationCounter++;
	}
	
	public String getServerVersion() {
		return VersionInfo.getVersion();
	}

	public String getInvocationCounter() {
		return String.valueOf(invocationCounter);
	}
	
	public String getExceptionCounter() {
		return String.valueOf(exceptionCounter);
	}

	public Engine getEngine() {
		return engine;
	}

}
