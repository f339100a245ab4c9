// Stand-in for the platform: relationships between the business objects of the shared store.
package com.matrixone.apps.domain;

import com.matrixone.apps.domain.util.ContextUtil;

import matrix.db.Context;

public class DomainRelationship {

	/** Connects the object to each id, on the from side when isFrom; returns the new relationship ids. */
	public static String[] connect(Context context, DomainObject object, String relType, boolean isFrom, String[] ids)
			throws Exception {
		DomainObject.stored(object.getId());
		String[] relIds = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			DomainObject.stored(ids[i]);
			String[] relationship = { DomainObject.newId(), relType,
					isFrom ? object.getId() : ids[i], isFrom ? ids[i] : object.getId() };
			DomainObject.relationships.add(relationship);
			ContextUtil.recordUndo(context, () -> DomainObject.relationships.remove(relationship));
			relIds[i] = relationship[0];
		}
		return relIds;
	}
}
