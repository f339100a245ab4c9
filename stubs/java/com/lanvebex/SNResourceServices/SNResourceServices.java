// Stand-in for the platform: display labels of types and states, from the bundle SNResources in
// stubs/resources; a key with no label answers itself.
package com.lanvebex.SNResourceServices;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import matrix.db.Context;

public class SNResourceServices {

	public enum SNResourceType {
		TYPE, MATURITY
	}

	public static String getNLSValue(Context context, SNResourceType resourceType, String key, Locale locale) {
		try {
			return ResourceBundle.getBundle("SNResources", locale).getString(resourceType.name().toLowerCase() + "." + key);
		} catch (MissingResourceException e) {
			return key;
		}
	}
}
