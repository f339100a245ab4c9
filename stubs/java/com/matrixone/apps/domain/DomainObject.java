// Stand-in for the platform: business objects in one in-memory store that every stand-in shares.
// Each object is a map from selectable ("type", "owner", "attribute[Title]", ...) to its value;
// its id and physicalid are the same. Changes made inside a transaction are undone by an abort.
package com.matrixone.apps.domain;

import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.MapList;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import matrix.db.Context;
import matrix.util.StringList;

public class DomainObject implements DomainConstants {

	private static final Map<String, Map<String, String>> objects = new LinkedHashMap<>();
	/** Each relationship is {id, type, from id, to id}. */
	static final List<String[]> relationships = new CopyOnWriteArrayList<>();

	private String id;

	public static DomainObject newInstance(Context context) {
		return new DomainObject();
	}

	public static DomainObject newInstance(Context context, String id) {
		DomainObject object = new DomainObject();
		object.id = id;
		return object;
	}

	String getId() {
		return id;
	}

	/** Creates the object owned by the context's user, in the organization and project of its role. */
	public void createObject(Context context, String type, String name, String revision, String policy, String vault) {
		// No check is made for an existing object with the same type, name and revision, so
		// duplicates are stored, unlike the platform, which refuses a second object with the same
		// type, name and revision.
		String newId = newId();
		String[] role = roleParts(context);
		String now = Instant.now().toString();
		Map<String, String> object = new ConcurrentHashMap<>();
		object.put("id", newId);
		object.put("physicalid", newId);
		object.put("type", type);
		object.put("name", name);
		object.put("revision", revision);
		object.put("policy", policy);
		object.put("vault", vault);
		object.put("current", "IN_WORK");
		object.put("owner", context.getUser());
		object.put("description", "");
		object.put("organization", role.length > 1 ? role[1] : "");
		object.put("project", role.length > 2 ? role[2] : "");
		object.put("originated", now);
		object.put("modified", now);
		synchronized (objects) {
			objects.put(newId, object);
		}
		ContextUtil.recordUndo(context, () -> remove(newId));
		id = newId;
	}

	public String getPhysicalId(Context context) throws Exception {
		return stored(id).get("physicalid");
	}

	public void setAttributeValue(Context context, String attribute, String value) throws Exception {
		set(context, "attribute[" + attribute + "]", value);
	}

	public void setDescription(Context context, String description) throws Exception {
		set(context, "description", description);
	}

	private void set(Context context, String key, String value) throws Exception {
		Map<String, String> object = stored(id);
		if (!"all".equals(access(context, object))) {
			throw new Exception("User " + context.getUser() + " has no modify access on object " + id);
		}
		String oldValue = object.get(key);
		String oldModified = object.get("modified");
		object.put(key, value);
		object.put("modified", Instant.now().toString());
		ContextUtil.recordUndo(context, () -> {
			if (oldValue == null) {
				object.remove(key);
			} else {
				object.put(key, oldValue);
			}
			object.put("modified", oldModified);
		});
	}

	public Map<String, String> getInfo(Context context, StringList selects) throws Exception {
		return select(context, stored(id), selects);
	}

	public static MapList getInfo(Context context, String[] ids, StringList selects) throws Exception {
		MapList infos = new MapList();
		for (String objectId : ids) {
			infos.add(select(context, stored(objectId), selects));
		}
		return infos;
	}

	/** Patterns are "*" or the exact value; the where clause is not read. */
	public static MapList findObjects(Context context, String typePattern, String namePattern, String revPattern,
			String ownerPattern, String vaultPattern, String where, boolean expandType, StringList selects) {
		MapList infos = new MapList();
		for (Map<String, String> object : all()) {
			// expandType is not read, so a type pattern other than "*" finds only that exact type,
			// unlike the platform, which with expandType also finds objects of its subtypes.
			if (matches(typePattern, object.get("type")) && matches(namePattern, object.get("name"))
					&& matches(revPattern, object.get("revision")) && matches(ownerPattern, object.get("owner"))
					&& matches(vaultPattern, object.get("vault"))) {
				infos.add(select(context, object, selects));
			}
		}
		return infos;
	}

	public static boolean exists(Context context, String id) {
		synchronized (objects) {
			return objects.containsKey(id);
		}
	}

	/** Deletes the objects with their relationships. */
	public static void deleteObjects(Context context, String[] ids) throws Exception {
		for (String objectId : ids) {
			Map<String, String> object = stored(objectId);
			List<String[]> connected = new ArrayList<>();
			for (String[] relationship : relationships) {
				if (relationship[2].equals(objectId) || relationship[3].equals(objectId)) {
					connected.add(relationship);
				}
			}
			relationships.removeAll(connected);
			remove(objectId);
			ContextUtil.recordUndo(context, () -> {
				synchronized (objects) {
					objects.put(objectId, object);
				}
				relationships.addAll(connected);
			});
		}
	}

	/** Expands one level, the only depth that is asked for; the where clauses are not read. */
	public MapList getRelatedObjects(Context context, String relPattern, String typePattern, StringList objectSelects,
			StringList relSelects, boolean getTo, boolean getFrom, short recurseToLevel, String objectWhere,
			String relWhere) throws Exception {
		MapList infos = new MapList();
		for (String[] relationship : relationships) {
			String other = getFrom && relationship[2].equals(id) ? relationship[3]
					: getTo && relationship[3].equals(id) ? relationship[2] : null;
			Map<String, String> object = other == null ? null : stored(other);
			if (object != null && matches(relPattern, relationship[1]) && matches(typePattern, object.get("type"))) {
				// relSelects is not read, so the maps hold no relationship values, unlike the
				// platform, which adds the selected relationship values to each map.
				Map<String, String> info = select(context, object, objectSelects);
				info.put("level", "1");
				infos.add(info);
			}
		}
		return infos;
	}

	/** "all" for the owner, "read,show" for a user whose security context names the object's project. */
	private static String access(Context context, Map<String, String> object) {
		String[] role = roleParts(context);
		if (object.get("owner").equals(context.getUser())) {
			return "all";
		}
		return role.length > 2 && role[2].equals(object.get("project")) ? "read,show" : "";
	}

	/** Role, organization and project of the context's security context. */
	private static String[] roleParts(Context context) {
		return context.getRole() == null ? new String[0] : context.getRole().split("\\.");
	}

	private static Map<String, String> select(Context context, Map<String, String> object, List<String> selects) {
		Map<String, String> info = new HashMap<>();
		for (String select : selects) {
			String value = "current.access".equals(select) ? access(context, object) : object.get(select);
			if (value != null) {
				info.put(select, value);
			}
		}
		return info;
	}

	/** A new id of an object or relationship, in the form of a physical id. */
	static String newId() {
		return UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}

	static Map<String, String> stored(String id) throws Exception {
		synchronized (objects) {
			Map<String, String> object = objects.get(id);
			if (object == null) {
				throw new Exception("Object " + id + " does not exist");
			}
			return object;
		}
	}

	private static List<Map<String, String>> all() {
		synchronized (objects) {
			return new ArrayList<>(objects.values());
		}
	}

	private static void remove(String id) {
		synchronized (objects) {
			objects.remove(id);
		}
	}

	private static boolean matches(String pattern, String value) {
		return "*".equals(pattern) || pattern.equals(value);
	}
}
