// Stand-in for the maker's remote terminal servlet, which is not to be had: it
// starts a card session for each request, but exchanges no commands with a card.
package de.cardcontact.opencard.web;

import de.cardcontact.opencard.terminal.remoteterminal.RemoteTerminal;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RemoteTerminalServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		CardSessionFactory factory = (CardSessionFactory) getServletContext().getAttribute("cardSessionFactory");
		factory.newCardSession(req, new RemoteTerminal());
		resp.setContentType("text/plain");
		resp.getWriter().println("Card session started");
	}
}
