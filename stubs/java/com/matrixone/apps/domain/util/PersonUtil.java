// Stand-in for the platform: the person's active security context, the role it signed in with.
package com.matrixone.apps.domain.util;

import matrix.db.Context;

public class PersonUtil {

	public static String getActiveSecurityContext(Context context) {
		return context.getRole() == null ? "" : context.getRole();
	}
}
