// Stand-in for the platform: the URLs of the platform's services, from the setting xcad.service.url.
package com.lanvebex.xcad.restinfra;

import matrix.db.Context;

public class ENOXCADRestServiceManager {

	public static String getServiceUrl(Context context, String serviceName) {
		return System.getProperty("xcad.service.url", "http://localhost:" + Integer.getInteger("xcad.port", 8080) + "/" + serviceName);
	}
}
