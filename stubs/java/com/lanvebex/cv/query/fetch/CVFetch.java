// Stand-in for the platform: the index fetch. It answers each existing resource id with the asked
// ds6w predicates, read from the shared object store; predicates with no value are left out.
package com.lanvebex.cv.query.fetch;

import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;
import com.lanvebex.federated_search.fetch_utils.FetchQueryParam;
import com.lanvebex.federated_search.search_utils.answer.JSONHit;
import com.matrixone.apps.domain.DomainConstants;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.MapList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.util.StringList;

public class CVFetch {

	/** The selectable of the store that holds each predicate. */
	private static final Map<String, String> SELECTABLES = Map.ofEntries(Map.entry("resourceid", "physicalid"),
			Map.entry("ds6w:label", DomainConstants.SELECT_ATTRIBUTE_TITLE), Map.entry("ds6w:type", "type"), Map.entry("ds6w:identifier", "name"),
			Map.entry("revision", "revision"), Map.entry("ds6w:status", "current"),
			Map.entry("ds6w:cadMaster", "attribute[" + ENOXDeclarations.sCADOrigin + "]"), Map.entry("ds6w:created", "originated"),
			Map.entry("ds6w:modified", "modified"), Map.entry("ds6w:responsible", "owner"), Map.entry("ds6w:project", "project"));
	private static final String IS_LAST_VERSION = "ds6wg:PLMReference.V_isLastVersion";

	private final Context context;

	public CVFetch(Context context) {
		this.context = context;
	}

	public Answer run(FetchQueryParam query) throws Exception {
		StringList selects = new StringList();
		selects.addAll(SELECTABLES.values());
		List<JSONHit> hits = new ArrayList<>();
		for (String resourceId : query.getResourceID()) {
			if (!DomainObject.exists(context, resourceId)) {
				continue;
			}
			Map<String, String> info = DomainObject.newInstance(context, resourceId).getInfo(context, selects);
			JSONHit hit = new JSONHit();
			for (String predicate : query.getSelectPredicate()) {
				String value = IS_LAST_VERSION.equals(predicate) ? isLastVersion(info) : info.get(SELECTABLES.get(predicate));
				if (value != null) {
					hit.attributes.add(new JSONHit.HitAttribute(predicate, value, "attribute"));
				}
			}
			hits.add(hit);
		}
		return new Answer(hits);
	}

	/** "false" when an object of the same type and name has a later revision. */
	private String isLastVersion(Map<String, String> info) {
		MapList revisions = DomainObject.findObjects(context, info.get("type"), info.get("name"), "*", "*", "*", null, false,
				new StringList("revision"));
		for (Map<?, ?> revision : revisions) {
			if (((String) revision.get("revision")).compareTo(info.get("revision")) > 0) {
				return "false";
			}
		}
		return "true";
	}

	public static class Answer {

		public final List<JSONHit> results;

		Answer(List<JSONHit> results) {
			this.results = results;
		}
	}
}
