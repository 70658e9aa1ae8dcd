// Stand-in for the maker's PC/SC terminal factory, which is not to be had.
package de.cardcontact.opencard.terminal.smartcardio;

import java.security.NoSuchAlgorithmException;

import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.TerminalFactory;

import opencard.core.terminal.CardTerminalException;
import opencard.core.terminal.CardTerminalFactory;
import opencard.core.terminal.CardTerminalRegistry;

/**
 * Registers the PC/SC card readers that javax.smartcardio reports.
 */
public class SmartCardIOFactory implements CardTerminalFactory {

	@Override
	public void createCardTerminals(CardTerminalRegistry ctr, String[] terminalInfo) throws CardTerminalException {
		try {
			for (CardTerminal terminal : TerminalFactory.getInstance("PC/SC", null).terminals().list()) {
				ctr.add(terminal);
			}
		}
		catch (NoSuchAlgorithmException | CardException e) {
			throw new CardTerminalException("No PC/SC card readers available", e);
		}
	}
}
