// Stand-in for the platform: request helpers of the CAD services.
package com.lanvebex.xcad.util;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Locale;

public class ENOXCADUtil {

	public Locale getLocale(HttpServletRequest request) {
		return request.getLocale();
	}
}
