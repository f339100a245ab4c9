// Stand-in for the platform: the sign-in of a REST service. There is no sign-in service here: the
// user comes from the request's HTTP Basic credentials (the password is not checked), the role
// from its SecurityContext header (Role.Organization.Project), the tenant from xcad.tenant.
package com.lanvebex.platform.restServices;

import jakarta.servlet.http.HttpServletRequest;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import matrix.db.Context;

public class RestService {

	public Context getAuthenticatedContext(HttpServletRequest request, boolean isSecurityContextRequired) throws Exception {
		String authorization = request.getHeader("Authorization");
		if (authorization == null || !authorization.startsWith("Basic ")) {
			throw new Exception("No user signed in");
		}
		String credentials = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8);
		String user = credentials.split(":", 2)[0];
		if (user.isEmpty()) {
			throw new Exception("No user signed in");
		}
		return new Context(user, request.getHeader("SecurityContext"), System.getProperty("xcad.tenant", ""));
	}
}
