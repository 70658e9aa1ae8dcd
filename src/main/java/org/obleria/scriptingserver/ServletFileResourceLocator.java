package org.obleria.scriptingserver;

import de.cardcontact.scdp.engine.FileResourceLocatorFS;

import java.io.File;

import javax.servlet.ServletContext;

/**
 * File resource locator that maps names into the WEB-INF folder of the webapp.
 */
public class ServletFileResourceLocator extends FileResourceLocatorFS {

	public ServletFileResourceLocator(ServletContext ctx) {
		super(new File(ctx.getRealPath("/WEB-INF")), new File(ctx.getRealPath("/WEB-INF")));
	}
}
