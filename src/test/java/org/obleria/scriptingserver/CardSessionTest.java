/*
 * Drives card sessions through /rt on otherPort and checks what the scripted performCardUpdate
 * records. The counters are polled, because the test does not assume the update has finished when
 * the HTTP response arrives.
 */
package org.obleria.scriptingserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.CookieManager;
import java.net.http.HttpClient;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;

class CardSessionTest extends WebAppTest {

	/**
	 * Polls up to 100 times at 50 ms, about five seconds, then asserts, so a timeout fails showing
	 * the last value.
	 */
	void await(Supplier<String> counter, String value) throws InterruptedException {
		for (int i = 0; i < 100 && !counter.get().equals(value); i++) {
			Thread.sleep(50);
		}
		assertEquals(value, counter.get());
	}

	@Test
	void remoteCardSessionRunsPerformCardUpdate() throws Exception {
		start(Map.of());
		// The cookie manager keeps the session cookie, so the second request joins the same
		// session and is counted as update 2.
		client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
		assertEquals(200, send(otherPort, "GET", "/rt/update?card=1", null).statusCode());
		await(engine()::getInvocationCounter, "1");
		String page = statusPage();
		assertTrue(page.contains("<pre>performCardUpdate /update?card=1, card update 1 in this session"), page);
		send(otherPort, "POST", "/rt/update?card=2", null);
		await(engine()::getInvocationCounter, "2");
		page = statusPage();
		assertTrue(page.contains("<pre>performCardUpdate /update?card=2, card update 2 in this session"), page);
	}

	@Test
	void failingPerformCardUpdateCountsAsException() throws Exception {
		start(Map.of());
		// Replaces performCardUpdate with one that throws; its message includes the path /update
		// without the /rt prefix.
		send(8088, "PUT", "/admin", "function performCardUpdate(s, p, q) { throw new Error('no card at ' + p); }");
		send(otherPort, "GET", "/rt/update", null);
		await(engine()::getExceptionCounter, "1");
		String page = statusPage();
		assertTrue(page.contains("Error: no card at /update (test.js#1)"), page);
		// A failing update is not counted as a served request.
		assertTrue(page.contains("Total number of requests served: 0"), page);
	}
}
