/*
 * Boots the webapp through WebAppTest.start and checks the admin servlet from outside: what
 * startup registers, the status page at /admin/index.html, script uploads by PUT and POST to
 * /admin, the clear and restart queries, and shutdown. Each test starts its own server, then reads
 * state back through statusPage or engine(); the server is stopped after each test. Requests on
 * port 8088 reach the admin pages, while admin requests on otherPort must get 403.
 */
package org.obleria.scriptingserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.Socket;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Security;
import java.util.Map;

import opencard.core.service.CardServiceRegistry;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AdminServletTest extends WebAppTest {

	@Test
	void startupRunsConfigScriptAndRegistersCardServices() throws Exception {
		start(Map.of());
		assertNotNull(Security.getProvider("BC"));
		String factories = CardServiceRegistry.getRegistry().toString();
		// The registry's toString lists the factory objects, so each short name gets the suffix
		// appended before matching, e.g. "Iso" must appear as "IsoCardServiceFactory".
		for (String name : new String[] { "SmartCardHSM", "Iso", "PassThru", "GlobalPlatform" }) {
			assertTrue(factories.contains(name + "CardServiceFactory"), factories);
		}
		assertNotNull(webapp.getServletContext().getAttribute("cardSessionFactory"));
		String page = statusPage();
		assertTrue(page.contains("<p>Server is initialized...</p>"), page);
		// The lines the config script prints must appear in a pre block right after the trace
		// heading.
		assertTrue(page.contains("Configuration script trace</h2>\n<pre>Configuration script loaded"), page);
	}

	@Test
	void failingConfigScriptFailsStartup(@TempDir Path dir) throws Exception {
		Files.writeString(dir.resolve("config.js"), "throw new Error('broken');");
		// Points both sysDir and userDir at the temp folder, so the config.js that throws is the
		// one that gets loaded.
		start(Map.of("sysDir", dir.toString(), "userDir", dir.toString()));
		assertEquals(ScriptingServerStatusEnum.FAILEDINIT, engine().getServerStatus());
		assertTrue(engine().getLastRhinoExceptionMessage().contains("broken"));
		// After a failed startup the admin page answers 503 instead of the status page.
		assertEquals(503, send(8088, "GET", "/admin/index.html", null).statusCode());
	}

	@Test
	void otherAdminPathsRedirectAndOtherPortsAreForbidden() throws Exception {
		start(Map.of());
		HttpResponse<String> response = send(8088, "GET", "/admin/other", null);
		assertEquals(302, response.statusCode());
		assertTrue(response.headers().firstValue("Location").get().endsWith("/admin/index.html"));
		assertEquals(403, send(otherPort, "GET", "/admin/index.html", null).statusCode());
		assertEquals(403, send(otherPort, "PUT", "/admin", "print('x')").statusCode());
		// a Host header naming the admin port does not open the other port
		assertTrue(sendNamingAdminPort("GET /admin/index.html").startsWith("HTTP/1.1 403"));
		assertTrue(sendNamingAdminPort("PUT /admin").startsWith("HTTP/1.1 403"));
		// Neither raw request ran its print('uploaded') body.
		assertFalse(statusPage().contains("uploaded"));
	}

	/**
	 * A raw socket is used because the Host header must name port 8088 while the connection goes
	 * to otherPort. Connection: close lets readAllBytes return at the end of the response, and
	 * body.length() equals the byte count because the body is ASCII.
	 */
	String sendNamingAdminPort(String requestLine) throws Exception {
		String body = "print('uploaded')";
		try (Socket socket = new Socket("localhost", otherPort)) {
			socket.getOutputStream().write((requestLine + " HTTP/1.1\r\nHost: localhost:8088\r\nContent-Length: "
					+ body.length() + "\r\nConnection: close\r\n\r\n" + body).getBytes(StandardCharsets.US_ASCII));
			return new String(socket.getInputStream().readAllBytes(), StandardCharsets.US_ASCII);
		}
	}

	@Test
	void uploadedScriptsRunInSharedScope() throws Exception {
		start(Map.of());
		// Output printed by an uploaded script shows on the status page, and the status changes to
		// "Configuration scripts loaded".
		assertEquals(200, send(8088, "PUT", "/admin", "print('uploaded')").statusCode());
		String page = statusPage();
		assertTrue(page.contains("<p>Configuration scripts loaded...</p>"), page);
		assertTrue(page.contains("uploaded"), page);
		// Defining handleRequest moves the status to "Servicing requests".
		send(8088, "POST", "/admin", "function handleRequest() {}");
		assertTrue(statusPage().contains("<p>Servicing requests...</p>"));
		send(8088, "POST", "/admin", "var x = ;");
		page = statusPage();
		assertTrue(page.contains("Number of scripting exceptions: 1"), page);
		assertTrue(page.contains("(test.js#1)"), page);
	}

	@Test
	void uploadIsForbiddenWhenNotEnabled() throws Exception {
		start(Map.of());
		// the servlet reads its settings on the first request
		webapp.setInitParameter("scriptUpload", "disabled");
		assertEquals(403, send(8088, "PUT", "/admin", "print('x')").statusCode());
		// The refused upload leaves the status at "Server is initialized".
		assertTrue(statusPage().contains("<p>Server is initialized...</p>"));
	}

	@Test
	void restartRerunsConfigScriptAndClearResetsException() throws Exception {
		start(Map.of());
		send(8088, "PUT", "/admin", "print('uploaded'); throw 'failed';");
		assertTrue(statusPage().contains("Number of scripting exceptions: 1"));
		// Clear answers with a redirect and resets the exception count and text.
		assertEquals(302, send(8088, "GET", "/admin?clear", null).statusCode());
		String page = statusPage();
		assertTrue(page.contains("Number of scripting exceptions: 0") && page.contains("--- None ---"), page);
		// Restart reruns the config script from a fresh start, so the earlier upload's output is
		// gone.
		assertEquals(302, send(8088, "GET", "/admin?restart", null).statusCode());
		page = statusPage();
		assertTrue(page.contains("<p>Server is initialized...</p>"), page);
		assertFalse(page.contains("uploaded"), page);
	}

	@Test
	void stoppingWebappShutsDownCardFramework() throws Exception {
		start(Map.of());
		// Stops the server explicitly to check that the card service registry is emptied.
		server.stop();
		assertEquals("[]", CardServiceRegistry.getRegistry().toString());
	}
}
