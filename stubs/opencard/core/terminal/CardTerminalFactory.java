// Stand-in for the maker's card terminal factory, which is not to be had.
package opencard.core.terminal;

public interface CardTerminalFactory {

	public void createCardTerminals(CardTerminalRegistry ctr, String[] terminalInfo) throws CardTerminalException;
}
