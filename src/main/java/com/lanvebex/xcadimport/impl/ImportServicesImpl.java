/*
 * Serves the import requests of a CAD client. Each public method takes the user's database Context
 * together with request JSON or ids, and returns JSON, mostly wrapped in a no-cache HTTP 200
 * response. Checkin tickets come from the JSON adapter service inside an ENOX context that is
 * opened only for that call. Job report objects are found through their job id attribute among the
 * user's own reports, and are then read or deleted. getMacrostamp chains existence checks, ENOX
 * property reads, structure expansion and consolidated stamp computation into one entry per
 * submitted id. getObjectDetails and getDataDetails first check existence under an elevated
 * context, then read access or indexed attributes only for the ids that exist.
 */
package com.lanvebex.xcadimport.impl;

import com.lanvebex.SNResourceServices.SNResourceServices;
import com.lanvebex.cv.query.fetch.CVFetch;
import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;
import com.lanvebex.enox.common.services.itf.utility.ENOXServicesProvider;
import com.lanvebex.enoxief.adapterservices.itf.def.v1.IENOXIEFJsonAdapterServices;
import com.lanvebex.enoxief.adapterservices.itf.def.v1.IENOXIEFObjectNavigationAdapterServices;
import com.lanvebex.enoxief.adapterservices.itf.utility.ENOXIEFConstants;
import com.lanvebex.enoxief.adapterservices.itf.utility.ENOXIEFServicesProviderFactory;
import com.lanvebex.federated_search.fetch_utils.FetchQueryParam;
import com.lanvebex.federated_search.search_utils.answer.JSONHit;
import com.lanvebex.xcadimport.exception.ENOXIException;
import com.lanvebex.xcadimport.util.ENOXIConstants;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.domain.util.PropertyUtil;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonReader;
import jakarta.ws.rs.core.CacheControl;
import jakarta.ws.rs.core.Response;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import matrix.db.Context;
import matrix.util.StringList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds only static methods and one logger, so no state survives between requests and every method
 * works solely on the Context and input it is given.
 */
public class ImportServicesImpl {
	
	/**
	 * The logger is looked up by a fixed name rather than by class, so its output follows that
	 * named logger's configuration; nearly every step below logs at debug level only.
	 */
	private static final Logger	_log = LoggerFactory.getLogger("PowerByUX_Logger");
	
	/**
	 * @param context
	 * 			context object
	 * @param jsonObject
	 * 			input request json to get the tickets
	 * @return
	 * 			response carrying the json output of the checkin ticket adapter
	 * @throws Exception
	 * 			standard exception
	 */
	public static Response getCheckinTickets(Context context, JsonObject jsonObject) throws Exception {		
		// One shared message for the three cases where the adapter reply can't be interpreted: no
		// status key, an error status without a message, or any status other than success or the
		// error constant.
		String  sMessage = "Unexpected output json from checkin ticket adapter api";
		// Delegates to getCheckinTicketsFromJson, which opens and closes its own ENOX context, so
		// this method holds no context of its own.
		JsonObject jsonOutObjTickets = getCheckinTicketsFromJson(context, jsonObject);
		_log.debug("Checkin ticket output json: " + jsonOutObjTickets.toString());

		//if output json is null, throw exception with message "unexpected output json from checkin ticket adapter api"
		if (jsonOutObjTickets == null || !jsonOutObjTickets.containsKey("status")) {
			// A reply without a status key ends the call with the unexpected-output error code
			// instead of returning partial JSON to the client.
			throw new ENOXIException("XIError.UnexpectedCheckinTicketOutputJson", sMessage);
		} else {
			String sStatus=jsonOutObjTickets.getString("status");
			// Success is matched ignoring case, while the error status below must equal the
			// constant exactly; e.g. "SUCCESS" returns the adapter JSON unchanged with status 200.
			if(sStatus.equalsIgnoreCase("success")) {
				//return the adapter's json as the final json output
            	return Response.status(Response.Status.OK).entity(jsonOutObjTickets.toString()).cacheControl( CacheControl.valueOf("no-cache") ).build();
			} else if(sStatus.equals(ENOXIConstants.STR_STATUS_ERROR)) {
				if(jsonOutObjTickets.containsKey("message")) {
					// An adapter-reported error is passed on with the adapter's own message under
					// a separate error code, so callers can tell an adapter failure from a
					// malformed reply.
					String sErrorMsg=jsonOutObjTickets.getString("message");
	                throw new ENOXIException("XIError.CheckinTicketAdapterApiError",sErrorMsg);
				} else {
					//if output json doesn't contain error message, throw exception with message "unexpected output json from checkin ticket adapter api"
					throw new ENOXIException("XIError.UnexpectedCheckinTicketOutputJson", sMessage);
				}
			} else {
				// Any other status value, e.g. "pending", is treated the same as a malformed
				// reply.
				throw new ENOXIException("XIError.UnexpectedCheckinTicketOutputJson", sMessage);
			}
		}
	}
	
	/**
	 * @param context
	 * 			context object
	 * @param jsonObject
	 * 			input request json to get the tickets
	 * @return
	 * 			json output of the checkin ticket adapter
	 * @throws Exception
	 * 			standard exception
	 */
	public static JsonObject getCheckinTicketsFromJson(Context context, JsonObject jsonObject) throws Exception {
		// The adapter service is obtained before the context is opened; only the context needs
		// closing afterwards.
		IENOXIEFJsonAdapterServices JSONAdapterServices = ENOXIEFServicesProviderFactory.getENOXIEFJsonAdapterServices("v1",ENOXDeclarations.sENOPSUModelName);
		IENOXContext enoxcontext = ENOXServicesProvider.getENOXContext(ENOXDeclarations.sENOPSUModelName);
		Map<String,Object> mpContextParam = new HashMap<>();
        mpContextParam.put(ENOXDeclarations.sIsXCADContext, false);
        // init with this parameter map must run before open, the same order getMacrostamp uses;
        // here the XCAD-context flag is false and no CAD origin is given.
        enoxcontext.init(context, mpContextParam);
        enoxcontext.open(true);
        try {
        	// The finally block closes the context even when the adapter throws; the adapter's
        	// JSON is returned as it came back.
        	return JSONAdapterServices.getCheckinTicketsFromJson(enoxcontext, jsonObject);
        } finally {
        	enoxcontext.close();
        }
	}
	
	/**
	 * @param context
	 * 			context object
	 * @param strType
	 * 			type of the Enovia object to retrieve ("job" or "jobreport")
	 * @param strId
	 * 			id of job report object or Job Id received from xdp
	 * @return
	 * 			json response containing the job report as per type and id
	 * @throws Exception
	 * 			standard exception
	 */
	public static JsonObject getENOXCADJobReportInfo(Context context, String strType, String strId) throws Exception {
		JsonObjectBuilder jsonResult;
		// Filled either by a direct object read or from the single matching report; both branches
		// either assign it or throw, so it is never null when read below.
		Map mpObjInfo = null;
		
		_log.debug("Inside ImportServicesImpl:getENOXCADJobReportInfo START");
		_log.debug("Inside ImportServicesImpl:getENOXCADJobReportInfo strId : {}, strType : {}", strId, strType);
		
		// Both id and type must be non-empty; a non-empty type other than "job" or "jobreport"
		// fails later with the same message.
		if((strId == null) || (strId.isEmpty())
				|| (strType == null) || (strType.isEmpty())) 
			throw new Exception("invalid input parameters");
		
		// Symbolic names are resolved to schema names at run time; the attribute[...] select keys
		// built from them are reused to read values back from the result map.
		String strXCADReportJobType = PropertyUtil.getSchemaProperty(context, "type_ENOXCADJobReport");
		String strXCADJobIdAttr = PropertyUtil.getSchemaProperty(context, "attribute_ENOXCADJobId");
		String strXCADJobResultAttr = PropertyUtil.getSchemaProperty(context, "attribute_ENOXCADJobResult");
		// The job branch searches only reports owned by this user.
		String strLoggedInUser = context.getUser();
		
		// Both branches use the same select list, so the result map has the same keys whichever
		// type was requested.
		StringList slObjSelects = new StringList();			
		slObjSelects.add("type");
		slObjSelects.add("name");	
		slObjSelects.add("physicalid");
    	slObjSelects.add("id");
    	slObjSelects.add("current");
    	slObjSelects.add("attribute[" + strXCADJobResultAttr + "]");
    	slObjSelects.add("attribute[" + strXCADJobIdAttr + "]");
    	
		if(strType.equals("jobreport")) {
			// For "jobreport", strId is taken as an object id and read directly with the same
			// selects.
			DomainObject dobObject = DomainObject.newInstance(context, strId);	    	
			mpObjInfo = dobObject.getInfo(context, slObjSelects);
		}
		else if(strType.equals("job")) {
			// For "job", strId is a job id and exactly one of the user's reports must carry it;
			// e.g. two reports with the same job id raise an error instead of picking one.
			MapList mlJobReports = findJobReportsById(context, strXCADReportJobType, strLoggedInUser, strXCADJobIdAttr, strId, slObjSelects);
			if(mlJobReports.size()==0)
				throw new Exception("zero ENOXCADJobReport objects found with given XDP job id");
			else if(mlJobReports.size() > 1)
				throw new Exception("multiple ENOXCADJobReport objects found with given XDP job id");
			else
				mpObjInfo = (Map)mlJobReports.get(0);
		}
		else
			throw new Exception("invalid input parameters");		
		
		_log.debug("Inside ImportServicesImpl:getENOXCADJobReportInfo mpObjInfo : {}" , mpObjInfo);		
		
		// A report with no stored result value gives null here, which skips the parsing step
		// below.
		String strJobResult = (String)mpObjInfo.get("attribute[" + strXCADJobResultAttr + "]");
		String strJobId = (String)mpObjInfo.get("attribute[" + strXCADJobIdAttr + "]");
		
		jsonResult = Json.createObjectBuilder();
		// jobid is always added, so a report without a result yields an object holding only jobid.
		jsonResult.add("jobid", strJobId);
		
		if(strJobResult != null) {
			StringReader srJSONResult = new StringReader(strJobResult);
			Map<String, Object> properties = new HashMap<>();
			// The Johnzon string length limit is raised to the length of the stored text, so a
			// long result value isn't rejected by the parser's default limit.
			properties.put("org.apache.johnzon.max-string-length", strJobResult.length());
			JsonReader reader = Json.createReaderFactory(properties).createReader(srJSONResult);
			JsonObject jsonObjResult = reader.readObject();
			
			// Only the nested "result" object is copied into the reply; any other top-level keys
			// of the stored JSON are dropped, and stored JSON lacking "result" fails the whole
			// call.
			if(jsonObjResult.containsKey("result")) {
				JsonObject jsonObjResultValue = jsonObjResult.getJsonObject("result");
				jsonResult.add("result", jsonObjResultValue);
			}
			else
				throw new Exception("invalid result attribute value of job report object");			
		}		
		
		// E.g. stored text {"result":{"a":1},"x":2} on a report with job id J1 produces
		// {"jobid":"J1","result":{"a":1}}.
		JsonObject jsonObjResult = jsonResult.build();
		_log.debug("Inside ImportServicesImpl:getENOXCADJobReportInfo jsonResult : {}", jsonObjResult);
		_log.debug("Inside ImportServicesImpl:getENOXCADJobReportInfo END");
		return jsonObjResult;
	}
	
	/**
	 * @param context
	 * 			context object
	 * @param strXDPJobId
	 * 			Job Id received from xdp whose job report objects are deleted
	 * @throws Exception
	 * 			standard exception
	 */
	public static void deleteENOXCADJobReportObject(Context context, String strXDPJobId) throws Exception {		
		_log.debug("Inside ImportServicesImpl:deleteENOXCADJobReportObject START");
		_log.debug("Inside ImportServicesImpl:deleteENOXCADJobReportObject strXDPJobId : {}", strXDPJobId);
		
		// An empty or null id is rejected before any query is run.
		if((strXDPJobId == null) || (strXDPJobId.isEmpty())) 
			throw new Exception("invalid XDP Job Id");
		
		// Same selects as in getENOXCADJobReportInfo; only the id value is read back from each
		// match below.
		String strXCADReportJobType = PropertyUtil.getSchemaProperty(context, "type_ENOXCADJobReport");
		String strXCADJobIdAttr = PropertyUtil.getSchemaProperty(context, "attribute_ENOXCADJobId");
		String strXCADJobResultAttr = PropertyUtil.getSchemaProperty(context, "attribute_ENOXCADJobResult");
		String strLoggedInUser = context.getUser();
		
		StringList slObjSelects = new StringList();			
		slObjSelects.add("type");
		slObjSelects.add("name");	
		slObjSelects.add("physicalid");
    	slObjSelects.add("id");
    	slObjSelects.add("current");
    	slObjSelects.add("attribute[" + strXCADJobResultAttr + "]");
    	slObjSelects.add("attribute[" + strXCADJobIdAttr + "]");	
		
		// Unlike the info lookup, any number of matches is accepted here and every one of them is
		// deleted.
		MapList mlJobReports = findJobReportsById(context, strXCADReportJobType, strLoggedInUser, strXCADJobIdAttr, strXDPJobId, slObjSelects);
		_log.debug("Inside ImportServicesImpl:deleteENOXCADJobReportObject mlJobReports : {}", mlJobReports);
		
		StringList slToBeDeleted = new StringList();
		for(int i=0;i<mlJobReports.size();i++) {
			Map mpObjInfo = (Map)mlJobReports.get(i);
			slToBeDeleted.add((String)mpObjInfo.get("id"));
		}
		
		_log.debug("Inside ImportServicesImpl:deleteENOXCADJobReportObject slToBeDeleted : {}" , slToBeDeleted);
		
		// With no matching report nothing is deleted and the method returns normally, so an
		// unknown job id is not an error.
		if(slToBeDeleted.size() > 0) 
			DomainObject.deleteObjects(context, (slToBeDeleted.toStringArray()));
		
		_log.debug("Inside ImportServicesImpl:deleteENOXCADJobReportObject END");		
	}
	
	/**
	 * Returns the reports of the given type owned by strOwner whose job id attribute equals
	 * strJobId exactly, keeping the order of the query result. A report lacking the attribute
	 * value never matches, because equals is called on strJobId, which the callers check for
	 * emptiness beforehand.
	 */
	private static MapList findJobReportsById(Context context, String strReportType, String strOwner, String strJobIdAttr, String strJobId, StringList slObjSelects) throws Exception {
		// Wildcards for the other patterns and an empty where clause fetch all of the owner's
		// reports of this type; the job id filter is applied in memory below and is
		// case-sensitive.
		MapList mlAllReports = DomainObject.findObjects(context, strReportType, "*", "*", strOwner, "*", "", false, slObjSelects);
		MapList mlMatches = new MapList();
		for(int i=0;i<mlAllReports.size();i++) {
			Map mpObjInfo = (Map)mlAllReports.get(i);
			if(strJobId.equals(mpObjInfo.get("attribute[" + strJobIdAttr + "]")))
				mlMatches.add(mpObjInfo);
		}
		return mlMatches;
	}
	
	/**
	 * Builds one JSON entry per submitted id with its existence and stamps. The input needs mode
	 * and cadmaster; ids come from "ids" (objects with id and an optional filestamp) and "id"
	 * (plain strings), merged into one set. Mode getForSyncStatusCheck reports missing objects
	 * first, and getForStoringCompareFilestamp also reads stored hashcodes and fails on a
	 * filestamp mismatch. Assemblies get consolidated stamps from their expanded paths,
	 * representations and families their individual stamp, other typed objects a consolidated
	 * stamp from a single-id path.
	 */
	public static Response getMacrostamp(Context context, JsonObject jsonObject) throws Exception {
		_log.debug("ImportServicesImpl:getMacrostamp started...");
		_log.debug("ImportServicesImpl:getMacrostamp jsonObject : " + jsonObject);

		//Create Json builder to add status, data elements and return a single Json string
		JsonObjectBuilder job = Json.createObjectBuilder();
		// jab gathers entries from every stage, so the data array lists missing objects first,
		// then representations and families, then consolidated-stamp entries, then the leftovers.
		JsonArrayBuilder jab = Json.createArrayBuilder();
		// mode and cadmaster are both required; without them the call ends with the invalid-input
		// error before any context is opened.
		if(null != jsonObject && !jsonObject.isEmpty() && jsonObject.containsKey("mode") && jsonObject.containsKey("cadmaster")) {
			String sMode = jsonObject.getString("mode");
			String sCADMaster = jsonObject.getString("cadmaster");
			// ids and id are both optional; when both are absent setObjId stays empty.
			JsonArray jsonListIdsWithStamp = null;
			if (jsonObject.containsKey("ids")) {
				jsonListIdsWithStamp = jsonObject.getJsonArray("ids");
			}
			JsonArray jsonListObjId = null;
			if(jsonObject.containsKey("id")) {
				jsonListObjId = jsonObject.getJsonArray("id");
			}
			// Only "ids" entries carrying a filestamp get a map entry, while the set holds every
			// submitted id once, so an id sent in both lists or twice is processed once.
			Map<String, String> mpIdToFilestamp = new HashMap<>();
			Set<String> setObjId = new HashSet<>();
			if(null != jsonListIdsWithStamp) {
				for(int i=0; i<jsonListIdsWithStamp.size(); i++) {
					JsonObject jsonObjIdWithStamp = jsonListIdsWithStamp.getJsonObject(i);
					// Each "ids" element must be an object with a string id; a repeated id with a
					// different filestamp keeps the last one.
					String sObjId = jsonObjIdWithStamp.getString("id");
					setObjId.add(sObjId);
					if(jsonObjIdWithStamp.containsKey("filestamp"))
						mpIdToFilestamp.put(sObjId, jsonObjIdWithStamp.getString("filestamp"));
				}
			}
			if(null != jsonListObjId) {
				for(int i=0; i<jsonListObjId.size(); i++) {
					setObjId.add(jsonListObjId.getString(i));
				}
			}			
			_log.debug("ImportServicesImpl:getMacrostamp setObjPhid : " + setObjId);
			_log.debug("ImportServicesImpl:getMacrostamp mpIdToFilestamp : " + mpIdToFilestamp);
			//Check whether the object exists in Enovia or not			
			if(null != sMode && sMode.equals("getForSyncStatusCheck")) {
				Map<String, String> mcExists = checkObjectExists(context, setObjId);
				//If objects do not exist, pass the object's status in the output
				for(String key: mcExists.keySet()) {
					// Missing ids get an entry with exists "false" and no stamps, and are removed
					// from setObjId so the later stages skip them.
					if(mcExists.get(key).equalsIgnoreCase("false")) {
						JsonObjectBuilder jobExists = Json.createObjectBuilder();
						jobExists.add("id", key);
						jobExists.add("exists", "false");
						jab.add(jobExists.build());
						setObjId.remove(key);
					}
				}
			}
			
			//If object is available check the checksum along with other the details
			_log.debug("ImportServicesImpl:getMacrostamp after exists check setObjPhid : " + setObjId);
			// This context is given the cadmaster value as CAD origin, unlike the ticket context;
			// every property read, expansion and stamp call below uses it.
			IENOXContext enoxcontext = ENOXServicesProvider.getENOXContext(ENOXDeclarations.sENOPSUModelName);
	        Map<String,Object> mpContextParam = new HashMap<>();
	        mpContextParam.put(ENOXDeclarations.sIsXCADContext, false);
	        mpContextParam.put(ENOXDeclarations.sCADOrigin, sCADMaster);
	        enoxcontext.init(context, mpContextParam);
	        enoxcontext.open(true);
	        // All property reads, the structure expansion and the stamp computation run inside
	        // this one transaction. It is ended just before the context is closed, on every path.
	        enoxcontext.startTransaction(false, null);
	        try {
	 		
	        // Read symbolic type and individual stamp (and hashcode when comparing filestamps) of each object
	 		List<String> slPropertyNames = new ArrayList<>();
	 		// The symbolic type decides how each id is handled below and the individual stamp
	 		// becomes its CEStamp; the hashcode is requested only in the filestamp comparison
	 		// mode.
	 		slPropertyNames.add(ENOXDeclarations.sSymbolicType);
	 		slPropertyNames.add(ENOXDeclarations.sIndividualStamp);
	 		if(null != sMode && sMode.equals("getForStoringCompareFilestamp"))
	 			slPropertyNames.add(ENOXDeclarations.sHashcode);
	 		
	        // Keyed by object id; only ids present in this map are classified below, so an absent
	        // id reaches the output only through the leftover loop at the end.
	        Map<String, Map<String, String>> mpObjPropertyInfo = ENOXIProperties.getENOXProperties(enoxcontext, setObjId, slPropertyNames);
	        _log.debug("ImportServicesImpl:getMacrostamp mpObjPropertyInfo : " + mpObjPropertyInfo);
	        
	        /*-For each object collect its individual stamp
			 -Assemblies/EC are expanded, representations/families are output directly
			 -All other objects are kept as single-element paths for the consolidated stamp*/
			Map<String, String> mpIdToCEStamp = new HashMap<>();
			// lPathsArray collects the paths whose consolidated stamp is computed, and setIds
			// collects the assemblies to expand.
			List<List<String>> lPathsArray = new ArrayList<>();
			Set<String> setIds = new HashSet<>();
			for (Map.Entry<String, Map<String, String>> entryMCE : mpObjPropertyInfo.entrySet()) {
	        	String sId = entryMCE.getKey();
				Map<String, String> mpMCEPropertyData = entryMCE.getValue();
				// The individual stamp is recorded for every id that has one, whatever its type,
				// because each later output stage looks up CEStamp in this map.
				if (mpMCEPropertyData.containsKey(ENOXDeclarations.sIndividualStamp)) {
					String sIndStamp = mpMCEPropertyData.get(ENOXDeclarations.sIndividualStamp);
					_log.debug("ImportServicesImpl:getMacrostamp sIndStamp : " + sIndStamp);
					mpIdToCEStamp.put(sId, sIndStamp);
				}
				// Process objects based on type
	        	if (mpMCEPropertyData.containsKey(ENOXDeclarations.sSymbolicType)) {
					String symbolicType = mpMCEPropertyData.get(ENOXDeclarations.sSymbolicType);
					// An id with an empty or missing symbolic type falls into none of the
					// branches: it gets no path, stays in setObjId and is output by the leftover
					// loop.
					if(null != symbolicType && !symbolicType.isEmpty()) {
						if(symbolicType.equals("Assembly") || symbolicType.equals("EmbeddedComponent")) {
							// if an assembly, then its id has to be passed into expandXCADStructure
							setIds.add(sId);
						} else if (symbolicType.equals("NonPSRepresentation") || symbolicType.equals("Family")) {
							// NonPSRepresentation or Family is output at once with exists "true"
							// and its individual stamp, and removed from setObjId so the leftover
							// loop doesn't output it a second time.
							JsonObjectBuilder jobExists = Json.createObjectBuilder();
							jobExists.add("id", sId);
							jobExists.add("exists", "true");
							jobExists.add("CEStamp", mpIdToCEStamp.get(sId));
							jab.add(jobExists.build());
							setObjId.remove(sId);
						} else {
							// other objects get their consolidated stamp from a path holding only themselves
							List<String> lTemp = new ArrayList<>();
							lTemp.add(sId);
							lPathsArray.add(lTemp);
						}
					}
				}
				// Compare the stored hashcode with the submitted filestamp
				if(mpMCEPropertyData.containsKey(ENOXDeclarations.sHashcode)) {
					String sHashcodeValue = mpMCEPropertyData.get(ENOXDeclarations.sHashcode);
					_log.debug("ImportServicesImpl:getMacrostamp sHashcodeValue : " + sHashcodeValue);
					// The check runs only in this mode and only for ids submitted with a
					// filestamp; the comparison ignores case, so stored "AB12" and submitted
					// "ab12" pass.
					if(null != sMode && sMode.equals("getForStoringCompareFilestamp")) {
						if(mpIdToFilestamp.containsKey(sId)) {
							String sFilestamp = mpIdToFilestamp.get(sId);
							// Any other difference aborts the whole request with no partial data
							// array; the finally block still ends the transaction and closes the
							// context first.
							if(null != sFilestamp && !sHashcodeValue.equalsIgnoreCase(sFilestamp))
								throw new ENOXIException("XIError.FilestampMismatch", "Filestamp do not match");
						}
					}
				}
			}
			_log.debug("ImportServicesImpl:getMacrostamp mpIdToCEStamp : " + mpIdToCEStamp);
			// This service is only used when at least one assembly or embedded component was
			// found.
			IENOXIEFObjectNavigationAdapterServices ObjectNavigationAdapterServices = ENOXIEFServicesProviderFactory.getENOXIEFObjectNavigationAdapterServices("v1",ENOXDeclarations.sENOPSUModelName);
			if(setIds.size()>0) {
				Map<String,Object> mpExpandXCADStructure = ObjectNavigationAdapterServices.expandXCADStructure(enoxcontext, setIds, 1);
				// The expansion's paths, read from its sPaths entry, are appended after the
				// single-id paths, so getConsolidatedStamp receives both kinds in one call.
				List<List<String>> lPathsArrayFromExpand = (List<List<String>>)mpExpandXCADStructure.get(ENOXIEFConstants.sPaths);
				_log.debug("ImportServicesImpl:getMacroCEStamp lPathsArrayFromExpand..." + lPathsArrayFromExpand.size());
				if(null != lPathsArrayFromExpand)
					lPathsArray.addAll(lPathsArrayFromExpand);
			}
			_log.debug("ImportServicesImpl:getMacrostamp lPathsArray : " + lPathsArray);
			// get the consolidated stamp of every collected path
			List<Map<String,String>> lsMpObjectInfo = getConsolidatedStamp(enoxcontext, lPathsArray);
			List<String> slMCESExists = new ArrayList<>();
			// Each returned map holds id, mces and exists; the entry gets CEStamp from
			// mpIdToCEStamp alongside those keys, and each id seen is noted so the leftover loop
			// skips it.
			for(int i=0; i<lsMpObjectInfo.size(); i++) {
				JsonObjectBuilder jobRep = Json.createObjectBuilder();
				Map<String,String> mpRepDetails = lsMpObjectInfo.get(i);
				for(String key: mpRepDetails.keySet()) {
					String sValue = mpRepDetails.get(key);
					if(key.equals("id")) {
						slMCESExists.add(sValue);
						jobRep.add("CEStamp", mpIdToCEStamp.get(sValue));
					}
					jobRep.add(key, sValue);
				}
				jab.add(jobRep.build());
			}
			_log.debug("ImportServicesImpl:getMacrostamp setObjPhid updated : " + setObjId);
			// Every id that already got a consolidated-stamp entry is removed from setObjId
			// through this set.
			Set<String> setMCESAvailableObj = new HashSet<>(slMCESExists);
			_log.debug("ImportServicesImpl:getMacrostamp setMCESAvailableObj : " + setMCESAvailableObj);
			//setObjId is the submitted ids minus the already exists and available ids (which were added in the building the json array)
			setObjId.removeAll(setMCESAvailableObj);
			_log.debug("ImportServicesImpl:getMacrostamp setObjPhid (remaining after change to set) : " + setObjId);
			//the remaining ids are output with their individual stamp
			for(String setObj: setObjId) {
				// These ids are marked exists "true" without a further check: in the sync-check
				// mode missing ones were already removed, and the other modes never check
				// existence.
				JsonObjectBuilder jobExists = Json.createObjectBuilder();
				jobExists.add("id", setObj);
				jobExists.add("exists", "true");
				jobExists.add("CEStamp", mpIdToCEStamp.get(setObj));
				jab.add(jobExists.build());
			}
			
			//-prepare and populate the output Json
        	job.add("status", "success");
        	// status and data are added only when the whole try block completes; on an exception
        	// the builder is discarded and the exception propagates after the finally block.
        	job.add("data", jab.build());
	        } finally {
	        //Commit the transaction and close the context
	        enoxcontext.endTransaction();			
			// The context is closed after the transaction ends, the reverse of the
			// open-then-startTransaction order above.
			enoxcontext.close();
	        }
		} else {
			throw new ENOXIException("XIError.InvalidInputJson", "Invalid input Json");
		}
		JsonObject jsonOutput = job.build();
		_log.debug("json output object : " + jsonOutput);
		_log.debug("ImportServicesImpl:getMacrostamp completed.");
		// Only the success path reaches here, e.g.
		// {"status":"success","data":[{"id":"A","exists":"false"},...]}; every error leaves
		// through an exception instead.
		return Response.status(Response.Status.OK).entity(jsonOutput.toString()).cacheControl( CacheControl.valueOf("no-cache") ).build();
	}
	
	/**
	 * @param enoxcontext
	 * 			ENOX context object
	 * @param lPaths
	 * 			list of paths, each a list of object ids
	 * @return
	 * 			returns the list of maps containing the individual details of the object
	 * @throws Exception
	 * 			standard exception
	 */
	private static List<Map<String,String>> getConsolidatedStamp(IENOXContext enoxcontext, List<List<String>> lPaths) throws Exception {
		_log.debug("ImportServicesImpl:getConsolidatedStamp started...");
		List<Map<String,String>> lsMpObjectInfo = new ArrayList<>();
		// Null or empty paths skip the adapter call and return an empty list, so getMacrostamp
		// then adds no consolidated-stamp entries.
		if((null != lPaths) && (lPaths.size() > 0)) {
			Map<String,Object> paramMap = new HashMap<>();
			// add attribute
			List<String> internalInput = new ArrayList<>();
			// Asks for the internal identifier and the consolidated stamp as internal attributes,
			// with the stamp mode set to the sConsolidatedStampAll constant below.
			internalInput.add(ENOXIEFConstants.sInternalIdentifier);
			internalInput.add(ENOXIEFConstants.sConsolidatedStamp);
			paramMap.put(ENOXIEFConstants.sIntentedInternalAttributes, internalInput);
			
			Map<String,String> consolidatedInfo = new HashMap<>();
			consolidatedInfo.put(ENOXIEFConstants.sConsolidatedStampMode, ENOXIEFConstants.sConsolidatedStampAll);
			paramMap.put(ENOXIEFConstants.sConsolidatedStampInfo, consolidatedInfo);
			IENOXIEFObjectNavigationAdapterServices ObjectNavigationAdapterServices = ENOXIEFServicesProviderFactory.getENOXIEFObjectNavigationAdapterServices("v1",ENOXDeclarations.sENOPSUModelName);
	        // The result maps each object id to its attribute maps, whose sInternalAttributes
	        // entry is read below.
	        Map<String,Object> lReturnFromGetXCADAttributes = ObjectNavigationAdapterServices.getXCADAttributes(enoxcontext, lPaths, null, paramMap);
			_log.debug("ImportServicesImpl:getConsolidatedStamp lReturnFromGetXCADAttributes : " + lReturnFromGetXCADAttributes);
			for (Map.Entry<String,Object> entry : lReturnFromGetXCADAttributes.entrySet()) {
                @SuppressWarnings("unchecked")
				Map<String,Object> lMpAttributes = (Map<String,Object>)entry.getValue();
                @SuppressWarnings("unchecked")
				Map<String,Object> lMpObjInternalAttr = (Map<String,Object>)lMpAttributes.get(ENOXIEFConstants.sInternalAttributes);
                String lObjectId = entry.getKey();
                _log.debug("lObjectId : " + lObjectId);

				// Every internal attribute is turned into text, but only the consolidated stamp
				// produces an output map; the identifier value is only logged.
				for (Map.Entry<String,Object> entryMC : lMpObjInternalAttr.entrySet()) {
					String sAttributeName = entryMC.getKey();
					Object sAttributeValueObj = entryMC.getValue();
					String sAttributeValue = "";
					if(null != sAttributeValueObj) {
						// String arrays become their bracketed list form, e.g. {"a","b"} gives
						// "[a, b]", so a multi-valued stamp still fits a String map; a null value
						// stays "".
						if(sAttributeValueObj instanceof String[])
							sAttributeValue = Arrays.toString((String[])sAttributeValueObj);
						else
							sAttributeValue = sAttributeValueObj.toString();
					}
					_log.debug("attribute name : " + sAttributeName + " value: " + sAttributeValue);
					if(sAttributeName.equals(ENOXIEFConstants.sConsolidatedStamp)) {
						// One map per object stamp with id, mces and exists "true"; getMacrostamp
						// copies these keys into its output entry.
						Map<String,String> mpObjectInfo = new HashMap<>();
						mpObjectInfo.put("id", lObjectId);
						mpObjectInfo.put("mces", sAttributeValue);
						mpObjectInfo.put("exists", "true");
						lsMpObjectInfo.add(mpObjectInfo);
					}
				}
			}
		}
		_log.debug("ImportServicesImpl:getConsolidatedStamp lsMpObjectInfo : " + lsMpObjectInfo);
		_log.debug("ImportServicesImpl:getConsolidatedStamp completed.");
		return lsMpObjectInfo;
	}
	
	/**
	 * @param context
	 * 			Enovia context object
	 * @param setPhids
	 * 			ids of the objects
	 * @return
	 * 			returns a map of object id to its exists status ("true" or "false")
	 * @throws Exception
	 * 			standard exception
	 */
	private static Map<String,String> checkObjectExists(Context context, Set<String> setPhids) throws Exception {
		// Holds the start time in nanoseconds and is replaced by the elapsed time at the end,
		// which is only logged.
		long timeTaken = System.nanoTime();
		_log.debug("ImportServicesImpl:checkObjectExists started...");
		Map<String,String> mcExists = new HashMap<>();
		// Records whether pushContext succeeded, so popContext runs only after a successful push
		// and an exception from the push itself isn't followed by a pop.
		boolean pushed = false;
		// A null or empty set returns an empty map without elevating the context.
		if((null != setPhids) && (setPhids.size() > 0)) {
			try {
				//Elevate the context to the user agent person
				ContextUtil.pushContext(context, PropertyUtil.getSchemaProperty(context, "person_UserAgent"), "", "");
				pushed = true;
				//For each id check whether the object exists or not. Add the id and its exists status in mcExists
				for(String setObjId: setPhids) {
					// Each id gets "true" or "false", so the map has exactly one entry per id in
					// setPhids, and the check runs with the user agent's rights rather than the
					// caller's.
					if(DomainObject.exists(context, setObjId))
						mcExists.put(setObjId, "true");
					else
						mcExists.put(setObjId, "false");
				}
			} finally {
				//Pop the context
				if(pushed) {
					ContextUtil.popContext(context);
				}
			}
		}
		timeTaken = System.nanoTime() - timeTaken;
        _log.debug("ImportServicesImpl:checkObjectExists timeTaken: " + timeTaken);
		_log.debug("ImportServicesImpl:checkObjectExists completed.");
		return mcExists;
	}
	
	/**
	 * Maps physicalid to "true" or "false" from each object's current access, read in one getInfo
	 * call under the caller's own context. Result keys come from the physicalid select, so ids in
	 * setPhids line up with these keys only when they are physical ids.
	 */
	private static Map<String,String> checkObjectAccess(Context context, Set<String> setPhids) throws Exception {
		long timeTaken = System.nanoTime();
		_log.debug("ImportServicesImpl:checkObjectAccess started...");
		Map<String,String> mpIdAccessMap = new HashMap<>();		
		if(null != setPhids && setPhids.size()>0) {
	        StringList listSelectStatements =  new StringList();
	        listSelectStatements.add("current.access");
	        listSelectStatements.add("physicalid");	
	        //Get the object's current access and its physical id
	        MapList mlObjInfo = DomainObject.getInfo(context, setPhids.toArray(new String[setPhids.size()]), listSelectStatements);
	        _log.debug("ImportServicesImpl:checkObjectAccess mlObjInfo : " + mlObjInfo);
	        for(int i=0; i<mlObjInfo.size(); i++){
	        	Map<String,String> mpObjData = (Map<String,String>)mlObjInfo.get(i);
	        	String sId = mpObjData.get("physicalid");
	        	String sAccess = mpObjData.get("current.access");
	        	// access is granted with "all" or with both "read" and "show"
	        	if((sAccess.contains("all") || sAccess.contains("All") || sAccess.contains("ALL")) 
	        			|| (	(sAccess.contains("read") || sAccess.contains("Read") || sAccess.contains("READ"))
	        					&& (sAccess.contains("show") || sAccess.contains("Show") || sAccess.contains("SHOW")) )) {
	        		mpIdAccessMap.put(sId, "true");
	        	} else {
	        		mpIdAccessMap.put(sId, "false");
	        	}
	        }
		}
		timeTaken = System.nanoTime() - timeTaken;
        _log.debug("ImportServicesImpl:checkObjectAccess timeTaken: " + timeTaken);
		_log.debug("ImportServicesImpl:checkObjectAccess completed.");
		return mpIdAccessMap;
	}

	/**
	 * Returns exists and readshow flags for each id in the "data" array; without a data key the
	 * response is an empty JSON object with status 200.
	 */
	public static Response getObjectDetails(Context context, JsonObject jsonObject) throws Exception {
		_log.debug("ImportServicesImpl:getObjectDetails started...");
		JsonObjectBuilder job = Json.createObjectBuilder();
		if(null != jsonObject && jsonObject.containsKey("data")) {
			JsonArray jsonListObjId = jsonObject.getJsonArray("data");
			Set<String> setObjId = new HashSet<>();
			Set<String> setExistsObj = new HashSet<>();
			//Process only if jsonobject data is not null
			if (null != jsonListObjId) {
				for(int i=0; i<jsonListObjId.size(); i++) {
					// Each element must be a string; duplicates collapse in the set, so each id
					// appears once in the output, in map key order rather than request order.
					setObjId.add(jsonListObjId.getString(i));
				}
				Map<String,String> mpExistsObjId = checkObjectExists(context, setObjId);
				for(String sObjId: mpExistsObjId.keySet()) {
					String sExistsValue = mpExistsObjId.get(sObjId);
					if(sExistsValue.equals("true"))
						setExistsObj.add(sObjId);
				}				
				// Access is read only for existing ids; missing ids get readshow "false" without
				// an access read.
				Map<String,String> mpReadShowInfo = checkObjectAccess(context, setExistsObj);
				
				JsonArrayBuilder jab = Json.createArrayBuilder();
				for(String sObjId: mpExistsObjId.keySet()) {
					String sExistsValue = mpExistsObjId.get(sObjId);
					String sExists = "false", sReadShow = "false";
					if(sExistsValue.equals("true")) {
						sExists = sExistsValue;
						// Existing ids take their readshow value from the access map keyed by
						// physicalid.
						sReadShow = mpReadShowInfo.get(sObjId);
					}
					JsonObjectBuilder jobObjects = Json.createObjectBuilder();
					jobObjects.add("id", sObjId);
					jobObjects.add("exists", sExists);
					jobObjects.add("readshow", sReadShow);
					jab.add(jobObjects.build());
				}
				
				job.add("status", "success");
	        	job.add("data", jab.build());
			}			
		}
		JsonObject jsonOutput = job.build();
		_log.debug("json output object : " + jsonOutput);
		_log.debug("ImportServicesImpl:getObjectDetails completed.");
		return Response.status(Response.Status.OK).entity(jsonOutput.toString()).cacheControl( CacheControl.valueOf("no-cache") ).build();
	}
	
	/**
	 * Checks existence first, then reads indexed attributes of existing ids through one CVFetch
	 * and outputs each id with short keys (cdt, mdt, tit, t, n, r, cad, isLR, own, cs, cur, ex).
	 * Also adds an nls array translating each distinct type and maturity value found.
	 */
	public static Response getDataDetails(Context context, JsonObject jsonObject, String mask) throws Exception {
		_log.debug("XCAD v2 : ImportServicesImpl : getDataDetails started...");
		JsonObjectBuilder job = Json.createObjectBuilder();
		if(null != jsonObject && jsonObject.containsKey("data")) {
			JsonArray jsonListObjId = jsonObject.getJsonArray("data");
			Set<String> setObjId = new HashSet<>();
			Set<String> setExistsObj = new HashSet<>();
			Set<String> setTypes = new HashSet<>();
			Set<String> setMaturity = new HashSet<>();
			//Process only if jsonobject data is not null
			if (null != jsonListObjId) {
				for(int i=0; i<jsonListObjId.size(); i++) {
					setObjId.add(jsonListObjId.getString(i));
				}
				//Check whether the objects exist or not.
				//Process further only the ids of existing objects
				Map<String,String> mpExistsObjId = checkObjectExists(context, setObjId);
				for(String sObjId: mpExistsObjId.keySet()) {
					String sExistsValue = mpExistsObjId.get(sObjId);
					if(sExistsValue.equals("true"))
						setExistsObj.add(sObjId);
				}
				Map<String, Map<String,List<String>>> mpResultMap = new HashMap<>();
				//Get the details such as created date, modified dated, label, type, title etc
				_log.debug("setObjPhidExists..." + setExistsObj);
				// Only existing ids go to the fetch; if none exist the fetch is skipped and each
				// id is output with ex "false" only.
				List<String> lPhids = setExistsObj.stream().collect(Collectors.toList());
				_log.debug("lPhids..." + lPhids);
				if(lPhids.size() > 0) {
					// resourceid identifies each hit in the result; the other names are read back
					// below and mapped to their short output keys.
					String attributes[] = {
							"resourceid",
							"ds6w:label",
							"ds6w:type",
							"ds6w:identifier",
							"revision",
							"ds6w:status",
							"ds6w:cadMaster",
							"ds6wg:PLMReference.V_isLastVersion",
							"ds6w:reserved",
							"ds6w:reservedBy",
							"ds6w:created",
							"ds6w:modified",
							"ds6w:responsible",
							"ds6w:project"
					};
	
					// CV Fetch call
					FetchQueryParam fetchQueryParam = new FetchQueryParam();
					// A random UUID makes the query label distinct for each request.
					String sUUID = UUID.randomUUID().toString();
					fetchQueryParam.setLabel("XCADGetproperties-" + sUUID);
					fetchQueryParam.setResourceID(lPhids);
					fetchQueryParam.setSelectPredicate(Arrays.asList(attributes));
					// NLS and synthesis are switched off in the fetch; type and maturity
					// translations are obtained separately through SNResourceServices below.
					fetchQueryParam.setWithNLS(false);
					fetchQueryParam.setWithSynthesis(false);

					try {
						CVFetch cvFetch = new CVFetch(context);
						// Results are cast through the raw List to a list of JSONHit.
						List<JSONHit>  cadProperties = (List<JSONHit>)(List)cvFetch.run(fetchQueryParam).results;
						for (JSONHit eachElement : cadProperties) {
							String sResourceId = null;
							Map<String,List<String>> mpAttributeMap = new HashMap<>();
							//Take the resource id and collect the values of elements with format as 'attribute'
							for (JSONHit.HitAttribute data : (List<JSONHit.HitAttribute>)(List)eachElement.attributes) {
								List<String> slAttribute = null;
								// resourceid may appear anywhere among the hit's attributes; it
								// becomes the result map key once the loop ends.
								if(data.getName().equals("resourceid")) {
									sResourceId = data.getValue();
								}
								// Only format "attribute" values are collected, each name mapping
								// to all its values in order, e.g. two ds6w:project values give a
								// list of two.
								if(data.getFormat().equals("attribute")) {
									if(mpAttributeMap.containsKey(data.getName())) {
										slAttribute = mpAttributeMap.get(data.getName());
									} else {
										slAttribute = new ArrayList<>();
									}
									slAttribute.add(data.getValue());
									mpAttributeMap.put(data.getName(), slAttribute);
								}
							}
							mpResultMap.put(sResourceId, mpAttributeMap);
						}
						_log.debug("resultMap: " + mpResultMap);
					} catch (Exception ex) {
						// The failure is logged and rethrown, so the request fails instead of
						// returning partial details.
						_log.debug("WARNING: Failed to run on CVFetch: " + ex.getMessage());
						throw ex;
					}
				}
				JsonArrayBuilder jab = Json.createArrayBuilder();
				// Output covers every checked id, in the existence map's key order.
				for(String sObjId: mpExistsObjId.keySet()) {
					String sExistsValue = mpExistsObjId.get(sObjId);
					String sExists = "false";
					JsonObjectBuilder jobObjectDetails = Json.createObjectBuilder();
					jobObjectDetails.add("id", sObjId);
					//add exists status as true
					if(sExistsValue.equals("true")) {
						sExists = sExistsValue;
						// An existing id with no fetch hit gives null here; getValueOf then yields
						// "" and addKeyValue adds no keys for it.
						Map<String,List<String>> mpAttrDetails = mpResultMap.get(sObjId);
						
						addKeyValue(jobObjectDetails, mpAttrDetails, "ds6w:created", "cdt");
						addKeyValue(jobObjectDetails, mpAttrDetails, "ds6w:modified", "mdt");
						addKeyValue(jobObjectDetails, mpAttrDetails, "ds6w:label", "tit");
						// Type and status values are also gathered into sets so each distinct
						// value is translated once; an empty value is collected but skipped in the
						// nls loops.
						String sType = getValueOf(mpAttrDetails, "ds6w:type");
						setTypes.add(sType);
						addKeyValue(jobObjectDetails, mpAttrDetails, "ds6w:type", "t");
						addKeyValue(jobObjectDetails, mpAttrDetails, "ds6w:identifier", "n");
						addKeyValue(jobObjectDetails, mpAttrDetails, "revision", "r");
						addKeyValue(jobObjectDetails, mpAttrDetails, "ds6w:cadMaster", "cad");
						addKeyValue(jobObjectDetails, mpAttrDetails, "ds6wg:PLMReference.V_isLastVersion", "isLR");
						addKeyValue(jobObjectDetails, mpAttrDetails, "ds6w:responsible", "own");
						addKeyValue(jobObjectDetails, mpAttrDetails, "ds6w:project", "cs");
						
						String sMaturity = getValueOf(mpAttrDetails, "ds6w:status");
						setMaturity.add(sMaturity);
						addKeyValue(jobObjectDetails, mpAttrDetails, "ds6w:status", "cur");
					}
					// ex is written for every id; a missing object carries only id and ex "false".
					jobObjectDetails.add("ex", sExists);
					jab.add(jobObjectDetails.build());
				}
				job.add("status", "success");
	        	job.add("data", jab.build());
	        	JsonArrayBuilder jabNLS = Json.createArrayBuilder();
	        	// Type translations are appended before maturity translations, each in set order;
	        	// a value used both as type and maturity appears twice, once per kind.
	        	if(setTypes.size()>0) {
					for(String type: setTypes) {
						if(null != type && !type.isEmpty()) {
							// getNLSValue is given the resource kind, the raw value and the
							// context's locale, and its result is paired as v with the raw value
							// as k.
							String sTypeNLS = SNResourceServices.getNLSValue(context, SNResourceServices.SNResourceType.TYPE, type, context.getLocale());
							JsonObjectBuilder jobNLS = Json.createObjectBuilder();
							jobNLS.add("k", type);
							jobNLS.add("v", sTypeNLS);
							jabNLS.add(jobNLS.build());
						}
					}
				}
				if(setMaturity.size()>0) {
					for(String maturity: setMaturity) {
						if(null != maturity && !maturity.isEmpty()) {
							String sMaturityNLS = SNResourceServices.getNLSValue(context, SNResourceServices.SNResourceType.MATURITY, maturity, context.getLocale());
							JsonObjectBuilder jobNLS = Json.createObjectBuilder();
							jobNLS.add("k", maturity);
							jobNLS.add("v", sMaturityNLS);
							jabNLS.add(jobNLS.build());
						}
					}
				}
				// nls is added even when empty, so both status and data are always accompanied by
				// it.
				job.add("nls", jabNLS.build());
			}			
		}
		JsonObject jsonOutput = job.build();
		_log.debug("json output object : " + jsonOutput);
		_log.debug("ImportServicesImpl:getDataDetails completed.");
		return Response.status(Response.Status.OK).entity(jsonOutput.toString()).cacheControl( CacheControl.valueOf("no-cache") ).build();
	}
	
	/**
	 * Adds the reduced key only when getValueOf yields a non-empty value, so absent, empty or
	 * multi-valued attributes leave the key out.
	 */
	private static void addKeyValue(JsonObjectBuilder joBuilder, Map<String,List<String>> mpAttributeMap, String sAttributeName, String sReducedName) {
		String sValue = getValueOf(mpAttributeMap, sAttributeName);
		if(null != sValue && !sValue.isEmpty())
			joBuilder.add(sReducedName, sValue);
	}
	
	private static String getValueOf(Map<String,List<String>> mpAttributeMap, String sAttributeName) {
		String sValue = "";
		if(null != mpAttributeMap && mpAttributeMap.keySet().contains(sAttributeName)) {
			List<String> arrValue = mpAttributeMap.get(sAttributeName);
			// Exactly one value is required: ["A"] gives "A", while [] or ["A","B"] give "", the
			// same as a null map or absent name.
			if(arrValue.size() == 1)
				sValue = arrValue.get(0);
		}
		return sValue;
	}
	
	/**
	 * Reports result "false" when the role before the first dot in sRoleList is one of the three
	 * roles resolved from role_VPLMAdmin, role_VPLMExperimenter and role_VPLMViewer, and "true"
	 * otherwise.
	 */
	public static JsonObject checkAuthoringAccess(Context context, String sRoleList) throws Exception {
		_log.debug("ImportServicesImpl : checkAuthoringAccess started...");
		JsonObjectBuilder job = Json.createObjectBuilder();
		// Everything before the first dot is taken as the role, e.g. "R1.Org.Proj" gives "R1";
		// this runs outside the try, so a string without a dot throws to the caller.
		String sCurrentUserRole = sRoleList.substring(0, sRoleList.indexOf("."));
		List<String> slListOfRoles = new ArrayList<>();
		String sRoleAdmin = PropertyUtil.getSchemaProperty(context, "role_VPLMAdmin");
		String sRoleExperimenter = PropertyUtil.getSchemaProperty(context, "role_VPLMExperimenter");
		String sRoleViewer = PropertyUtil.getSchemaProperty(context, "role_VPLMViewer");
		slListOfRoles.add(sRoleAdmin);
		slListOfRoles.add(sRoleExperimenter);
		slListOfRoles.add(sRoleViewer);
		try {
			// Comparison is exact and case-sensitive against the resolved role names.
			if(slListOfRoles.contains(sCurrentUserRole)) {
				job.add("result", "false");
			} else {
				job.add("result", "true");
			}
			job.add("status", "success");
		} catch (Exception e) {
			// A failure inside the try gives status "failure" with no result key, and the JSON is
			// still returned rather than thrown.
			job.add("status", "failure");
			_log.debug("Error: Failed to run checkAuthoringAccess: " + e.getMessage());
		}

		JsonObject jsonOutput = job.build();
		_log.debug("json output object : " + jsonOutput);
		_log.debug("ImportServicesImpl:checkAuthoringAccess completed.");
		return jsonOutput;
	}
	
}
