// Stand-in for the maker's card terminal registry, which is not to be had.
package opencard.core.terminal;

import java.util.ArrayList;
import java.util.List;

import javax.smartcardio.CardTerminal;

public class CardTerminalRegistry {

	private static final CardTerminalRegistry registry = new CardTerminalRegistry();

	private List<CardTerminal> terminals = new ArrayList<CardTerminal>();

	public static CardTerminalRegistry getRegistry() {
		return registry;
	}

	public synchronized void add(CardTerminal terminal) {
		terminals.add(terminal);
	}

	public synchronized void removeAll() {
		terminals.clear();
	}
}
