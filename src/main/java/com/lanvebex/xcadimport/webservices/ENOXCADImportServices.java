package com.lanvebex.xcadimport.webservices;

import com.lanvebex.platform.restServices.RestService;
import com.lanvebex.xcad.util.ENOXCADUtil;
import com.lanvebex.xcadimport.exception.ENOXIException;
import com.lanvebex.xcadimport.helper.ENOXIHelper;
import com.lanvebex.xcadimport.impl.ImportServicesImpl;
import com.lanvebex.xcadimport.impl.SaveScopeImpl;
import com.lanvebex.xcadimport.util.ENOXIJSONValidator;
import com.lanvebex.xcadimport.util.ENOXIUtil;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonException;
import jakarta.json.JsonObject;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.DELETE;
import jakarta.ws.rs.DefaultValue;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.CacheControl;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Restful Web Service for xCAD Import & Save operations
 *
 */
@Path("/services")
public class ENOXCADImportServices extends RestService  {

	/**
	 * The logger uses a shared fixed name rather than the class name, so logging configuration
	 * must target "PowerByUX_Logger".
	 */
	private final Logger _log = LoggerFactory.getLogger("PowerByUX_Logger");

	/**
	 * The method to get ENOXCADJobReport Information of XCAD Import or XCAD Save jobs
	 *
	 * @param req - HttpServletRequest
	 *            <li>A container for all request parameters.
	 * @param moduleType - type of the job report requested
	 * @param id - id of the job report requested
	 * @return <li>Returns a response value. <li>HttpStatus.OK(200) for success. <li>OR</li>
	 *         <li>An error response for other cases.</li>
	 */
	@GET
	@Path("/jobreport")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	public Response getENOXCADJobReportInfo(@Context HttpServletRequest req, @DefaultValue("") @QueryParam("type") String moduleType,
													@DefaultValue("") @QueryParam("id") String id) {
		_log.debug("Entering @POST in getENOXCADJobReportInfo of ENOXCADImportServices class.");
		matrix.db.Context context = null;
		JsonObject jsonObjectResponse = null;
		try {
			// The context is built before the request is used further, so authentication failures
			// return an error before any input is read.
			context = initializeContext(req);
			jsonObjectResponse = ImportServicesImpl.getENOXCADJobReportInfo(context.getFrameContext(), moduleType, id);
			// A null result from the job report lookup throws on toString and is returned as an
			// error response. The no-cache header makes clients refetch job state on every call.
			return Response.status(200).entity(jsonObjectResponse.toString()).cacheControl(CacheControl.valueOf("no-cache")).build();
		} catch (Exception exFailure) {
			_log.error("XCAD Import Error:: ", exFailure);
			exFailure.printStackTrace();
			// Every failure, including the wrapped context and input errors, goes through the same
			// error mapper, so callers see one error format for all endpoints.
			return ENOXIUtil.getErrorResponse(exFailure);
		}

	}

	/**
	 * Method to delete the ENOXCADJobReport object of job report table
	 *
	 * @param req - HttpServletRequest
	 *            <li>A container for all request parameters.
	 * @param objectId - id of the ENOXCADJobReport object to delete
	 * @return <li>Returns a response value. <li>HttpStatus.OK(200) for success. <li>OR</li>
	 *         <li>An error response for other cases.</li>
	 */
	@DELETE
	@Path("/jobreport/{ObjectId}")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	public Response deleteENOXCADJobReportObject(@Context HttpServletRequest req, @DefaultValue("") @PathParam("ObjectId") String objectId) {
		_log.debug("Entering @POST in deleteENOXCADJobReportObject of ENOXCADImportServices class.");
		matrix.db.Context context = null;
		try {
			context = initializeContext(req);
			ImportServicesImpl.deleteENOXCADJobReportObject(context.getFrameContext(), objectId);
			// Success returns 200 with no body.
			return Response.status(200).cacheControl(CacheControl.valueOf("no-cache")).build();
		} catch (Exception exFailure) {
			_log.error("XCAD Import Error:: ", exFailure);
			exFailure.printStackTrace();
			return ENOXIUtil.getErrorResponse(exFailure);
		}

	}

	/**
	 * This method is to create Tickets for the input files to upload the files to correct location<br>
	 *
	 * @param req -HttpServletRequest <li>A container for all request parameters.</li>
	 * @return <li>Returns a response value. <li>HttpStatus.OK(200) for success. <li>OR</li>
	 *         <li>An error response for other cases.</li>
	 */
	@POST
	@Path("/getuploadticket")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	public Response getCheckinTickets(@Context HttpServletRequest req){
		_log.debug("Entering @POST in getCheckinTickets of ENOXCADImportServices class.");
		matrix.db.Context context = null;
		Response checkinTicketJSON = null;
		JsonObject jsonIn = null;
		try {
			context = initializeContext(req);
			try {
				// The body is parsed in its own try so that read, parse and repeated-read failures
				// all surface as XIError.CannotReadJsonInputStream rather than the parser's own
				// exception.
				jsonIn = Json.createReader(req.getInputStream()).readObject();
				_log.debug("ENOXCADImportServices:getCheckinTickets jsonObject : " + jsonIn);
			} catch (IOException | JsonException | IllegalStateException e) {
				_log.error("XCAD Import Error:: ", e);
				e.printStackTrace();
				throw new ENOXIException("XIError.CannotReadJsonInputStream", "Can not read JSON Input Stream");
			}
			// The Response is built by the implementation and passed through unchanged, so its
			// status and headers are set there, not here.
			checkinTicketJSON = ImportServicesImpl.getCheckinTickets(context.getFrameContext(), jsonIn);
		} catch (Exception exFailure) {
			_log.error("XCAD Import Error:: ", exFailure);
			exFailure.printStackTrace();
			return ENOXIUtil.getErrorResponse(exFailure);
		}
		return checkinTicketJSON;

	}

	/**
	 * This method is to create XCAD import metadata object based on input data<br>
	 *
	 * @param req -HttpServletRequest <li>A container for all request parameters.</li>
	 * @return <li>Returns a response value. <li>HttpStatus.OK(200) for success. <li>OR</li>
	 *         <li>An error response for other cases.</li>
	 */
	@POST
	@Path("/createmetadata")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	public Response submitRequest(@Context HttpServletRequest req){
		_log.debug("Entering @POST in submitRequest of ENOXCADImportServices class.");
		matrix.db.Context context = null;
		JsonObject jsonIn = null;
		try {
			context = initializeContext(req);
			String environment = context.getTenant();
			try {
				jsonIn = Json.createReader(req.getInputStream()).readObject();
			} catch (IOException | JsonException | IllegalStateException e) {
				_log.error("XCAD Import Error:: ", e);
				e.printStackTrace();
				throw new ENOXIException("XIError.CannotReadJsonInputStream", "Can not read JSON Input Stream");
			}
			// Validate Input JSON
			ENOXIJSONValidator.validateJSON(context, jsonIn);
			// Metadata creation is refused when the tenant is null, empty or "OnPremise" (any
			// case), unless the ODT_MODE environment variable is "TRUE" (any case). This check
			// runs after validation, so malformed input reports its validation error even on
			// premise.
			if ((environment == null || environment.isEmpty() || "OnPremise".equalsIgnoreCase(environment)) && !"TRUE".equalsIgnoreCase(System.getenv("ODT_MODE"))) {
				throw new ENOXIException("XIError.NotSupportedOnPremiseEnv", "Not Supported on onPremise environment");
			}

			ENOXIHelper importHelper = new ENOXIHelper();
			// The Response returned here is built by the helper; this method adds no status or
			// cache headers.
			return importHelper.createImportThread(context, jsonIn);
		} catch (Exception exFailure) {
			_log.error("XCAD Import Error:: ", exFailure);
			exFailure.printStackTrace();
			return ENOXIUtil.getErrorResponse(exFailure);
		}

	}

	/**
	 * This method is to get Macrostamp details.<br>
	 *
	 * @param req -HttpServletRequest <li>A container for all request parameters.</li>
	 * @return <li>Returns a response value. <li>HttpStatus.OK(200) for success. <li>OR</li>
	 *         <li>An error response for other cases.</li>
	 */
	@POST
	@Path("/getmacrocestamp")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	public Response getMacrostamp(@Context HttpServletRequest req){
		_log.debug("Entering @POST in getMacrostamp of ENOXCADImportServices class.");
		matrix.db.Context context = null;
		Response macroStampJSON = null;
		JsonObject jsonIn = null;
		try {
			context = initializeContext(req);
			try {
				jsonIn = Json.createReader(req.getInputStream()).readObject();
			} catch (IOException | JsonException | IllegalStateException e) {
				_log.error("XCAD Import Error:: ", e);
				e.printStackTrace();
				throw new ENOXIException("XIError.CannotReadJsonInputStream", "Can not read JSON Input Stream");
			}
			macroStampJSON = ImportServicesImpl.getMacrostamp(context.getFrameContext(), jsonIn);
		} catch (Exception exFailure) {
			_log.error("XCAD Import Error:: ", exFailure);
			exFailure.printStackTrace();
			return ENOXIUtil.getErrorResponse(exFailure);
		}
		return macroStampJSON;

	}

	/**
	 * This method is to get requested properties details of the feed objects present as part of CE Input JSON.<br>
	 *
	 * @param req -HttpServletRequest <li>A container for all request parameters.</li>
	 * @return <li>Returns a response value. <li>HttpStatus.OK(200) for success. <li>OR</li>
	 *         <li>An error response for other cases.</li>
	 */
	@POST
	@Path("/getproperties")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	public Response getObjectDetails(@Context HttpServletRequest req){
		_log.debug("Entering @POST in getObjectDetails of ENOXCADImportServices class.");
		matrix.db.Context context = null;
		Response objectDetailsJSON = null;
		JsonObject jsonIn = null;
		try {
			context = initializeContext(req);
			try {
				jsonIn = Json.createReader(req.getInputStream()).readObject();
			} catch (IOException | JsonException | IllegalStateException e) {
				_log.error("XCAD Import Error:: ", e);
				e.printStackTrace();
				throw new ENOXIException("XIError.CannotReadJsonInputStream", "Can not read JSON Input Stream");
			}
			objectDetailsJSON = ImportServicesImpl.getObjectDetails(context.getFrameContext(), jsonIn);
		} catch (Exception exFailure) {
			_log.error("XCAD Import Error:: ", exFailure);
			exFailure.printStackTrace();
			return ENOXIUtil.getErrorResponse(exFailure);
		}
		return objectDetailsJSON;

	}

	/**
	 * Initializes the MQL context object.
	 *
	 * @param request HttpServletRequest
	 */
	private matrix.db.Context initializeContext(final HttpServletRequest request) throws ENOXIException {
		matrix.db.Context context = null;
		try {

			// Any failure here, including locale lookup, is reported only as
			// XIError.FailedToInitializeContext; the underlying cause is only in the log. A null
			// context would fail on setLocale, so this method never returns null.
			context = this.getAuthenticatedContext(request, true);
			context.setLocale(new ENOXCADUtil().getLocale(request));

		} catch (Exception exFailure) {
			_log.error("XCAD Import Error:: ", exFailure);
			exFailure.printStackTrace();
			throw new ENOXIException("XIError.FailedToInitializeContext", "Failed to initialize context");
		}

		return context;
	}
	
	/**
	 * This method is to get requested properties details of the feed objects present as part of CE Input JSON.<br>
	 * Passes the string mask to getDataDetails() in ImportServicesImpl.
	 *
	 * @param req -HttpServletRequest <li>A container for all request parameters.</li>
	 * @param mask - mask passed to getDataDetails()
	 * @return <li>Returns a response value. <li>HttpStatus.OK(200) for success. <li>OR</li>
	 *         <li>An error response for other cases.</li>
	 */
	@POST
	@Path("/getDataProperties")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	public Response getDataProperties(@Context HttpServletRequest req, @DefaultValue("") @QueryParam("mask") String mask){
		_log.debug("Entering @POST in getObjectDetails of ENOXCADImportServices class.");
		matrix.db.Context context = null;
		Response objectDetailsJSON = null;
		JsonObject jsonIn = null;
		try {
			context = initializeContext(req);
			try {
				jsonIn = Json.createReader(req.getInputStream()).readObject();
			} catch (IOException | JsonException | IllegalStateException e) {
				_log.error("XCAD Import Error:: ", e);
				e.printStackTrace();
				throw new ENOXIException("XIError.CannotReadJsonInputStream", "Can not read JSON Input Stream");
			}
			objectDetailsJSON = ImportServicesImpl.getDataDetails(context.getFrameContext(), jsonIn, mask);
		} catch (Exception exFailure) {
			_log.error("XCAD Import Error:: ", exFailure);
			exFailure.printStackTrace();
			return ENOXIUtil.getErrorResponse(exFailure);
		}
		return objectDetailsJSON;

	}

	/**
	 * Rest Service for HTTP GET Method to LIST XCAD Save Scope Data.
	 * @param req
	 *            HttpServletRequest
	 * @return Response
	 */
	@GET
	@Path("/savescope")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	public Response listXCADSaveScopes(@Context HttpServletRequest req) {
		_log.debug("Entering @GET in listXCADSaveScopes of ENOXCADSaveScopeServices class.");

		matrix.db.Context context = null;
		Response response = null;
		JsonArray saveScopeSelectable = null;
		String sessionSC = null;

		try {
			context = initializeContext(req);
			matrix.db.Context loginContext = context.getFrameContext();

			// The header is passed on as-is and is null when the request has no SecurityContext
			// header.
			sessionSC = req.getHeader("SecurityContext");
			_log.debug("--login sc ==" + sessionSC);

			saveScopeSelectable = SaveScopeImpl.processSaveScopeActionList(loginContext, sessionSC);
			// The array is serialized here; a null result throws and becomes an error response.
			response = Response.status(200).entity(saveScopeSelectable.toString()).cacheControl(CacheControl.valueOf("no-cache")).build();

		} catch (Exception exFailure) {
			_log.error("Error in listXCADSaveScopes:: ", exFailure);
			exFailure.printStackTrace();
			return ENOXIUtil.getErrorResponse(exFailure);
		}
		return response;

	}
	
	/**
	 * Rest Service for HTTP GET Method to get XCAD Save Scope Data Selectables for 'SaveScope'.
	 * @param req
	 *            HttpServletRequest
	 * @return Response
	 */
	@GET
	@Path("/getsavescopes")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	public Response getSelectableSaveScopes(@Context HttpServletRequest req) {
		_log.debug("Entering @GET in getsavescopes of ENOXCADSaveScopeServices class.");

		matrix.db.Context context = null;
		Response response = null;
		JsonArray saveScopeSelectable = null;
		String sessionSC = null;

		try {
			context = initializeContext(req);
			matrix.db.Context loginContext = context.getFrameContext();

			sessionSC = req.getHeader("SecurityContext");
			_log.debug("--login sc ==" + sessionSC);

			// Uses the same header handling and error path as listXCADSaveScopes but reads through
			// getSaveScopes.
			saveScopeSelectable = SaveScopeImpl.getSaveScopes(loginContext, sessionSC);
			response = Response.status(200).entity(saveScopeSelectable.toString()).cacheControl(CacheControl.valueOf("no-cache")).build();

		} catch (Exception exFailure) {
			_log.error("Error in getSelectableSaveScopes:: ", exFailure);
			exFailure.printStackTrace();
			return ENOXIUtil.getErrorResponse(exFailure);
		}
		return response;

	}

	/**
	 * Rest Service for HTTP GET Method to support READ for XCAD Save Scope Data Attributes.
	 * 
	 * @param req
	 *            is HttpServletRequest
	 * @param phid
	 *            is Physical ID of the SaveScope.
	 * @return XCAD Save Scope Attribute details
	 */
	@GET
	@Path("/savescope/{phid}")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	public Response getXCADSaveScopeInformation(final @Context HttpServletRequest req, final @DefaultValue("") @PathParam("phid") String phid) {
		_log.debug("Entering @GET in getXCADSaveScopeInformation of ENOXCADSaveScopeServices class.");

		matrix.db.Context context = null;
		Response response = null;
		JsonObject saveScopeObject = null;
		String sessionSC = null;

		try {
			context = initializeContext(req);
			matrix.db.Context loginContext = context.getFrameContext();

			sessionSC = req.getHeader("SecurityContext");
			_log.debug("--login sc ==" + sessionSC);

			saveScopeObject = SaveScopeImpl.getSaveScopeObjectDetails(loginContext, sessionSC, phid);
			response = Response.status(200).entity(saveScopeObject.toString()).cacheControl(CacheControl.valueOf("no-cache")).build();

		} catch (Exception exFailure) {
			_log.error("Error in getXCADSaveScopeInformation:: ", exFailure);
			exFailure.printStackTrace();
			return ENOXIUtil.getErrorResponse(exFailure);
		}
		return response;

	}

	/**
	 * Rest Service for HTTP POST Method to support CREATE/UPDATE for XCAD Save Scope Data.
	 * @param req
	 *            HttpServletRequest
	 * @return Response
	 */

	@POST
	@Path("/savescope")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	public Response createUpdateXCADSaveScope(@Context HttpServletRequest req) {
		_log.debug("Entering @POST in createUpdateXCADSaveScope of ENOXCADSaveScopeServices class.");
		matrix.db.Context context = null;
		JsonObject jsonObj = null;
		JsonObject jsonIn = null;
		matrix.db.Context ctx = null;
		String sessionSC = null;
		String action = null;
		Response response = null;

		try {
			context = initializeContext(req);
			// The header is read after the context is initialized, so an authentication failure
			// returns before the header is used.
			sessionSC = req.getHeader("SecurityContext");

			_log.debug("--login sc ==" + sessionSC);
			ctx = context.getFrameContext();
			try {
				jsonIn = Json.createReader(req.getInputStream()).readObject();
			} catch (IOException | JsonException | IllegalStateException e) {
				_log.error("XCAD Import Error:: ", e);
				e.printStackTrace();
				throw new ENOXIException("XIError.CannotReadJsonInputStream", "Can not read JSON Input Stream");
			}
			// A missing "data" object or "action" key, or a non-string action, throws inside the
			// try and becomes an error response.
			action = jsonIn.getJsonObject("data").getString("action");

			// Matching is exact and case-sensitive; any action other than "new" and "update" is
			// rejected as invalid input.
			if (action.equals("new")) {
				// Processing New Request
				jsonObj = SaveScopeImpl.processSaveScopeActionCreate(ctx, sessionSC, jsonIn);
			}
			else if (action.equals("update")) {
				// Processing Update Request
				jsonObj = SaveScopeImpl.processSaveScopeActionUpdate(ctx, sessionSC, jsonIn);
			}
			else {
				throw new ENOXIException(ENOXIException.invalidInputJson_ErrorCode, "Invalid input Json");
			}
		

		response = Response.status(200).entity(jsonObj.toString()).cacheControl(CacheControl.valueOf("no-cache")).build();

	} catch (Exception exFailure) {
		_log.error("Error in createUpdateXCADSaveScope:: ", exFailure);
		exFailure.printStackTrace();
		return ENOXIUtil.getErrorResponse(exFailure);
	}
	return response;
	}

	/**
	 * This method checks whether user has authoring access.
	 * @param req - HttpServletRequest
	 *            <li>A container for all request parameters.
	 * @return <li>JSON Response </li>
	 */
	@GET
	@Path("/hasauthoringaccess")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	public Response checkAuthoringAccess(@Context HttpServletRequest req) {
		_log.debug("Entering @GET in checkAuthoringAccess of ENOXCADImportServices class.");
		matrix.db.Context context = null;
		JsonObject objResponse = null;
		// The header is read before the try because getHeader does not throw; a missing header
		// yields null.
		String sessionSC = req.getHeader("SecurityContext");
		_log.debug("--login sc ==" + sessionSC);
		try {
			context = initializeContext(req);
			// The security context header value goes to the implementation together with the frame
			// context; the result is serialized on the next line.
			objResponse = ImportServicesImpl.checkAuthoringAccess(context.getFrameContext(), sessionSC);
			return Response.status(200).entity(objResponse.toString()).cacheControl(CacheControl.valueOf("no-cache")).build();
		} catch (Exception exFailure) {
			_log.error("XCAD Import Error:: ", exFailure);
			exFailure.printStackTrace();
			return ENOXIUtil.getErrorResponse(exFailure);
		}
	}
}
