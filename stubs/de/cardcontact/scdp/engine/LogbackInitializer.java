// Stand-in for the maker's logback initializer, which is not to be had.
package de.cardcontact.scdp.engine;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.core.joran.spi.JoranException;

import org.slf4j.LoggerFactory;

public class LogbackInitializer {

	/**
	 * Replace the logback configuration with the one in the given file.
	 */
	public static void init(String filename) {
		LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
		JoranConfigurator configurator = new JoranConfigurator();
		configurator.setContext(lc);
		lc.reset();
		try {
			configurator.doConfigure(filename);
		}
		catch (JoranException e) {
			LoggerFactory.getLogger(LogbackInitializer.class).error("Error reading " + filename, e);
		}
	}
}
