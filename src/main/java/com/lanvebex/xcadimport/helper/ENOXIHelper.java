/*
 * Starts a CAD import job from a JSON request, and offers helpers that read the request's jobid
 * and its first metadata cadmaster value and that store a job report object. createImportThread
 * hands the request to ENOXIMainThreadExecutor and answers at once with a success JSON. The
 * executor runs inline when the ODT_MODE environment variable is TRUE, and on a one-thread pool
 * otherwise. The executor later calls getXDPJobIdFromInputJson and createENOXCADJobReport from its
 * own thread, so these helpers are static and keep no state.
 */
package com.lanvebex.xcadimport.helper;

import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.PropertyUtil;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.ws.rs.core.CacheControl;
import jakarta.ws.rs.core.Response;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import matrix.db.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ENOXIHelper {
	
	private static final Logger _log = LoggerFactory.getLogger("PowerByUX_Logger");
	
	/**
	 * Returns HTTP 200 with status, jobid and the start time in epoch milliseconds as a string.
	 * "success" only means the job was handed off, because outside ODT mode the import is still
	 * running when this returns.
	 */
	public Response createImportThread(Context context, JsonObject jsonObj) throws Exception {
		long startTime = System.nanoTime();
		// getString needs "jobid" to be present as a JSON string, otherwise it throws before any
		// job starts.
		String strXDPJobId = jsonObj.getString("jobid");
		Context dbFrameContext = context.getFrameContext();
		long threadStartTime = System.currentTimeMillis();	
		String strODTMode = System.getenv("ODT_MODE");

		if ("TRUE".equalsIgnoreCase(strODTMode)) {
			ENOXIMainThreadExecutor mainExecutor = new ENOXIMainThreadExecutor(dbFrameContext, jsonObj);
			mainExecutor.executeThread();
		} else {
			// shutdown right after submit blocks further submissions but does not wait, so the
			// single worker finishes the job and the pool then ends on its own.
			ExecutorService executorService = Executors.newFixedThreadPool(1);
			executorService.submit(new ENOXIMainThreadExecutor(dbFrameContext, jsonObj));
			executorService.shutdown();
		}
		
		JsonObjectBuilder jsonObjBuilder = Json.createObjectBuilder();
		jsonObjBuilder.add("status", "success");
		jsonObjBuilder.add("jobid", strXDPJobId);
		jsonObjBuilder.add("threadstarttime", Long.toString(threadStartTime));
		JsonObject jsonObject = jsonObjBuilder.build();
		
		_log.debug("ENOXIHelper:createImportThread jsonObj: " + jsonObject);
		
		Response response = Response.status(200).entity(jsonObject.toString()).cacheControl(CacheControl.valueOf("no-cache")).build();
		
		// Elapsed time is in nanoseconds, unlike threadStartTime, which is in milliseconds.
		long timeTaken = System.nanoTime() - startTime;
		_log.debug("ENOXIHelper:createImportThread timeTaken: " + timeTaken);
		return response;
	}
	
	/**
	 * Returns "" instead of null when the input is null or has no "jobid", so the value can go
	 * straight into a JSON builder, which rejects null.
	 */
	public static String getXDPJobIdFromInputJson(JsonObject jsonObj) {
		String strXDPJobId = "";
		if (jsonObj != null && (jsonObj.containsKey("jobid"))) {
			strXDPJobId = jsonObj.getString("jobid");
		}
		return strXDPJobId;
	}
	
	public static String createENOXCADJobReport(Context dbFrameContext, String strXDPJobId, JsonObject jsonObjResult) throws Exception {
		_log.debug("ENOXIHelper : createENOXCADJobReport started");
		// Symbolic names are mapped to the actual schema attribute, type and policy names through
		// PropertyUtil before use.
		String strENOXCADJobIdAttrName = PropertyUtil.getSchemaProperty(dbFrameContext, "attribute_ENOXCADJobId");
		String strENOXCADJobResultAttrName = PropertyUtil.getSchemaProperty(dbFrameContext, "attribute_ENOXCADJobResult");
		String strENOXCADJobReportTypeName = PropertyUtil.getSchemaProperty(dbFrameContext, "type_ENOXCADJobReport");
		String strENOXCADJobReportPolicyName = PropertyUtil.getSchemaProperty(dbFrameContext, "policy_ENOXCADJobReport");

		// Each report gets a random UUID as its name and "-" as its revision, so repeated calls do
		// not collide on name.
		DomainObject domJobRepObj = DomainObject.newInstance(dbFrameContext);
		domJobRepObj.createObject(dbFrameContext, strENOXCADJobReportTypeName, UUID.randomUUID().toString(), "-",
				strENOXCADJobReportPolicyName, dbFrameContext.getVault().getName());
		String strENOXCADJobReportPhyId = domJobRepObj.getPhysicalId(dbFrameContext);

		// The attributes are written only when there is a non-empty job id and a result; otherwise
		// an object without them is still created and its physical id returned.
		if (strXDPJobId != null && !strXDPJobId.isEmpty() && jsonObjResult != null) {
			domJobRepObj.setAttributeValue(dbFrameContext, strENOXCADJobIdAttrName, strXDPJobId);
			domJobRepObj.setAttributeValue(dbFrameContext, strENOXCADJobResultAttrName, jsonObjResult.toString());
		}
		
		_log.debug("ENOXIHelper : createENOXCADJobReport completed with strENOXCADJobReportPhyId : " + strENOXCADJobReportPhyId);
		return strENOXCADJobReportPhyId;
	}
	
	/**
	 * Only the first element of the metadata array is read; a missing key at either level yields
	 * "".
	 */
	public static String getCADMasterFromInputJson(JsonObject jsonObj) {
		String strCADMaster = "";
		if (jsonObj != null && (jsonObj.containsKey("metadata"))) {
			JsonArray metadata = jsonObj.getJsonArray("metadata");
			JsonObject json = metadata.getJsonObject(0);
			if (json != null && (json.containsKey("cadmaster"))) {
				strCADMaster = json.getString("cadmaster");
			}	
		}
		_log.debug("ENOXIHelper : getCADMasterFromInputJson strCADMaster="+ strCADMaster);
		return strCADMaster;
	}

}
