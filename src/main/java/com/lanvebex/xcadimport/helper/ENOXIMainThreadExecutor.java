/*
 * Runs one import job from start to finish on a worker thread and reports its outcome.
 * executeThread runs ENOXIChildThreadExecutor, inline in ODT mode or on a private one-thread pool
 * limited to 25 minutes, and copies status, report id, error code and message from its JSON
 * result. Its finally block shuts the child pool down, creates a failure job report if the child
 * left none, and sends an event about the report for the job id. The same instance can run
 * directly or, through call, as a task on an executor.
 */
package com.lanvebex.xcadimport.helper;

import com.lanvebex.xcadimport.util.ENOXIEventMessageUtil;
import com.matrixone.apps.domain.util.PropertyUtil;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import matrix.db.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ENOXIMainThreadExecutor implements Callable<String> {

	private final Logger _log = LoggerFactory.getLogger("PowerByUX_Logger");
	private JsonObject jsonObj;
	private Context dbFrameContext;

	public ENOXIMainThreadExecutor(Context paramContext, JsonObject paramJsonObj) {
		this.dbFrameContext = paramContext;
		this.jsonObj = paramJsonObj;
	}

	public void executeThread() throws Exception {
		_log.debug("ENOXIMainThreadExecutor : executeFileSave started.....");
		// The defaults assume failure, so any path that does not overwrite them, such as an
		// exception or an empty result, ends in a failure report with code
		// XIError.UnexpectedError.
		String strStatus = "failure";
		String strErrorMsg = "";
		String strErrorCode = "XIError.UnexpectedError";
		String strXDPJobId = ENOXIHelper.getXDPJobIdFromInputJson(jsonObj);
		String strENOXCADJobReportPhyId = null;
		// The pool is created before try so that finally can always shut it down, even in ODT mode
		// where it is never used.
		ExecutorService executorChildService = Executors.newFixedThreadPool(1);
		Future<JsonObject> future = null;
		JsonObject resultJsonObj = null;
		try {
			// The child works in its own frame context derived from this one; report creation and
			// the event below use dbFrameContext.
			Context childFrameContext = dbFrameContext.getFrameContext();
			
			String strODTMode = System.getenv("ODT_MODE");

			if ("TRUE".equalsIgnoreCase(strODTMode)) {
				ENOXIChildThreadExecutor childExecutor = new ENOXIChildThreadExecutor(childFrameContext, jsonObj);
				resultJsonObj = childExecutor.executeThread();
			} else {
				future = executorChildService.submit(new ENOXIChildThreadExecutor(childFrameContext, jsonObj));
				// Waits at most 25 minutes; a longer run throws TimeoutException.
				resultJsonObj = future.get(25, TimeUnit.MINUTES);
			}
			
			_log.debug("import job child thread executor jsonResult : {} ", resultJsonObj);
			// Only keys that are present override the defaults. For example, {"status":"success"}
			// alone leaves the report id null and keeps the default code and message.
			if (resultJsonObj != null && !resultJsonObj.isEmpty()) {
				if(resultJsonObj.containsKey("status")) {
					strStatus = resultJsonObj.getString("status");
				}
				if(resultJsonObj.containsKey("ENOXCADJobReportId")) {
					strENOXCADJobReportPhyId = resultJsonObj.getString("ENOXCADJobReportId");
				}
				if(resultJsonObj.containsKey("errorcode")) {
					strErrorCode = resultJsonObj.getString("errorcode");
				}
				if(resultJsonObj.containsKey("message")) {
					strErrorMsg = resultJsonObj.getString("message");
				}
			}

		} catch (TimeoutException te) {
			_log.debug("ENOXIMainThreadExecutor Error: ", te);
			strErrorCode = "XIError.ImportThreadTimeOutError";
			strErrorMsg = "Import cad data child thread timed out";
			// cancel(true) interrupts the child thread; the timeout code and message then go into
			// the failure report.
			future.cancel(true);
		} catch (ExecutionException ee) {
			_log.debug("ENOXIMainThreadExecutor Error: ", ee);
			// An execution failure keeps the default code XIError.UnexpectedError and an empty
			// message.
			future.cancel(true);
		}catch (InterruptedException ie) {
			_log.debug("ENOXIMainThreadExecutor Error: ", ie);
			future.cancel(true);
		} finally {
			// Runs on every outcome, including exceptions not caught above, which propagate only
			// after the report and event steps.
			shutdownAndAwaitTermination(executorChildService);
			_log.debug("ENOXIMainThreadExecutor strStatus : {}, strXDPJobId : {}, strErrorCode : {}, strErrorMsg : {} ", strStatus, strXDPJobId, strErrorCode, strErrorMsg);
			// A fallback report is made only when status is still "failure" and the child gave no
			// report id, so a child that failed but wrote its own report is not reported twice.
			if ((strStatus.equals("failure")) && (strENOXCADJobReportPhyId == null || strENOXCADJobReportPhyId.isEmpty())) {
				JsonObjectBuilder jsonObjResultBuilder = Json.createObjectBuilder();
				jsonObjResultBuilder.add("status", "failure");
				jsonObjResultBuilder.add("errorcode", strErrorCode);
				jsonObjResultBuilder.add("message", strErrorMsg);

				JsonObjectBuilder jsonBuilder = Json.createObjectBuilder();
				jsonBuilder.add("jobid", strXDPJobId);
				jsonBuilder.add("result", jsonObjResultBuilder.build());
				// After a timeout, for example, this is
				// {"jobid":"J1","result":{"status":"failure","errorcode":"XIError.ImportThreadTimeOutError","message":"Import
				// cad data child thread timed out"}}.
				JsonObject jsonObjResult = jsonBuilder.build();
				
				_log.debug("ENOXIMainThreadExecutor : Creating ENOXCADJobReport object for fail case");
				strENOXCADJobReportPhyId = ENOXIHelper.createENOXCADJobReport(dbFrameContext, strXDPJobId,jsonObjResult);
			}
			
			_log.debug("ENOXIMainThreadExecutor : Notifing cad data import thread status to xdp service");
			String strENOXCADJobReportTypeName = PropertyUtil.getSchemaProperty(dbFrameContext, "type_ENOXCADJobReport");
			Map<String, String> paraMap = new HashMap<>();
			paraMap.put("CadFileSaveJobId", strXDPJobId);
			// The event carries the report id, from the child or the fallback, with the job id
			// under CadFileSaveJobId.
			ENOXIEventMessageUtil.sendEventMessage(dbFrameContext, strENOXCADJobReportPhyId, strENOXCADJobReportTypeName, "created", "JobReportCreated",paraMap);
		}
		_log.debug("ENOXIMainThreadExecutor : executeFileSave finished....");
	}

	@Override
	public String call() throws Exception {
		_log.debug("ENOXIMainThreadExecutor : call started.....");
		executeThread();
		_log.debug("ENOXIMainThreadExecutor : call finished....");
		return null;
	}
	
	/**
	 * Waits at most about 20 seconds in all: 10 for a normal finish, then 10 more after
	 * interrupting the tasks. If the tasks are still running after that, only a debug line is
	 * logged.
	 */
	void shutdownAndAwaitTermination(final ExecutorService executorService) {
		_log.debug("ENOXIMainThreadExecutor : shutdownAndAwaitTermination started");
		final long sDuration = 10;
		executorService.shutdown(); // Disable new tasks from being submitted
		try {
			// Wait a while for existing tasks to terminate
			if (!executorService.awaitTermination(sDuration, TimeUnit.SECONDS)) {
				executorService.shutdownNow(); // Cancel currently executing tasks
				// Wait a while for tasks to respond to being cancelled
				if (!executorService.awaitTermination(sDuration, TimeUnit.SECONDS)) {
					_log.debug("ENOXIMainThreadExecutor : shutdownAndAwaitTermination executorChildService did not terminated");
				}
			}
		} catch (final InterruptedException ie) {
			// (Re-)Cancel if current thread also interrupted
			executorService.shutdownNow();
			// Preserve interrupt status
			Thread.currentThread().interrupt();
		}
		_log.debug("ENOXIMainThreadExecutor : shutdownAndAwaitTermination completed");
	}
}
