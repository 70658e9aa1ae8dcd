// Stand-in for the maker's remote card reader, which is not to be had: no card is attached.
package de.cardcontact.opencard.terminal.remoteterminal;

public class RemoteTerminal {
}
