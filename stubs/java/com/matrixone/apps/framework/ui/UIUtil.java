// Stand-in for the platform: string helpers of the UI framework.
package com.matrixone.apps.framework.ui;

public class UIUtil {

	public static boolean isNullOrEmpty(String value) {
		return value == null || value.isEmpty();
	}
}
