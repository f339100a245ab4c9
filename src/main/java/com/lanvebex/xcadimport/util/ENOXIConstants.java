/*
 * Holds the shared string keys and values that the import utilities use as JSON field names,
 * status values and map keys, plus one numeric setting. It has no behavior, and every member is a
 * public static final constant.
 */
package com.lanvebex.xcadimport.util;

public class ENOXIConstants {

	/**
	 * STR_STATUS, STR_ERROR_CODE, STR_MESSAGE and STR_STATUS_FAIL are the keys and the status
	 * value that ENOXIUtil.getErrorResponse writes into an error body, for example
	 * {"status":"failure","errorcode":...,"message":...}.
	 */
	public static final String STR_STATUS = "status";
	public static final String STR_MESSAGE = "message";
	public static final String STR_ERROR_CODE = "errorcode";
	public static final String STR_STATUS_FAIL = "failure";
	public static final String STR_STATUS_ERROR = "error";
	public static final String STR_STATUS_SUCCESS = "success";
	public static final String STR_STATUS_CODE = "statusCode";

	public static final String STR_EMPTY_STRING = "";

	/**
	 * The validator requires the keys jobid and metadata in an input payload: jobid must be a
	 * non-empty string and metadata a non-empty array.
	 */
	public static final String STR_JOB_ID = "jobid";
	public static final String STR_METADATAJOB_ID = "metadatajobid";
	public static final String STR_METADATA = "metadata";
	public static final String STR_BOOKMARKID = "bookmarkid";
	public static final String STR_RESULT = "result";
	public static final String STR_CORRELATIONID = "correlationid";
	public static final String STR_TYPE = "type";
	public static final String STR_NAME = "name";
	public static final String STR_PHYSICALID = "physicalid";
	public static final String STR_PUBLICID = "publicid";
	public static final String STR_ORIGINATED = "originated";
	public static final String STR_MODIFIED = "modified";
	public static final String STR_OBJECTS = "objects";
	public static final String STR_RELATIONS = "relations";
	public static final String ON_PREMISE = "OnPremise";
	public static final String STR_OPERATION = "operation";
	public static final String STR_COMPOSERIDS = "composerids";
	public static final String STR_TENANT_ID = "tenantid";
	public static final String STR_USER = "user";
	public static final String STR_ID = "id";
	public static final String STR_RECEIPT = "receipt";
	public static final String STR_TICKET = "ticket";
	public static final String STR_URL = "url";
	/**
	 * Joined in this order, the suffix and the extension form "_output.json".
	 */
	public static final String STR_REPORTFILE_SUFFIX = "_output";
	public static final String STR_REPORTFILE_EXT = ".json";
	/**
	 * Unlike the members around it, this is a long, not a String.
	 */
	public static final long lFCSReceiptValidTimeInHours = 2;
	public static final String STR_MODE = "mode";
	public static final String STR_DATA = "data";
	public static final String STR_MCES = "mces";
	public static final String STR_DOC_ID = "documentid";
	public static final String STR_THREAD_START_TIME = "threadstarttime";
	public static final String STR_EXISTS = "exists";
	public static final String STR_TRUE = "true";
	public static final String STR_FALSE = "false";
	/**
	 * ENOXIEventMessageUtil uses this as a key into its parameter map to read the CAD origin for a
	 * DOGeneration message.
	 */
	public static final String STR_CADMASTER = "cadmaster";
	public static final String STR_GENERATEVISUBY = "generatevisuby";
	public static final String STR_VISUBYCACLASS = "visubycaclass";
	public static final String STR_ConversionAdmin = "ConversionAdmin";
	public static final String STR_ENOXCADJOBID = "ENOXCADJobId";
	public static final String STR_ENOXCADJOBRESULT = "ENOXCADJobResult";
	public static final String STR_ENOXCADJobReportId = "ENOXCADJobReportId";
	public static final String STR_ENOXCADJobReport = "ENOXCADJobReport";
	public static final String STR_NLS = "nls";
	/**
	 * ENOXIEventMessageUtil uses this as a map key; the job-report payload carries an
	 * eventMetadata block only when the map holds it.
	 */
	public static final String KEY_CADFILESAVEJOBID = "CadFileSaveJobId";
	/**
	 * ENOXIEventMessageUtil compares this with the cadmaster value ignoring case, so "AutoCAD"
	 * also matches.
	 */
	public static final String STR_AUTOCAD = "AUTOCAD";
}
