package com.lanvebex.xcadimport.webservices;

import com.lanvebex.platform.restServices.ModelerBase;

import jakarta.ws.rs.ApplicationPath;

/**
 * Registers RESTful Web Service classes
 *
 */
@ApplicationPath("/resources/xcadfilesave")
public class ENOXCADImportModeler extends ModelerBase {

	/**
	 * Returns the service classes of this application
	 *
	 * @return Class[] - returns services class which are needed to be loaded
	 */
	@Override
	public Class<?>[] getServices() {
		// Only this class is registered, so a new service class must be added here or its paths
		// under /resources/xcadfilesave are not served.
		return new Class[] { ENOXCADImportServices.class };
	}

}
