// Stand-in for the maker's card terminal exception, which is not to be had.
package opencard.core.terminal;

public class CardTerminalException extends Exception {

	private static final long serialVersionUID = 1L;

	public CardTerminalException(String message, Throwable cause) {
		super(message, cause);
	}
}
