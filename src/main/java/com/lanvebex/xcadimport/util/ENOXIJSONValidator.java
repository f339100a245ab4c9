package com.lanvebex.xcadimport.util;

import com.lanvebex.xcadimport.exception.ENOXIException;

import jakarta.json.JsonObject;

import matrix.db.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ENOXIJSONValidator {

	private static final Logger _log = LoggerFactory.getLogger("PowerByUX_Logger");

	/**
	 * Throws ENOXIException unless the payload is non-empty, has a non-empty string jobid and a
	 * non-empty metadata array. The first failed check sets a specific code. Null or empty input,
	 * or a wrongly typed value caught below, falls through to XIError.InvalidInputJson.
	 */
	public static void validateJSON(Context context, JsonObject inputJson) throws ENOXIException {

		boolean isJsonInvalid = true;

		String errorCode = "";
		String errorMessage = "";

		try {
			// Check if input json is valid
			if (inputJson != null && !inputJson.isEmpty()) {

				// Check if jobid attribute tag is present in the json
				// jobid value must not be empty
				if (inputJson.containsKey(ENOXIConstants.STR_JOB_ID)) {
					String jobId = inputJson.getString(ENOXIConstants.STR_JOB_ID);
					if (!jobId.isEmpty()) {

						// metadata atrribute tag should be present in the json
						if (inputJson.containsKey(ENOXIConstants.STR_METADATA)) {

							// metadata attribute value should not be empty
							if (!inputJson.getJsonArray(ENOXIConstants.STR_METADATA).isEmpty()) {

								isJsonInvalid = false;
							} else {
								errorCode = "XIError.EmptyMetadataAttrValue";
								errorMessage = "empty metadata attribute value in payload";
							}
						} else {
							errorCode = "XIError.MetadataAttrMissing";
							errorMessage = "metadata attribute missing in payload";
						}
					} else {
						errorCode = "XIError.EmptyJobIdAttrValue";
						errorMessage = "empty jobid attribute value in payload";
					}
				} else {
					errorCode = "XIError.JobIdAttrMissing";
					errorMessage = "jobid attribute missing in payload";
				}
			}
		} catch (Exception e) {
			_log.error(e.getMessage());
			e.printStackTrace();
		}

		// if json is not valid throw exception
		if (isJsonInvalid) {
			if (!errorCode.isEmpty() && !errorMessage.isEmpty()) {
				throw new ENOXIException(errorCode, errorMessage);
			} else {
				throw new ENOXIException("XIError.InvalidInputJson", "Invalid input Json");
			}
		}
	}
}
