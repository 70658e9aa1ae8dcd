package org.obleria.scriptingserver;

import de.cardcontact.opencard.terminal.remoteterminal.RemoteTerminal;
import de.cardcontact.opencard.web.CardSessionFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * Factory creating a CardUpdate for each new remote card session
 * and running it in a thread pool.
 */
public class ScriptCardSessionFactory implements CardSessionFactory {

    final Logger logger = LoggerFactory.getLogger(ScriptCardSessionFactory.class);

    ScriptingEngine se;
    ExecutorService executor = Executors.newCachedThreadPool();

    /*
     * constructor of the factory
     */
    public ScriptCardSessionFactory(ScriptingEngine engine) {
        this.se = engine;
    }

    /*
     * Start a CardUpdate for the new card session
     */
    @Override
    public void newCardSession(HttpServletRequest request, RemoteTerminal remoteTerminal) {
        HttpSession session = request.getSession();

        CardUpdate cardUpdate = new CardUpdate(se, session, request.getPathInfo(), request.getQueryString());
        executor.submit(cardUpdate);
        logger.debug("New CardUpdate thread started");
    }
}
