/*
 * Starts the program once per JVM, with an in-process message broker and a test tenant. It gives
 * subclasses HTTP calls to the program's services, JSON parsing of the answers, and a way to wait
 * for events on the bus. call signs in with Basic authentication and a SecurityContext role
 * header. importAndWait and nextEvent read the topics that the program publishes to, through the
 * program's own message bus client.
 */
package com.lanvebex.xcadimport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.lanvebex.platform.restServices.XCADImportServer;
import com.lanvebex.xcadimport.util.ENOXIMessageBusClientUtil;

import jakarta.jms.MessageConsumer;
import jakarta.jms.Session;
import jakarta.jms.TextMessage;
import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonStructure;

import java.io.StringReader;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.function.Predicate;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.jupiter.api.BeforeAll;

/** Starts the program in-process once, on a free port, and calls its services over HTTP. */
abstract class ServiceTest {

	static final String LEADER = "VPLMProjectLeader.Company.Common";
	/**
	 * Topic of the JobReportCreated events that importAndWait waits on.
	 */
	static final String JOB_REPORT_TOPIC = "VirtualTopic.3dsinternal.EventPublishing.3DSpace.eventapp.euw1.stageEvent";
	/**
	 * Topic of the object events for visualization, read by ImportJobTest.
	 */
	static final String DO_TOPIC = "VirtualTopic.3dsinternal.euw1.Exchange.3DSpace";

	private static final HttpClient client = HttpClient.newHttpClient();
	/**
	 * Base URL of the services; it stays null until startProgram runs and doubles as the
	 * started-once flag.
	 */
	private static String services;

	@BeforeAll
	static synchronized void startProgram() throws Exception {
		if (services == null) {
			// Both properties are set before the start, so the program's naming lookups reach an
			// in-VM broker that keeps no messages on disk and uses no JMX, and the program sees a
			// tenant.
			System.setProperty("java.naming.provider.url", "vm://xcadtest?broker.persistent=false&broker.useJmx=false");
			System.setProperty("xcad.tenant", "TestTenant");
			// Port 0 lets the operating system pick a free port; the real port is read back from
			// the first connector.
			Server server = XCADImportServer.start(0);
			services = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort()
					+ "/resources/xcadfilesave/services";
		}
	}

	static HttpResponse<String> call(String method, String path, String user, String role, String body) throws Exception {
		// A null body sends no body at all. Accept-Language fr is why the labels in
		// StampAndPropertiesTest come back in French.
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(services + path))
				.method(method, body == null ? BodyPublishers.noBody() : BodyPublishers.ofString(body))
				.header("Content-Type", "application/json").header("Accept-Language", "fr");
		// Every user signs in with the same password. A null user or a null role leaves out its
		// header, which the 401 and no-role tests rely on.
		if (user != null) {
			request.header("Authorization",
					"Basic " + Base64.getEncoder().encodeToString((user + ":secret").getBytes(StandardCharsets.UTF_8)));
		}
		if (role != null) {
			request.header("SecurityContext", role);
		}
		return client.send(request.build(), BodyHandlers.ofString());
	}

	static HttpResponse<String> call(String method, String path, String body) throws Exception {
		return call(method, path, "alice", LEADER, body);
	}

	@SuppressWarnings("unchecked")
	static <T extends JsonStructure> T json(HttpResponse<String> response) {
		// The caller picks T, often as ServiceTest.<JsonObject>json where inference cannot; a body
		// of the other JSON kind fails with ClassCastException where it is used.
		return (T) Json.createReader(new StringReader(response.body())).read();
	}

	static void assertFailure(int status, String errorCode, HttpResponse<String> response) {
		// The body is passed as the assertion message, so a wrong status shows the server's
		// answer.
		assertEquals(status, response.statusCode(), response.body());
		assertEquals(errorCode, ServiceTest.<JsonObject>json(response).getString("errorcode"));
	}

	/** Posts an import as alice and answers the JobReportCreated event of its job. */
	static JsonObject importAndWait(String jobId, String body) throws Exception {
		// The consumer subscribes before the POST so that a quickly published event is not lost;
		// leaving the block closes the session and its consumer with it.
		try (Session session = ENOXIMessageBusClientUtil.getInstance().createSession(false, Session.AUTO_ACKNOWLEDGE)) {
			MessageConsumer consumer = session.createConsumer(session.createTopic(JOB_REPORT_TOPIC));
			assertEquals(200, call("POST", "/createmetadata", body).statusCode());
			// Events of other jobs on the same topic are skipped by comparing cadfilesavejobId;
			// the import has up to 30 seconds.
			JsonObject event = nextEvent(consumer, e -> jobId.equals(e.getJsonObject("data").getJsonObject("eventInformation")
					.getJsonObject("eventMetadata").getString("cadfilesavejobId")), 30000);
			assertNotNull(event, "no JobReportCreated event for " + jobId);
			return event;
		}
	}

	/** The next event the predicate takes within the time, or null. */
	static JsonObject nextEvent(MessageConsumer consumer, Predicate<JsonObject> wanted, long millis) throws Exception {
		// Polls in 200 ms slices so the deadline is checked often; a wait of 1000 ms makes about
		// five receives and can run over by up to one slice. Events the predicate rejects are
		// consumed and dropped.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			TextMessage message = (TextMessage) consumer.receive(200);
			if (message != null) {
				JsonObject event = Json.createReader(new StringReader(message.getText())).readObject();
				if (wanted.test(event)) {
					return event;
				}
			}
		}
		return null;
	}
}
