/*
 * Turns an exception into a JAX-RS error response. An ENOXIException yields its own HTTP code with
 * a JSON body holding status "failure", its error code and its message; any other exception yields
 * a bare 500 with no body.
 */
package com.lanvebex.xcadimport.util;

import com.lanvebex.xcadimport.exception.ENOXIException;

import jakarta.json.Json;
import jakarta.json.JsonObjectBuilder;
import jakarta.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ENOXIUtil {

	private static final Logger _log = LoggerFactory.getLogger("PowerByUX_Logger");

	public static Response getErrorResponse(Exception ex) {

		_log.debug("Inside ENOXIUtil:getErrorResponse method");

		if (ex instanceof ENOXIException) {
			int httpCode = ((ENOXIException) ex).getHttpCode();
			String errorcode = ((ENOXIException) ex).getErrorCode();
			String message = ex.getMessage();
			// A null message becomes "" because JsonObjectBuilder.add does not accept a null
			// String value.
			message = message == null ? "" : message;

			JsonObjectBuilder builder = Json.createObjectBuilder();
			builder.add(ENOXIConstants.STR_STATUS, ENOXIConstants.STR_STATUS_FAIL);
			builder.add(ENOXIConstants.STR_ERROR_CODE, errorcode);
			builder.add(ENOXIConstants.STR_MESSAGE, message);
			return Response.status(httpCode).entity(builder.build().toString()).build();
		} else {
			// return error responses from Exception other than ENOXIException
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
		}
	}

}
