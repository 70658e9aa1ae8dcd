/*
 * Shared base for the web tests. start builds a Jetty server on port 8088 plus a second connector,
 * deploys src/main/webapp at the root with the given init parameters, and records the second
 * connector's port. The helpers then send requests to either port, and stop closes the server
 * after each test.
 */
package org.obleria.scriptingserver;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterEach;

/**
 * Runs the webapp from src/main/webapp in Jetty, on the admin port 8088
 * of its web.xml and on a second port.
 */
abstract class WebAppTest {

	Server server;
	WebAppContext webapp;
	int otherPort;
	HttpClient client = HttpClient.newHttpClient();

	void start(Map<String, String> initParams) throws Exception {
		server = new Server(8088);
		// This connector gets no port, so Jetty binds a free one, which is read after start.
		ServerConnector other = new ServerConnector(server);
		server.addConnector(other);
		webapp = new WebAppContext("src/main/webapp", "/");
		// Parameters are applied before start, so the webapp sees them when it initializes.
		initParams.forEach(webapp::setInitParameter);
		server.setHandler(webapp);
		server.start();
		otherPort = other.getLocalPort();
	}

	@AfterEach
	void stop() throws Exception {
		server.stop();
	}

	ScriptingEngine engine() {
		// Returns the engine the webapp stored as a servlet context attribute.
		return (ScriptingEngine) webapp.getServletContext().getAttribute(ScriptingEngine.ATTRIBUTE_NAME);
	}

	HttpResponse<String> send(int port, String method, String path, String body) throws Exception {
		HttpRequest.BodyPublisher publisher = body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body);
		HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + path))
				.method(method, publisher).header("X-Content-Name", "test.js").build();
		return client.send(request, HttpResponse.BodyHandlers.ofString());
	}

	String statusPage() throws Exception {
		// The status page is always fetched from the admin port.
		return send(8088, "GET", "/admin/index.html", null).body();
	}
}
