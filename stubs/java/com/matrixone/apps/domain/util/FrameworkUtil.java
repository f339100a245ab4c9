// Stand-in for the platform: admin aliases and objects created with a generated name.
package com.matrixone.apps.domain.util;

import com.matrixone.apps.domain.DomainObject;

import java.util.concurrent.atomic.AtomicLong;

import matrix.db.Context;

public class FrameworkUtil {

	private static final AtomicLong lastNumber = new AtomicLong();

	public static String getAliasForAdmin(Context context, String adminType, String adminName, boolean cached) {
		return adminType + "_" + adminName;
	}

	/** Creates an object named after its type and a running number; returns its id. */
	public static String autoName(Context context, String typeAlias, String revision, String policyAlias, String vault)
			throws Exception {
		String type = PropertyUtil.getSchemaProperty(context, typeAlias);
		DomainObject object = DomainObject.newInstance(context);
		object.createObject(context, type, String.format("%s-%06d", type, lastNumber.incrementAndGet()), revision,
				PropertyUtil.getSchemaProperty(context, policyAlias), vault);
		return object.getPhysicalId(context);
	}
}
