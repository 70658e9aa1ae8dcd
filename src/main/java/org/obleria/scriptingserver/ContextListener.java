package org.obleria.scriptingserver;

import de.cardcontact.opencard.factory.GlobalPlatformCardServiceFactory;
import de.cardcontact.opencard.factory.IsoCardServiceFactory;
import de.cardcontact.opencard.factory.SmartCardHSMCardServiceFactory;
import de.cardcontact.opencard.terminal.smartcardio.SmartCardIOFactory;

import java.security.Security;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import opencard.core.service.CardServiceException;
import opencard.core.service.CardServiceFactory;
import opencard.core.service.CardServiceRegistry;
import opencard.core.service.SmartCard;
import opencard.core.terminal.CardTerminalException;
import opencard.core.terminal.CardTerminalFactory;
import opencard.core.terminal.CardTerminalRegistry;
import opencard.core.util.OpenCardPropertyLoadingException;
import opencard.opt.util.PassThruCardServiceFactory;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The ContextListener is invoked by the servlet container when the context
 * startups and is tearing down. It is used to set the backstage environment
 * for the SCDP Scripting Server like
 * 
 * 	- BouncyCastle Provider as security provider
 * 	- OpenCard Framework initialization
 * 	- Register CardServices for SmartCard-HSM, ISO, PassThru and GlobalPlatform
 *  - Instantiate the ScriptingEngine
 *  - Start interactive scripting shell if configured.
 *
 */
public class ContextListener implements ServletContextListener {

    final Logger logger = LoggerFactory.getLogger(ContextListener.class);

	@Override
	public void contextInitialized(ServletContextEvent event) {

		ServletContext ctx = event.getServletContext();

		// Initialize BouncyCastle security provider, allow insert at
		// the beginning by means of priobc context parameter
		
		if (ctx.getInitParameter("priobc") != null) {
			Security.insertProviderAt(new BouncyCastleProvider(), 1);
		}
		else {
			Security.addProvider(new BouncyCastleProvider());
		}
		
		try {
			System.setProperty("OpenCard.loaderClassName", "");
			SmartCard.start();
			
			// Register a pcscterminal instance with the CardTerminalRegistry
			// Register PCSC terminals only if pcsc context parameter is defined
			
	        CardTerminalRegistry ctr = CardTerminalRegistry.getRegistry();
	        if (ctx.getInitParameter("pcsc") != null) {
	        	CardTerminalFactory ctf = new SmartCardIOFactory();
	        	String[] param = new String[] {"*", "PCSC"};
	        	ctf.createCardTerminals(ctr, param);
	        }
			
			// Register CardServiceFactories
			
	        CardServiceRegistry csr = CardServiceRegistry.getRegistry();
	        CardServiceFactory csf = new SmartCardHSMCardServiceFactory();
	        csr.add(csf);
	        csf = new IsoCardServiceFactory();
	        csr.add(csf);

	        // Register factory for the PassThru service
	        csf = new PassThruCardServiceFactory();
	        csr.add(csf);
	        
	        // Register factory for the Global Platform card service
	        csf = new GlobalPlatformCardServiceFactory();
	        csr.add(csf);
		}
		catch (OpenCardPropertyLoadingException e) {
			logger.error("Error loading Opencard properties", e);
		}
		catch (CardServiceException e) {
			logger.error("Error creating card service", e);
		}
		catch (CardTerminalException e) {
			logger.error("Error creating terminal service", e);
		}
		catch (ClassNotFoundException e) {
			logger.error("Terminal or service factory not found", e);
		}

		// Save scripting engine in context
		ScriptingEngine se = new ScriptingEngine(ctx);
		se.startScriptingFramework();
		ctx.setAttribute(ScriptingEngine.ATTRIBUTE_NAME,  se);
		
		// Create and save CardSessionFactory
		ScriptCardSessionFactory scsf = new ScriptCardSessionFactory(se);
		ctx.setAttribute("cardSessionFactory", scsf);

		if (ctx.getInitParameter("shell") != null) {
			InteractiveShell shell = new InteractiveShell(se);
			shell.start();
		}
		
		if (se.getServerStatus() == ScriptingServerStatusEnum.FAILEDINIT) {
			logger.error("Scripting environment failed startup");
			throw new RuntimeException("Scripting environment failed startup");
		}
	}

	@Override
	public void contextDestroyed(ServletContextEvent event) {
        // Properly shutdown OpenCard
        try {
			SmartCard.shutdown();
		} catch (CardTerminalException e) {
			logger.error("Error shuting down OCF", e);
		}		
	}
	
}
