// Stand-in for the platform: the CAD import adapters, working on the shared in-memory object store.
// The metadata entry and ticket input formats are described in the README.
package com.lanvebex.enoxief.adapterservices.itf.utility;

import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;
import com.lanvebex.enox.common.services.itf.utility.ENOXServicesProvider.ENOXContext;
import com.lanvebex.enoxief.adapterservices.itf.def.v1.IENOXIEFJsonAdapterServices;
import com.lanvebex.enoxief.adapterservices.itf.def.v1.IENOXIEFObjectNavigationAdapterServices;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.DomainRelationship;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonString;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import matrix.db.Context;
import matrix.util.StringList;

public class ENOXIEFServicesProviderFactory {

	/** The relationship between a CAD object and its children. */
	private static final String STRUCTURE = "VPMInstance";
	/** The keys of an imported object and the attributes that keep their values. */
	private static final Map<String, String> ATTRIBUTES = Map.of("title", "Title", "symbolictype",
			ENOXDeclarations.sSymbolicType, "individualstamp", ENOXDeclarations.sIndividualStamp, "hashcode",
			ENOXDeclarations.sHashcode);

	public static IENOXIEFJsonAdapterServices getENOXIEFJsonAdapterServices(String version, String modelName) {
		return new JsonAdapterServices();
	}

	public static IENOXIEFObjectNavigationAdapterServices getENOXIEFObjectNavigationAdapterServices(String version,
			String modelName) {
		return new ObjectNavigationAdapterServices();
	}

	private static JsonObject error(Exception e) {
		return Json.createObjectBuilder().add("status", "error").add("message", String.valueOf(e.getMessage())).build();
	}

	static class JsonAdapterServices implements IENOXIEFJsonAdapterServices {

		/** Creates objects.create, updates objects.update and connects the relations, then answers them. */
		@Override
		public JsonObject importObjectsAndRelationshipsFromJson(IENOXContext enoxContext, JsonObject metadata) {
			ENOXContext enox = (ENOXContext) enoxContext;
			Context context = enox.getContext();
			Map<String, String> publicIdsByCorrelationId = new HashMap<>();
			JsonArrayBuilder objects = Json.createArrayBuilder();
			JsonArrayBuilder relations = Json.createArrayBuilder();
			try {
				JsonObject changes = metadata.getJsonObject("objects");
				for (JsonObject create : list(changes, "create")) {
					String correlationId = create.getString("correlationid");
					String type = create.getString("type", "VPMReference");
					DomainObject object = DomainObject.newInstance(context);
					object.createObject(context, type, create.getString("name", correlationId), "A", "VPLM_SMB_Definition",
							context.getVault().getName());
					object.setAttributeValue(context, ENOXDeclarations.sCADOrigin, enox.getCADOrigin());
					objects.add(apply(context, object, create, correlationId, "create", type, publicIdsByCorrelationId));
				}
				for (JsonObject update : list(changes, "update")) {
					DomainObject object = DomainObject.newInstance(context, update.getString("publicid"));
					String type = object.getInfo(context, new StringList("type")).get("type");
					objects.add(apply(context, object, update, update.getString("correlationid"), "modify", type,
							publicIdsByCorrelationId));
				}
				for (JsonObject relation : list(metadata, "relations")) {
					String from = publicIdsByCorrelationId.getOrDefault(relation.getString("from"), relation.getString("from"));
					String to = publicIdsByCorrelationId.getOrDefault(relation.getString("to"), relation.getString("to"));
					String relationId = DomainRelationship.connect(context, DomainObject.newInstance(context, from), STRUCTURE,
							true, new String[] { to })[0];
					relations.add(Json.createObjectBuilder().add("publicid", relationId).add("type", STRUCTURE)
							.add("from", from).add("to", to));
				}
			} catch (Exception e) {
				return error(e);
			}
			return Json.createObjectBuilder().add("status", "success").add("objects", objects).add("relations", relations)
					.build();
		}

		private static JsonObject apply(Context context, DomainObject object, JsonObject input, String correlationId,
				String operation, String type, Map<String, String> publicIdsByCorrelationId) throws Exception {
			for (Map.Entry<String, String> attribute : ATTRIBUTES.entrySet()) {
				if (input.containsKey(attribute.getKey())) {
					object.setAttributeValue(context, attribute.getValue(), input.getString(attribute.getKey()));
				}
			}
			String publicId = object.getPhysicalId(context);
			publicIdsByCorrelationId.put(correlationId, publicId);
			return Json.createObjectBuilder().add("publicid", publicId).add("correlationid", correlationId)
					.add("operation", operation).add("type", type).build();
		}

		private static List<JsonObject> list(JsonObject parent, String key) {
			return parent == null || !parent.containsKey(key) ? List.of() : parent.getJsonArray(key).getValuesAs(JsonObject.class);
		}

		/** A ticket for each file named under "files", to upload to the URL of xcad.fcs.url. */
		@Override
		public JsonObject getCheckinTicketsFromJson(IENOXContext enoxContext, JsonObject input) {
			try {
				List<JsonString> files = input.containsKey("files") ? input.getJsonArray("files").getValuesAs(JsonString.class)
						: List.of();
				if (files.isEmpty()) {
					throw new Exception("The input names no file");
				}
				JsonArrayBuilder tickets = Json.createArrayBuilder();
				for (JsonString file : files) {
					tickets.add(Json.createObjectBuilder().add("filename", file.getString())
							.add("ticket", UUID.randomUUID().toString())
							.add("url", System.getProperty("xcad.fcs.url", "http://localhost:8080/fcs/upload")));
				}
				return Json.createObjectBuilder().add("status", "success").add("tickets", tickets).build();
			} catch (Exception e) {
				return error(e);
			}
		}
	}

	static class ObjectNavigationAdapterServices implements IENOXIEFObjectNavigationAdapterServices {

		/** Under sPaths, the path from each root to each object down to the depth. */
		@Override
		public Map<String, Object> expandXCADStructure(IENOXContext enoxContext, Set<String> rootIds, int depth)
				throws Exception {
			List<List<String>> paths = new ArrayList<>();
			for (String rootId : rootIds) {
				expand(((ENOXContext) enoxContext).getContext(), List.of(rootId), depth, paths);
			}
			return Map.of(ENOXIEFConstants.sPaths, paths);
		}

		private static void expand(Context context, List<String> path, int depth, List<List<String>> paths) throws Exception {
			if (depth > 0) {
				for (Map<?, ?> child : DomainObject.newInstance(context, path.get(path.size() - 1)).getRelatedObjects(context,
						STRUCTURE, "*", new StringList("physicalid"), null, false, true, (short) 1, null, null)) {
					List<String> childPath = new ArrayList<>(path);
					childPath.add((String) child.get("physicalid"));
					paths.add(childPath);
					expand(context, childPath, depth - 1, paths);
				}
			}
		}

		/** Per root of the paths, the asked internal attributes: its id and its consolidated stamp. */
		@Override
		public Map<String, Object> getXCADAttributes(IENOXContext enoxContext, List<List<String>> paths,
				List<String> externalAttributes, Map<String, Object> parameters) throws Exception {
			Context context = ((ENOXContext) enoxContext).getContext();
			@SuppressWarnings("unchecked")
			List<String> asked = (List<String>) parameters.get(ENOXIEFConstants.sIntentedInternalAttributes);
			Map<String, Set<String>> idsByRoot = new LinkedHashMap<>();
			for (List<String> path : paths) {
				idsByRoot.computeIfAbsent(path.get(0), root -> new LinkedHashSet<>()).addAll(path);
			}
			Map<String, Object> attributes = new HashMap<>();
			for (Map.Entry<String, Set<String>> root : idsByRoot.entrySet()) {
				Map<String, Object> internalAttributes = new HashMap<>();
				if (asked.contains(ENOXIEFConstants.sInternalIdentifier)) {
					internalAttributes.put(ENOXIEFConstants.sInternalIdentifier, root.getKey());
				}
				if (asked.contains(ENOXIEFConstants.sConsolidatedStamp)) {
					internalAttributes.put(ENOXIEFConstants.sConsolidatedStamp, consolidatedStamp(context, root.getValue()));
				}
				attributes.put(root.getKey(), Map.of(ENOXIEFConstants.sInternalAttributes, internalAttributes));
			}
			return attributes;
		}

		/** A digest of the individual stamps of the root and of every object on its paths, in path order. */
		private static String consolidatedStamp(Context context, Set<String> ids) throws Exception {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			StringList select = new StringList("attribute[" + ENOXDeclarations.sIndividualStamp + "]");
			for (String id : ids) {
				String stamp = DomainObject.newInstance(context, id).getInfo(context, select).get(select.get(0));
				digest.update(((stamp == null ? "" : stamp) + "|").getBytes(StandardCharsets.UTF_8));
			}
			return HexFormat.of().withUpperCase().formatHex(digest.digest());
		}
	}
}
