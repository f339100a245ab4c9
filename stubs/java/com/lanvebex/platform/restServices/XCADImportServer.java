// Stand-in for the platform: the host's start. It serves ENOXCADImportModeler on embedded Jetty
// at /resources/xcadfilesave/*, leaving an error response without a body bare, and opens the
// shared JMS connection, which keeps the embedded broker up for the program's life.
package com.lanvebex.platform.restServices;

import com.lanvebex.xcadimport.util.ENOXIMessageBusClientUtil;
import com.lanvebex.xcadimport.webservices.ENOXCADImportModeler;

import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.server.ServerProperties;
import org.glassfish.jersey.servlet.ServletContainer;

public class XCADImportServer {

	public static Server start(int port) throws Exception {
		if (System.getProperty("messaging.pod.id") == null) {
			System.setProperty("messaging.pod.id", "xcadimport");
		}
		ENOXIMessageBusClientUtil.getInstance();
		Server server = new Server(port);
		ServletContextHandler handler = new ServletContextHandler();
		handler.addServlet(new ServletHolder(new ServletContainer(ResourceConfig.forApplication(new ENOXCADImportModeler())
				.property(ServerProperties.RESPONSE_SET_STATUS_OVER_SEND_ERROR, true))),
				"/resources/xcadfilesave/*");
		server.setHandler(handler);
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		start(Integer.getInteger("xcad.port", 8080)).join();
	}
}
