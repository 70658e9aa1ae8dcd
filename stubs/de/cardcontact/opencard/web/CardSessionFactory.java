// Stand-in for the maker's card session factory interface, which is not to be had.
package de.cardcontact.opencard.web;

import de.cardcontact.opencard.terminal.remoteterminal.RemoteTerminal;

import javax.servlet.http.HttpServletRequest;

public interface CardSessionFactory {

	public void newCardSession(HttpServletRequest request, RemoteTerminal remoteTerminal);
}
