/*
 * Posts CAD metadata imports to /createmetadata through importAndWait, which blocks until the
 * JobReportCreated event names the job, then reads the job report back over /jobreport. The tests
 * check statuses, stamps, relations, bookmark links, the undoing of a failed import, input
 * refusals and the object events published for visualization. Every test builds its own job id
 * from a random UUID, so reports and job events of separate tests on the shared server are told
 * apart. The metadata builder and objectsByCorrelationId are reused by StampAndPropertiesTest to
 * set up its objects.
 */
package com.lanvebex.xcadimport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.lanvebex.xcadimport.util.ENOXIMessageBusClientUtil;
import com.matrixone.apps.domain.DomainConstants;
import com.matrixone.apps.domain.DomainObject;

import jakarta.jms.MessageConsumer;
import jakarta.jms.Session;
import jakarta.json.JsonObject;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import matrix.db.Context;
import matrix.util.StringList;

import org.junit.jupiter.api.Test;

/** Jobs 1 to 3: the import of CAD metadata, its job report and its events. */
class ImportJobTest extends ServiceTest {

	/** Two metadata entries: an assembly over a part (class Part), and a representation. */
	static String metadata(String jobId, String extra) {
		// The extra text is placed right after the jobid pair, so it must start with a comma, as
		// in the bookmarkid case below; an empty string adds nothing. The first entry creates a1
		// and p1 linked by one relation and lists only class Part under visubycaclass. The second
		// entry creates r1 with an explicit type and no hashcode.
		return "{\"jobid\":\"" + jobId + "\"" + extra + ",\"metadata\":["
				+ "{\"cadmaster\":\"SOLIDWORKS\",\"visubycaclass\":[\"Part\"],\"objects\":{\"create\":["
				+ "{\"correlationid\":\"a1\",\"name\":\"asm\",\"title\":\"Assembly\",\"symbolictype\":\"Assembly\",\"individualstamp\":\"SA\",\"hashcode\":\"HA\",\"classification\":[\"Assembly\"]},"
				+ "{\"correlationid\":\"p1\",\"name\":\"part\",\"symbolictype\":\"Part\",\"individualstamp\":\"SP\",\"hashcode\":\"HP\",\"classification\":[\"Part\"]}]},"
				+ "\"relations\":[{\"from\":\"a1\",\"to\":\"p1\"}]},"
				+ "{\"cadmaster\":\"SOLIDWORKS\",\"objects\":{\"create\":["
				+ "{\"correlationid\":\"r1\",\"type\":\"VPMRepReference\",\"name\":\"rep\",\"symbolictype\":\"NonPSRepresentation\",\"individualstamp\":\"SR\"}]}}]}";
	}

	/**
	 * Keys each reported object by its correlation id; Collectors.toMap throws
	 * IllegalStateException if the report lists a correlation id twice, which also fails the test.
	 */
	static Map<String, JsonObject> objectsByCorrelationId(JsonObject report) {
		return report.getJsonObject("result").getJsonArray("objects").getValuesAs(JsonObject.class).stream()
				.collect(Collectors.toMap(o -> o.getString("correlationid"), o -> o));
	}

	@Test
	void importsTheMetadataAndReportsItWithStamps() throws Exception {
		String jobId = "job-" + UUID.randomUUID();
		// The JobReportCreated event carries the report's own id as its subject identifier, so the
		// same report can be read both by job id and by report id.
		String reportId = importAndWait(jobId, metadata(jobId, "")).getJsonObject("data").getJsonObject("subject").getString("identifier");
		JsonObject byJob = json(call("GET", "/jobreport?type=job&id=" + jobId, null));
		// Both lookups must give the identical report.
		assertEquals(byJob, json(call("GET", "/jobreport?type=jobreport&id=" + reportId, null)));
		assertEquals(jobId, byJob.getString("jobid"));
		assertEquals("success", byJob.getJsonObject("result").getString("status"));
		Map<String, JsonObject> objects = objectsByCorrelationId(byJob);
		assertEquals("create", objects.get("a1").getString("operation"));
		// Assembly and part get distinct mces values, while r1 must have no mces key at all:
		// JsonObject.get answers null for a missing key.
		assertNotEquals(objects.get("a1").getString("mces"), objects.get("p1").getString("mces"));
		assertNull(objects.get("r1").get("mces"));
		// Only the a1 to p1 link was sent, so exactly one relation is reported.
		assertEquals(1, byJob.getJsonObject("result").getJsonArray("relations").size());
	}

	@Test
	void deletesTheJobReportsOfAJob() throws Exception {
		String jobId = "job-" + UUID.randomUUID();
		importAndWait(jobId, metadata(jobId, ""));
		// bob, in the same role, gets 200 for the delete, yet the next read still finds alice's
		// report; only alice's own delete makes the read answer 500.
		assertEquals(200, call("DELETE", "/jobreport/" + jobId, "bob", LEADER, null).statusCode());
		assertEquals(200, call("GET", "/jobreport?type=job&id=" + jobId, null).statusCode());
		assertEquals(200, call("DELETE", "/jobreport/" + jobId, null).statusCode());
		assertEquals(500, call("GET", "/jobreport?type=job&id=" + jobId, null).statusCode());
	}

	@Test
	void linksTheImportedObjectsToTheBookmark() throws Exception {
		// Creates a bookmark through /savescope and passes its id as bookmarkid in the import.
		String bookmark = ServiceTest.<JsonObject>json(call("POST", "/savescope",
				"{\"data\":{\"action\":\"new\",\"title\":\"Bookmark " + UUID.randomUUID() + "\",\"desc\":\"\"}}")).getString("id");
		String jobId = "job-" + UUID.randomUUID();
		importAndWait(jobId, metadata(jobId, ",\"bookmarkid\":\"" + bookmark + "\""));
		Set<String> imported = objectsByCorrelationId(json(call("GET", "/jobreport?type=job&id=" + jobId, null))).values()
				.stream().map(o -> o.getString("publicid")).collect(Collectors.toSet());
		Context context = new Context("alice", LEADER, null);
		// Follows the vaulted-objects relationship from the bookmark, from side only and one level
		// down, and collects the physicalid of each related object. Equality with the reported
		// publicids means all three imported objects, and nothing else, are linked.
		Set<Object> linked = DomainObject.newInstance(context, bookmark).getRelatedObjects(context,
				DomainConstants.RELATIONSHIP_VAULTED_OBJECTS, "*", new StringList("physicalid"), null, false, true, (short) 1,
				null, null).stream().map(o -> o.get("physicalid")).collect(Collectors.toSet());
		assertEquals(imported, linked);
	}

	@Test
	void reportsAnAdapterErrorAndUndoesTheImport() throws Exception {
		String jobId = "job-" + UUID.randomUUID();
		// Renames the part to the job id so it can be searched for afterwards. It also puts an
		// update of an unknown public id next to the creation of r1: the text that is replaced
		// occurs only at the very end of the body, where it closes the second create array, its
		// objects, its entry and the metadata array.
		String body = metadata(jobId, "").replace("\"name\":\"part\"", "\"name\":\"" + jobId + "\"").replace("]}}]}",
				"],\"update\":[{\"publicid\":\"NOSUCHID\",\"correlationid\":\"u1\"}]}}]}");
		String reportId = importAndWait(jobId, body).getJsonObject("data").getJsonObject("subject").getString("identifier");
		JsonObject result = ServiceTest.<JsonObject>json(call("GET", "/jobreport?type=jobreport&id=" + reportId, null)).getJsonObject("result");
		assertEquals("failure", result.getString("status"));
		// The unknown public id makes the data adapter fail, and the report names that error.
		assertEquals("XIError.ImportDataAdapterApiError", result.getString("errorcode"));
		Context context = new Context("alice", LEADER, null);
		// Once the failure is reported, no VPMReference may carry the job id as its name.
		assertEquals(0, DomainObject.findObjects(context, "VPMReference", jobId, "*", "*", "*", null, false,
				new StringList("physicalid")).size());
	}

	@Test
	void refusesInvalidInput() throws Exception {
		// Each malformed body is refused with 400 and its own error code before any job starts: a
		// missing jobid, an empty metadata array, and text that is not JSON.
		assertFailure(400, "XIError.JobIdAttrMissing", call("POST", "/createmetadata", "{\"metadata\":[{}]}"));
		assertFailure(400, "XIError.EmptyMetadataAttrValue", call("POST", "/createmetadata", "{\"jobid\":\"j\",\"metadata\":[]}"));
		assertFailure(400, "XIError.CannotReadJsonInputStream", call("POST", "/createmetadata", "{not json"));
		// An unknown job answers a bare 500 rather than a report.
		assertEquals(500, call("GET", "/jobreport?type=job&id=NOSUCHJOB", null).statusCode());
	}

	@Test
	void refusesTheImportOnPremise() throws Exception {
		// Without the tenant property the program refuses the import as on premise with 400.
		String tenant = System.clearProperty("xcad.tenant");
		try {
			assertFailure(400, "XIError.NotSupportedOnPremiseEnv", call("POST", "/createmetadata", metadata("job-onpremise", "")));
		} finally {
			// Restored in finally because startProgram sets the property only once per JVM, and
			// later imports need it.
			System.setProperty("xcad.tenant", tenant);
		}
	}

	@Test
	void publishesDOGenerationOnlyForTheClassesToVisualize() throws Exception {
		// The consumer is created before the import so that the events published while
		// importAndWait runs reach this subscription.
		try (Session session = ENOXIMessageBusClientUtil.getInstance().createSession(false, Session.AUTO_ACKNOWLEDGE)) {
			MessageConsumer consumer = session.createConsumer(session.createTopic(DO_TOPIC));
			String jobId = "job-" + UUID.randomUUID();
			importAndWait(jobId, metadata(jobId, ""));
			Map<String, JsonObject> objects = objectsByCorrelationId(json(call("GET", "/jobreport?type=job&id=" + jobId, null)));
			Set<String> published = new HashSet<>();
			// Drains the topic: nextEvent takes any event, and the loop stops at the first second
			// that passes with none.
			for (JsonObject event; (event = nextEvent(consumer, e -> true, 1000)) != null;) {
				published.add(event.getJsonObject("data").getJsonObject("subject").getString("identifier"));
				assertEquals("SOLIDWORKS", event.getJsonObject("data").getJsonObject("eventInformation")
						.getJsonObject("ImportInformation").getString("cadOrigin"));
			}
			// Only p1, the one object of the class Part listed under visubycaclass, gets an event;
			// the assembly and r1 do not.
			assertEquals(Set.of(objects.get("p1").getString("publicid")), published);
		}
	}
}
