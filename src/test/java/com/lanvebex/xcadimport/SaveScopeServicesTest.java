/*
 * Drives the save scope services over HTTP as alice by default, and as bob or carl in other roles
 * to check what others may see or change. Each test creates its scope through the create helper
 * with a random title, because titles must be unique ignoring case on the shared server. It then
 * picks its scope out of list answers by id.
 */
package com.lanvebex.xcadimport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import jakarta.json.JsonArray;
import jakarta.json.JsonObject;

import java.net.http.HttpResponse;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/** Jobs 6, 8 to 12 and the sign-in that every job starts with. */
class SaveScopeServicesTest extends ServiceTest {

	/**
	 * Posts a new scope whose desc is first; callers read id, status, owner and error codes from
	 * the answer.
	 */
	private static JsonObject create(String title) throws Exception {
		return json(call("POST", "/savescope", "{\"data\":{\"action\":\"new\",\"title\":\"" + title + "\",\"desc\":\"first\"}}"));
	}

	/**
	 * Answers null when the id is absent, so a later getString on the result fails the test with a
	 * NullPointerException.
	 */
	private static JsonObject find(JsonArray scopes, String id) {
		return scopes.getValuesAs(JsonObject.class).stream().filter(s -> s.getString("id").equals(id)).findFirst().orElse(null);
	}

	@Test
	void createsASaveScope() throws Exception {
		JsonObject created = create("Create " + UUID.randomUUID());
		assertEquals("success", created.getString("status"));
		// The owner is alice, the user that the three-argument call signs in as.
		assertEquals("alice", created.getString("owner"));
		assertEquals("Common", created.getString("cs"));
		// In the create answer, status holds the outcome of the call, so the scope's own state
		// comes back as status_savescope; the list answer below uses status for it.
		assertEquals("Active", created.getString("status_savescope"));
	}

	@Test
	void listsEverySaveScopeWithItsStatus() throws Exception {
		String id = create("List " + UUID.randomUUID()).getString("id");
		// bob lists too and still sees alice's scope with its description.
		JsonObject listed = find(json(call("GET", "/savescope", "bob", LEADER, null)), id);
		assertEquals("first", listed.getString("desc"));
		assertEquals("Active", listed.getString("status"));
	}

	@Test
	void listsTheSaveScopesToSelect() throws Exception {
		String title = "Select " + UUID.randomUUID();
		String id = create(title).getString("id");
		assertEquals(title, find(json(call("GET", "/getsavescopes", null)), id).getString("title"));
	}

	@Test
	void readsOneSaveScopeOrAnswersAFailure() throws Exception {
		String title = "Read " + UUID.randomUUID();
		String id = create(title).getString("id");
		JsonObject read = json(call("GET", "/savescope/" + id, null));
		assertEquals(title, read.getString("title"));
		assertEquals("success", read.getString("status"));
		// An unknown id answers a JSON failure carrying SaveScope.UnexpectedError; the HTTP status
		// code is not checked.
		JsonObject unknown = json(call("GET", "/savescope/NOSUCHID", null));
		assertEquals("failure", unknown.getString("status"));
		assertEquals("SaveScope.UnexpectedError", unknown.getString("errorcode"));
	}

	@Test
	void refusesATitleThatIsNotUnique() throws Exception {
		String title = "Unique " + UUID.randomUUID();
		create(title);
		// The lower-case copy of the title is refused, and the count over the full list confirms
		// that no second scope was created.
		assertEquals("SaveScope.TitleNotUnique", create(title.toLowerCase()).getString("errorcode"));
		long same = ServiceTest.<JsonArray>json(call("GET", "/savescope", null)).getValuesAs(JsonObject.class).stream()
				.filter(s -> s.getString("title").equalsIgnoreCase(title)).count();
		assertEquals(1, same);
	}

	@Test
	void updatesTheDescriptionOnlyWithModifyAccess() throws Exception {
		String id = create("Update " + UUID.randomUUID()).getString("id");
		String update = "{\"data\":{\"action\":\"update\",\"id\":\"" + id + "\",\"desc\":\"%s\"}}";
		assertEquals("success", ServiceTest.<JsonObject>json(call("POST", "/savescope", String.format(update, "second"))).getString("status"));
		// bob, in the same role as alice, may not change alice's scope, and the stored description
		// stays second.
		JsonObject refused = json(call("POST", "/savescope", "bob", LEADER, String.format(update, "by bob")));
		assertEquals("SaveScope.NoModifyAccess", refused.getString("errorcode"));
		assertEquals("second", ServiceTest.<JsonObject>json(call("GET", "/savescope/" + id, null)).getString("desc"));
	}

	@Test
	void tellsWhetherTheRoleMayAuthor() throws Exception {
		// The flag comes back as the string true or false depending on the role header alone.
		// Without a SecurityContext header the call fails with 500 and an empty body, carrying no
		// errorcode.
		assertEquals("false", ServiceTest.<JsonObject>json(call("GET", "/hasauthoringaccess", "bob", "VPLMViewer.Company.Common", null)).getString("result"));
		assertEquals("true", ServiceTest.<JsonObject>json(call("GET", "/hasauthoringaccess", "bob", LEADER, null)).getString("result"));
		HttpResponse<String> noRole = call("GET", "/hasauthoringaccess", "bob", null, null);
		assertEquals(500, noRole.statusCode());
		assertEquals("", noRole.body());
	}

	@Test
	void tellsWhetherObjectsExistAndCanBeRead() throws Exception {
		String id = create("Props " + UUID.randomUUID()).getString("id");
		String body = "{\"data\":[\"" + id + "\",\"NOSUCHID\"]}";
		// Both ids are asked at once. bob in alice's role may read the scope; carl, in a role of
		// Company.Other, sees that it exists but may not read it; NOSUCHID neither exists nor is
		// readable.
		assertEquals("true", readshow(call("POST", "/getproperties", "bob", LEADER, body), id));
		assertEquals("false", readshow(call("POST", "/getproperties", "carl", "VPLMProjectLeader.Company.Other", body), id));
		JsonObject answer = json(call("POST", "/getproperties", body));
		JsonObject missing = find(answer.getJsonArray("data"), "NOSUCHID");
		assertEquals("false", missing.getString("exists"));
		assertEquals("false", missing.getString("readshow"));
	}

	/**
	 * Asserts that the object exists before returning its readshow flag, so a false readshow is
	 * not confused with a missing object.
	 */
	private static String readshow(HttpResponse<String> response, String id) {
		JsonObject object = find(ServiceTest.<JsonObject>json(response).getJsonArray("data"), id);
		assertEquals("true", object.getString("exists"));
		return object.getString("readshow");
	}

	@Test
	void answers401WithoutAUser() throws Exception {
		// With a null user no Authorization header is sent, and each service must answer 401 with
		// FailedToInitializeContext even though the role header is present.
		for (String path : new String[] { "/savescope", "/getsavescopes", "/hasauthoringaccess" }) {
			assertFailure(401, "XIError.FailedToInitializeContext", call("GET", path, null, LEADER, null));
		}
		assertFailure(401, "XIError.FailedToInitializeContext", call("POST", "/getproperties", null, LEADER, "{\"data\":[]}"));
	}
}
