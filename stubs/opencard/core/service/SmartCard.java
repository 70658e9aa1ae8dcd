// Stand-in for the maker's card framework entry point, which is not to be had.
package opencard.core.service;

import opencard.core.terminal.CardTerminalException;
import opencard.core.terminal.CardTerminalRegistry;
import opencard.core.util.OpenCardPropertyLoadingException;

public class SmartCard {

	public static String getVersion() {
		return "OpenCard Framework stand-in";
	}

	/**
	 * The stand-in reads no properties: its registries start empty.
	 */
	public static void start() throws OpenCardPropertyLoadingException, ClassNotFoundException, CardServiceException, CardTerminalException {
	}

	/**
	 * Release all registered terminals and card service factories.
	 */
	public static void shutdown() throws CardTerminalException {
		CardTerminalRegistry.getRegistry().removeAll();
		CardServiceRegistry.getRegistry().removeAll();
	}
}
