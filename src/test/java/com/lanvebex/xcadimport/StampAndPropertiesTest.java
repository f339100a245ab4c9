/*
 * Imports the metadata of ImportJobTest once for the class and keeps the public ids of the
 * assembly, the part and the representation. The tests then ask the upload ticket, stamp and index
 * property services about these objects and check the answers against the import's job report.
 * importObjects fills the static fields before any test runs, and the tests only read them.
 */
package com.lanvebex.xcadimport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import jakarta.json.JsonArray;
import jakarta.json.JsonObject;

import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 4, 5 and 7 on an imported assembly over a part, and a representation. */
class StampAndPropertiesTest extends ServiceTest {

	/**
	 * Reported objects by correlation id; the tests take their expected mces values from here.
	 */
	private static Map<String, JsonObject> imported;
	private static String assembly;
	private static String part;
	private static String representation;

	@BeforeAll
	static void importObjects() throws Exception {
		String jobId = "job-" + UUID.randomUUID();
		importAndWait(jobId, ImportJobTest.metadata(jobId, ""));
		imported = ImportJobTest.objectsByCorrelationId(json(call("GET", "/jobreport?type=job&id=" + jobId, null)));
		assembly = imported.get("a1").getString("publicid");
		part = imported.get("p1").getString("publicid");
		representation = imported.get("r1").getString("publicid");
	}

	/**
	 * Keys answer entries by id; a repeated id makes toMap throw.
	 */
	private static Map<String, JsonObject> byId(JsonArray data) {
		return data.getValuesAs(JsonObject.class).stream().collect(Collectors.toMap(o -> o.getString("id"), o -> o));
	}

	private static Map<String, JsonObject> stamps(String body) throws Exception {
		// Every stamp call must succeed before its data is keyed by id.
		JsonObject answer = json(call("POST", "/getmacrocestamp", body));
		assertEquals("success", answer.getString("status"));
		return byId(answer.getJsonArray("data"));
	}

	@Test
	void handsOutUploadTickets() throws Exception {
		// Tickets come back in the order of the file names, each with its own ticket; an empty
		// file list is an adapter error with 500.
		JsonObject answer = json(call("POST", "/getuploadticket", "{\"files\":[\"asm.SLDASM\",\"part.SLDPRT\"]}"));
		JsonArray tickets = answer.getJsonArray("tickets");
		assertEquals(2, tickets.size());
		assertEquals("part.SLDPRT", tickets.getJsonObject(1).getString("filename"));
		assertFalse(tickets.getJsonObject(0).getString("ticket").equals(tickets.getJsonObject(1).getString("ticket")));
		assertFailure(500, "XIError.CheckinTicketAdapterApiError", call("POST", "/getuploadticket", "{\"files\":[]}"));
	}

	@Test
	void answersStampsForTheSyncStatusCheck() throws Exception {
		// The sync status check takes a plain id array and answers NOSUCHID as not existing
		// instead of failing the call.
		Map<String, JsonObject> stamps = stamps("{\"mode\":\"getForSyncStatusCheck\",\"cadmaster\":\"SOLIDWORKS\",\"id\":[\""
				+ assembly + "\",\"" + part + "\",\"" + representation + "\",\"NOSUCHID\"]}");
		assertEquals("false", stamps.get("NOSUCHID").getString("exists"));
		assertEquals(imported.get("a1").getString("mces"), stamps.get(assembly).getString("mces"));
		// CEStamp echoes the individualstamp sent in the metadata: SA for the assembly and SR for
		// the representation. The representation has no mces here, as in the report.
		assertEquals("SA", stamps.get(assembly).getString("CEStamp"));
		assertEquals(imported.get("p1").getString("mces"), stamps.get(part).getString("mces"));
		assertEquals("SR", stamps.get(representation).getString("CEStamp"));
		assertNull(stamps.get(representation).get("mces"));
	}

	@Test
	void comparesTheFilestampWithTheStoredHashcode() throws Exception {
		// This mode takes pairs of id and filestamp under ids; the part was imported with hashcode
		// HP.
		String compare = "{\"mode\":\"getForStoringCompareFilestamp\",\"cadmaster\":\"SOLIDWORKS\",\"ids\":[{\"id\":\"" + part
				+ "\",\"filestamp\":\"%s\"}]}";
		// The lower-case hp still matches HP and returns the part's stamp SP, while HX fails the
		// whole call with 500 and FilestampMismatch.
		assertEquals("SP", stamps(String.format(compare, "hp")).get(part).getString("CEStamp"));
		assertFailure(500, "XIError.FilestampMismatch", call("POST", "/getmacrocestamp", String.format(compare, "HX")));
	}

	@Test
	void answersStampsInAnyOtherMode() throws Exception {
		// Mode get answers only the mces of the asked id, compared as a map from id to mces.
		Map<String, JsonObject> stamps = stamps("{\"mode\":\"get\",\"cadmaster\":\"SOLIDWORKS\",\"id\":[\"" + assembly + "\"]}");
		assertEquals(Map.of(assembly, imported.get("a1").getString("mces")),
				stamps.entrySet().stream().collect(Collectors.toMap(e -> e.getKey(), e -> e.getValue().getString("mces"))));
		// Without a mode the input is refused as invalid with 400.
		assertFailure(400, "XIError.InvalidInputJson", call("POST", "/getmacrocestamp", "{\"cadmaster\":\"SOLIDWORKS\",\"id\":[]}"));
	}

	@Test
	void answersIndexPropertiesWithLabels() throws Exception {
		// The mask is empty. Properties come back under short keys such as tit, n, cad, own and
		// isLR, and the unknown id comes back under ex.
		JsonObject answer = json(call("POST", "/getDataProperties?mask=", "{\"data\":[\"" + assembly + "\",\"NOSUCHID\"]}"));
		Map<String, JsonObject> data = byId(answer.getJsonArray("data"));
		JsonObject properties = data.get(assembly);
		assertEquals("Assembly", properties.getString("tit"));
		assertEquals("asm", properties.getString("n"));
		assertEquals("SOLIDWORKS", properties.getString("cad"));
		assertEquals("alice", properties.getString("own"));
		assertEquals("true", properties.getString("isLR"));
		assertEquals("false", data.get("NOSUCHID").getString("ex"));
		Map<String, String> labels = answer.getJsonArray("nls").getValuesAs(JsonObject.class).stream()
				.collect(Collectors.toMap(o -> o.getString("k"), o -> o.getString("v")));
		// The labels are French because every call sends Accept-Language fr, and the nls list
		// holds only the type and state labels named here.
		assertEquals(Map.of("VPMReference", "Produit physique", "IN_WORK", "En cours"), labels);
	}
}
