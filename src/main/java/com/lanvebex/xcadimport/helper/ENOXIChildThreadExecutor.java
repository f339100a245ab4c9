/*
 * Runs one import batch on a worker thread, using the database context handed over by the caller,
 * and returns a status JSON. executeThread opens a transaction in which createMetaData passes each
 * "metadata" entry to the import data adapter, links the imported objects to an optional bookmark,
 * and a job report is created with the result; then it commits. After the commit, getMacroCEStamp
 * looks up MCES stamps for each cadmaster's objects, updateResultWithMCESValue rewrites the
 * report's result with them, and publishDOGenerationMessage sends events for classified objects.
 * The lists and maps filled by createMetaData are instance state read by every later step and
 * never cleared, so an instance serves a single run.
 */
package com.lanvebex.xcadimport.helper;

import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;
import com.lanvebex.enox.common.services.itf.utility.ENOXServicesProvider;
import com.lanvebex.enoxief.adapterservices.itf.def.v1.IENOXIEFJsonAdapterServices;
import com.lanvebex.enoxief.adapterservices.itf.def.v1.IENOXIEFObjectNavigationAdapterServices;
import com.lanvebex.enoxief.adapterservices.itf.utility.ENOXIEFConstants;
import com.lanvebex.enoxief.adapterservices.itf.utility.ENOXIEFServicesProviderFactory;
import com.lanvebex.xcadimport.exception.ENOXIException;
import com.lanvebex.xcadimport.impl.ENOXIProperties;
import com.lanvebex.xcadimport.util.ENOXIConstants;
import com.lanvebex.xcadimport.util.ENOXIEventMessageUtil;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.DomainRelationship;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.domain.util.PropertyUtil;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonBuilderFactory;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.Callable;

import matrix.db.Context;
import matrix.util.StringList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The class to perform import data adapter api operation to get resultJsonObject
 * for given input
 * 
 */
public class ENOXIChildThreadExecutor implements Callable<JsonObject> {

	/**
	 * The logger is looked up by a fixed name rather than by class, so this output goes wherever
	 * that named logger is configured to write.
	 */
	private final Logger _log = LoggerFactory.getLogger("PowerByUX_Logger");
	/**
	 * Used for every adapter failure that has no message of its own: a missing result, a missing
	 * status, an unknown status, or an error status without "message".
	 */
	private final String strUnexpectedOutputMsg = "Unexpected output json from import data adapter api";
	/**
	 * Every database step runs on this context: the transaction, the job report, the bookmark
	 * links, the stamp lookups and the event messages.
	 */
	private Context dbFrameContext; // stores matrix.dbbase.context object from main thread
	/**
	 * Read for the "metadata" array, the optional "bookmarkid" and, through ENOXIHelper, the job
	 * id and cadmaster.
	 */
	private JsonObject inputJson;	// stores sub part respective  main input immediate json batch
	
	// stores cad master and its new added objects map, which will be used during MAcroCE info retrieval for each cad master
	private Map<String, List<String>> mpCADMasterToObjPublicId = new HashMap<String, List<String>>();
	/**
	 * Each entry holds only the five keys kept in createMetaData. It is read by
	 * addObjectsToBookmark, prepareOutputJson and checkAndPublishMessage.
	 */
	private List<Map<String, String>> lsObjectInfo = new ArrayList<Map<String, String>>();   // list of updated objects 
	/**
	 * Unlike object entries, each relation entry copies every key the adapter returned.
	 */
	private List<Map<String, String>> lsRelInfo = new ArrayList<Map<String, String>>();		// list of updated relations info
	/**
	 * Stays empty until getConsolidatedStamp runs after the commit, so the first prepareOutputJson
	 * call emits no "mces" keys.
	 */
	private Map<String, String> mpMCESAllInfo = new HashMap<String, String>();	// Map of object's public Id and MCES value
		
	
	/*
	 * Constructor
	 */
	public ENOXIChildThreadExecutor(Context inDbFrameContext, JsonObject inInputJson) {
		// Both arguments are stored as given. The context is used here but is never closed by this
		// class.
		dbFrameContext = inDbFrameContext;
		inputJson = inInputJson;
	}
	
	
	   /**
	    * Exceptions raised inside the main try are turned into a failure result instead of being
	    * rethrown. The returned object always has a "status" of "success" or "failure".
	    */
	   public JsonObject executeThread() throws Exception {
		   // Variables for ENOXCADJobReport
		   boolean bError = false;
		   // Kept when the exception is not an ENOXIException. For example, a NullPointerException
		   // produces errorcode "XIError.UnexpectedError" together with its own message.
		   String strErrorCode = "XIError.UnexpectedError"; //Default value
		   String strErrorMessage = "";

		   JsonObject jsonObject = null;
		   String sENOXCADJobOID = "";
		   
	      _log.debug("XCAD DATA Import child thread Input : " + inputJson);
	      try {

				// Read first so the same id can go into both the result wrapper and the job
				// report.
				String sJobId = ENOXIHelper.getXDPJobIdFromInputJson(inputJson);

	    	  // The import, the bookmark links and the job report all share this one transaction,
	    	  // so a failure in any of them aborts all three together.
	    	  ContextUtil.startTransaction(dbFrameContext, true);
	    	  
	    	  //Create metaData
	    	   JsonObject jsonResult = createMetaData();
				
				// Result shape is {"jobid": id, "result": {...}}. updateResultWithMCESValue
				// rebuilds the same shape later.
				JsonObjectBuilder objResultBuilder = Json.createObjectBuilder();
				objResultBuilder.add("jobid", sJobId);
				objResultBuilder.add("result", jsonResult);

				_log.debug("ENOXIChildThreadExecutor : Creating ENOXCADJobReport object for success case");
				// The returned object id becomes ENOXCADJobReportId in the success result and is
				// the object that updateResultWithMCESValue rewrites.
				sENOXCADJobOID = ENOXIHelper.createENOXCADJobReport(dbFrameContext, sJobId, objResultBuilder.build());

				ContextUtil.commitTransaction(dbFrameContext);

				// This runs after the commit, so the job report already holds a result without
				// "mces" values, and this call rewrites its result attribute with them. An
				// exception here or in the next call is logged and keeps the "success" status,
				// as the import data is already committed.
				try {
					updateResultWithMCESValue(sJobId, sENOXCADJobOID);
					publishDOGenerationMessage();
				} catch (Exception e) {
					_log.error("ENOXIChildThreadExecutor Error after commit: ", e);
				}
				
			} catch (Exception e) {
				// The finally block reads this flag to choose which result to build.
				bError = true;
				_log.error("ENOXIChildThreadExecutor Error: ", e);
				e.printStackTrace();
				
				// Only ENOXIException carries an error code. Every other exception keeps the
				// default code.
				if (e instanceof ENOXIException) {
					strErrorCode = ((ENOXIException) e).getErrorCode();
				}
				strErrorMessage = e.getMessage();
				// Rolls back everything done since the transaction began, including the adapter
				// imports from earlier metadata entries.
				ContextUtil.abortTransaction(dbFrameContext);
			} finally {
				
				// Runs on both paths. Failure gives
				// {"status":"failure","errorcode":...,"message":...}. Success gives
				// {"status":"success","ENOXCADJobReportId":...}.
				JsonObjectBuilder resultbuilder = Json.createObjectBuilder();
				if (bError) {
					resultbuilder.add("status", "failure");
					resultbuilder.add("errorcode", strErrorCode);
					resultbuilder.add("message", strErrorMessage);
				} 
				else {
					resultbuilder.add("status", "success");
					resultbuilder.add("ENOXCADJobReportId", sENOXCADJobOID);
				}

				jsonObject = resultbuilder.build();
			}//end of Finally block

	      return jsonObject;
	   }
	   
	
	/**
	 * Entry point when the executor is submitted to a thread pool. It returns the same status JSON
	 * that executeThread builds.
	 */
	public JsonObject call() throws Exception {
		return executeThread();
	}
	

	/**
	 * Processes the metadata entries in order. It stops at the first failing entry by throwing,
	 * and returns the combined result of all entries.
	 */
	private JsonObject createMetaData() throws Exception {
		JsonObject jsonFinalResultObj = null;
		IENOXContext objENOXContext = null;
		String sCADMaster = null;
		
		try {
			// Get service to create metaData
			IENOXIEFJsonAdapterServices adapterService = ENOXIEFServicesProviderFactory.getENOXIEFJsonAdapterServices("v1",
					ENOXDeclarations.sENOPSUModelName);
			
			// If "metadata" is missing, getJsonArray returns null and the size call below fails,
			// which ends up as an unexpected error.
			JsonArray jsonArrayMetaData = inputJson.getJsonArray("metadata");
			for (int indx = 0; indx < jsonArrayMetaData.size(); indx++) {
				JsonObject jsonObjectOfMetaData = jsonArrayMetaData.getJsonObject(indx);
				// getString throws when "cadmaster" is missing or is not a string, so every entry
				// must name one.
				sCADMaster = jsonObjectOfMetaData.getString("cadmaster");

				_log.debug("ENOXIChildThreadExecutor::createMetaData strCADMaster : " + sCADMaster);

				// A fresh list is made for each entry and is merged into mpCADMasterToObjPublicId
				// only when the entry succeeds.
				List<String> lsObjPublicIds = new ArrayList<String>();	// stores created/updated object's public Id

				// Assign CADorigin into context
				objENOXContext = ENOXServicesProvider.getENOXContext(ENOXDeclarations.sENOPSUModelName);
				// A new context is made for each entry. It is flagged as an import context that is
				// not an XCAD context, and its CAD origin is set to this entry's cadmaster.
				Map<String, Object> objContextInfoMap = new HashMap<String, Object>();
				objContextInfoMap.put(ENOXDeclarations.sIsXCADContext, false);
				objContextInfoMap.put(ENOXDeclarations.sIsImportContext, true);
				objContextInfoMap.put(ENOXDeclarations.sCADOrigin, sCADMaster);
				objENOXContext.init(dbFrameContext, objContextInfoMap);
				objENOXContext.open(true);

				// Get output from import savedata adapter API
				JsonObject resultJsonObject = adapterService.importObjectsAndRelationshipsFromJson(objENOXContext, jsonObjectOfMetaData);
				// This goes to standard output, not to the logger.
				System.out.println("ENOXIChildThreadExecutor:createMetaData resultJsonObject :: " + resultJsonObject);

				// When the environment variable equals "TRUE" in any case, the adapter's real
				// result is replaced by a synthetic one. The adapter call above has still run.
				String ODT_MODE = System.getenv("ODT_MODE");
			    if ("TRUE".equalsIgnoreCase(ODT_MODE) ) {
    				resultJsonObject = createResponseODTSpecific(jsonObjectOfMetaData);
    				System.out.println("ENOXIChildThreadExecutor:createMetaData resultJsonObject ODT:: " + resultJsonObject);
			    }

				// Dispatches on status. "success" collects the data, the error status throws with
				// the adapter's message, and anything else or no status throws the generic
				// message.
				if (resultJsonObject != null && resultJsonObject.containsKey("status")) {
					String strStatus = resultJsonObject.getString("status");
					if (strStatus.equals("success")) {
						// A success result must contain both arrays, or the loops below fail on
						// null.
						JsonArray lsObjectInfoArray = resultJsonObject.getJsonArray("objects");
						JsonArray lsRelInfoArray = resultJsonObject.getJsonArray("relations");

						for (int iObjIndex = 0; iObjIndex < lsObjectInfoArray.size(); iObjIndex++) {
							JsonObject objObjectInfo = lsObjectInfoArray.getJsonObject(iObjIndex);
							Map<String, String> mpObjectInfo = new HashMap<String, String>();
							for (String strKey : objObjectInfo.keySet()) {
								// Only these five keys are copied, and each must be a string value
								// or getString throws. Any other key, such as "mces" in the
								// synthetic result, is dropped.
								if (strKey.equals("publicid") || strKey.equals("correlationid") || strKey.equals("operation") || strKey.equals("composerids") || strKey.equals("type") ) {
									String sValue = objObjectInfo.getString(strKey);
									mpObjectInfo.put(strKey, sValue);

									if(strKey.equals("publicid")) {
										// These ids are the only objects whose MCES stamp is
										// looked up later.
										lsObjPublicIds.add(sValue);
									}
								}
							}
							// An object entry is added even when none of the five keys were
							// present.
							lsObjectInfo.add(mpObjectInfo);
						}

						for (int iIndex = 0; iIndex < lsRelInfoArray.size(); iIndex++) {
							JsonObject objRelInfo = lsRelInfoArray.getJsonObject(iIndex);
							Map<String, String> mpRelInfo = new HashMap<String, String>();
							for (String strKey : objRelInfo.keySet()) {
								// Every value in a relation object must be a string, or getString
								// throws.
								String sValue = objRelInfo.getString(strKey);
								mpRelInfo.put(strKey, sValue);
							}
							lsRelInfo.add(mpRelInfo);
						}

						// Add updated objects info for respective cadmaster for MCES fetching
						if(mpCADMasterToObjPublicId.containsKey(sCADMaster)) {
							List<String> lsExisting = mpCADMasterToObjPublicId.get(sCADMaster);
							lsExisting.addAll(lsObjPublicIds);
							mpCADMasterToObjPublicId.put(sCADMaster, lsExisting);
						}
						else {
							mpCADMasterToObjPublicId.put(sCADMaster, lsObjPublicIds);
						}
					} else if (strStatus.equals(ENOXIConstants.STR_STATUS_ERROR)) {
						if (resultJsonObject.containsKey("message")) {
							String strMessage = resultJsonObject.getString("message");
							// Throwing here skips prepareOutputJson and reaches the abort in
							// executeThread, so earlier successful entries are rolled back too.
							throw new ENOXIException("XIError.ImportDataAdapterApiError", strMessage);
						} else {
							throw new ENOXIException("XIError.ImportDataAdapterApiError", strUnexpectedOutputMsg);
						}
					} else {
						throw new ENOXIException("XIError.ImportDataAdapterApiError", strUnexpectedOutputMsg);
					}
				}
				else {
					throw new ENOXIException("XIError.ImportDataAdapterApiError", strUnexpectedOutputMsg);
				}
				// Setting the reference to null after closing keeps the finally block from closing
				// the same context a second time.
				objENOXContext.close();
				objENOXContext = null;
			}//end of for loop

			//Add created objects to bookmark
			addObjectsToBookmark();
					
			//Prepare final output json
			jsonFinalResultObj = prepareOutputJson();
			// At this point the result has no "mces" values, because mpMCESAllInfo is still empty.
			_log.debug("ENOXIChildThreadExecutor:createMetaData jsonFinalResultObj : " + jsonFinalResultObj);

		} catch (Exception e) {
			throw e; 
		} finally {
			// Reached with a non-null reference only when an entry failed before its context was
			// closed.
			if (objENOXContext != null) {
				objENOXContext.close();
			}
		}
		
		return jsonFinalResultObj;
	}//end of function 
	
	
	/*
	 * Function to get MCES stamp info
	 */
	private void getMacroCEStamp() throws Exception {
		
		// Runs after the commit and fills mpMCESAllInfo. It does nothing when no entry succeeded.
		_log.debug("ENOXIChildThreadExecutor:getMacroCEStamp started...");
		
		IENOXIEFObjectNavigationAdapterServices objNavServices = null;


		// The symbolic type is the only property needed to decide how each object's stamp path is
		// built.
		List<String> lPropertiesNamesToBeInquired = new ArrayList<String>();
		lPropertiesNamesToBeInquired.add(ENOXDeclarations.sSymbolicType);

		// Each cadmaster gets its own context and transaction, because the CAD origin is set per
		// context.
		for (Entry<String, List<String>> mpCADMaster : mpCADMasterToObjPublicId.entrySet()) {
			String sCADMaster = mpCADMaster.getKey();
			_log.debug("ENOXIChildThreadExecutor:getMacroCEStamp strCADMaster : " + sCADMaster);

			//Updated objects's public Ids of this cad master
			Set<String> lObjPublicIds = new HashSet<String>(mpCADMaster.getValue());
			//List of paths to fetch MCES value
			List<List<String>> lPathsArray = new ArrayList<List<String>>();
			//Set of objects which require expand
			Set<String> lObjIdsForExpand = new HashSet<String>();

			// Assign CADorigin into context
			IENOXContext objENOXContext = ENOXServicesProvider.getENOXContext(ENOXDeclarations.sENOPSUModelName);
			// Unlike createMetaData, this context is not flagged as an import context.
			Map<String, Object> objContextInfoMap = new HashMap<String, Object>();
			objContextInfoMap.put(ENOXDeclarations.sIsXCADContext, false);
			objContextInfoMap.put(ENOXDeclarations.sCADOrigin, sCADMaster);
			
			objENOXContext.init(dbFrameContext, objContextInfoMap);
			objENOXContext.open(true);
			// The finally below always ends this transaction and closes the context, even when the
			// lookup throws.
			objENOXContext.startTransaction(false, null);
			try {
			// The result is keyed by public id. Ids that are missing from it get neither a path
			// nor a stamp.
			Map<String, Map<String, String>> mpObjPropertyInfo = ENOXIProperties.getENOXProperties(objENOXContext, lObjPublicIds, lPropertiesNamesToBeInquired);
			_log.debug("ENOXIChildThreadExecutor:getMacroCEStamp mpObjPropertyInfo : " + mpObjPropertyInfo);

			for (String strPublicId : mpObjPropertyInfo.keySet()) {
				Map<String, String> mpObjPropInfo = mpObjPropertyInfo.get(strPublicId);

				// Check symbolic type for Metadata type condition for macroCE functionality
				if (mpObjPropInfo.containsKey(ENOXDeclarations.sSymbolicType)) {
					String sSymbolicType = mpObjPropInfo.get(ENOXDeclarations.sSymbolicType);
					if (sSymbolicType != null && !sSymbolicType.isEmpty()) {
						// Assemblies and embedded components get their paths from a one-level
						// expand below. NonPSRepresentation and Family get no path. Every other
						// type is its own single-element path. Objects whose symbolic type is
						// missing or empty are skipped.
						if (sSymbolicType.equals("Assembly") || sSymbolicType.equals("EmbeddedComponent")) {
							lObjIdsForExpand.add(strPublicId);
						}
						else if (sSymbolicType.equals("NonPSRepresentation") || sSymbolicType.equals("Family")){
							// Do nothing, no CE stamp path for these types
						}
						else {
							List<String> lSinglePathLst = new ArrayList<String>();
							lSinglePathLst.add(strPublicId);
							lPathsArray.add(lSinglePathLst);
						}
					}
				}
			}

			_log.debug("ENOXIChildThreadExecutor:getMacroCEStamp lObjIdsForExpand..." + lObjIdsForExpand.size());

			// Fetched once per cadmaster, whether or not an expand is needed.
			objNavServices = ENOXIEFServicesProviderFactory.getENOXIEFObjectNavigationAdapterServices("v1", ENOXDeclarations.sENOPSUModelName);
			// Expands one level, and only when some assembly or embedded component was found.
			if (lObjIdsForExpand.size() > 0) {
				Map<String, Object> objReturnXCADStructure = objNavServices.expandXCADStructure(objENOXContext, lObjIdsForExpand, 1);
				// An unchecked cast. A null paths entry is tolerated and adds nothing.
				List<List<String>> lPathsArrayFromExpand = (List<List<String>>) objReturnXCADStructure.get(ENOXIEFConstants.sPaths);
				_log.debug("ENOXIChildThreadExecutor:getMacroCEStamp lPathsArrayFromExpand..." + (lPathsArrayFromExpand != null ? lPathsArrayFromExpand.size() : 0));
				if (lPathsArrayFromExpand != null) {
					// Expand paths are appended after the single-element paths. For example, P1 of
					// some other type, A1 an Assembly and F1 a Family start the list as [[P1]],
					// send A1 to the expand, and give F1 nothing.
					lPathsArray.addAll(lPathsArrayFromExpand);
				}
			}

			_log.debug("ENOXIChildThreadExecutor:getMacroCEStamp lPathsArray : " + lPathsArray);
			// Get Consolidated stamp
			getConsolidatedStamp(objENOXContext, lPathsArray);
			} finally {
				// If the stamp lookup throws, the exception leaves this method after cleanup and
				// is caught by the post-commit handler in executeThread.
				objENOXContext.endTransaction();
				objENOXContext.close();
			}
		}
		_log.debug("ENOXIChildThreadExecutor:getMacroCEStamp mpMCESAllInfo : " + mpMCESAllInfo);
		
		_log.debug("ENOXIChildThreadExecutor:getMacroCEStamp completed...");
	}

	/*
	 * Function to get consolidated stamp value
	 */
	private void getConsolidatedStamp(IENOXContext objENOXContext, List<List<String>> lPathsArray) throws Exception {
		// Asks the navigation service for the consolidated stamp of every path. The stamps are
		// stored in mpMCESAllInfo keyed by the returned object id.
		_log.debug("ENOXIChildThreadExecutor:getConsolidatedStamp started...");
		
		// A null or empty path list makes no service call and leaves the map unchanged.
		if (lPathsArray != null && lPathsArray.size() > 0) {
			Map<String, Object> objSubJsonInput = new HashMap<String, Object>();
			// Requests the internal identifier and the consolidated stamp attributes.
			List<String> lIntendedInternalAttributes = new ArrayList<String>();
			lIntendedInternalAttributes.add(ENOXIEFConstants.sInternalIdentifier);
			lIntendedInternalAttributes.add(ENOXIEFConstants.sConsolidatedStamp);

			objSubJsonInput.put(ENOXIEFConstants.sIntentedInternalAttributes, lIntendedInternalAttributes);

			Map<String, Object> mpConsolidatedStampInfo = new HashMap<String, Object>();
			// The stamp mode is set to the library's "all" constant.
			mpConsolidatedStampInfo.put(ENOXIEFConstants.sConsolidatedStampMode, ENOXIEFConstants.sConsolidatedStampAll);
			objSubJsonInput.put(ENOXIEFConstants.sConsolidatedStampInfo, mpConsolidatedStampInfo);

			IENOXIEFObjectNavigationAdapterServices objNavServices = ENOXIEFServicesProviderFactory.getENOXIEFObjectNavigationAdapterServices("v1",
					ENOXDeclarations.sENOPSUModelName);
			
			Map<String, Object> lReturnFromGetXCADAttributes = objNavServices.getXCADAttributes(objENOXContext, lPathsArray, null, objSubJsonInput);
			_log.debug("ENOXIChildThreadExecutor:getConsolidatedStamp lReturnFromGetXCADAttributes : " + lReturnFromGetXCADAttributes);
			// Each entry maps an object id to a map whose internal-attributes entry holds the
			// attribute values.
			Set<Entry<String, Object>> returnEntrySet = lReturnFromGetXCADAttributes.entrySet();

			for (Entry<String, Object> objReturnEntry : returnEntrySet) {
				Map<String, Object> mpCurrentObject = (Map<String, Object>) objReturnEntry.getValue();
				// Unchecked casts. An object without internal attributes makes the entrySet call
				// below throw.
				Map<String, Object> lCurrentObjectAttributes = (Map<String, Object>) mpCurrentObject.get(ENOXIEFConstants.sInternalAttributes);
				String lObjectId = objReturnEntry.getKey();
				_log.debug("lObjectId : " + lObjectId);

				// For one object at a time get the attributes.
				Set<Entry<String, Object>> lPropertyKeySet = lCurrentObjectAttributes.entrySet();

				for (Entry<String, Object> lCurrentObjectAttribute : lPropertyKeySet) {

					String sPropertyName = lCurrentObjectAttribute.getKey();
					Object sPropertyValue = lCurrentObjectAttribute.getValue();
					String stringPropertyValue = "";
					// Null becomes "". A String[] becomes bracketed text such as "[a, b]", and any
					// other value uses toString.
					if (null != sPropertyValue) {
						if (sPropertyValue instanceof String[]) {
							stringPropertyValue = Arrays.toString((String[]) sPropertyValue);
						} else {
							stringPropertyValue = sPropertyValue.toString();
						}
					}
					_log.debug("attribute name : " + sPropertyName + " value: " + stringPropertyValue);
					// Only the consolidated stamp is kept. A repeated object id overwrites the
					// earlier value.
					if (sPropertyName.equals(ENOXIEFConstants.sConsolidatedStamp)) {
						// prepareOutputJson looks stamps up by "publicid", so a stamp appears in
						// the output only when this key equals an object's public id.
						mpMCESAllInfo.put(lObjectId, stringPropertyValue);
					}

				}
			}
		}
		_log.debug("ENOXIChildThreadExecutor:getConsolidatedStamp completed.");
	}
	
	
	/*
	 * Function to publish DO Generation Message
	 */
	private void publishDOGenerationMessage() throws Exception {
		
		//Check if DO generation need to trigger
		JsonArray jsonArrayMetaData = inputJson.getJsonArray("metadata");

		// The set is not cleared between entries, so an entry's changes are matched against its
		// own classes and against those of every earlier entry.
		HashSet<String> classSet = new HashSet<String>();

		for(int i = 0 ; i < jsonArrayMetaData.size() ; i++) {
			JsonObject metadata = jsonArrayMetaData.getJsonObject(i);
			// Entries without this key publish nothing. The value must be a JSON array, or the
			// cast throws.
			if (metadata.containsKey("visubycaclass")) {
				JsonArray inputJsonArray = (JsonArray)metadata.get("visubycaclass");
				for(int j = 0 ; j < inputJsonArray.size() ; j++) {
					// Each class name must be a string element.
					classSet.add(inputJsonArray.getString(j));
				}
				
				//Check visubycaclass
				if (inputJsonArray != null && !inputJsonArray.isEmpty()) {
					if(metadata.containsKey("objects")) {
						JsonObject objects = metadata.getJsonObject("objects");
						
						if(objects != null) {
							// Objects under "create" are reported with operation "created", and
							// objects under "update" with "updated".
							if(objects.containsKey("create")) {
								JsonArray changes = objects.getJsonArray("create");
								if(changes != null) {
									for (int k = 0; k < changes.size(); k++) {
										JsonObject change = changes.getJsonObject(k);
										checkAndPublishMessage(change, classSet, "created");
									}
								}
							}
							if(objects.containsKey("update")) {
								JsonArray changes = objects.getJsonArray("update");
								if(changes != null) {
									for (int k = 0; k < changes.size(); k++) {
										JsonObject change = changes.getJsonObject(k);
										checkAndPublishMessage(change, classSet, "updated");
									}
								}
							}
						}
					}
				}
			}
		}
		_log.debug("ENOXIChildThreadExecutor:publishDOGenerationMessage completed");
	}

	
	/**
	 * Publishes one event for a change only when one of its classifications is in classSet. The
	 * object is found in lsObjectInfo by correlation id.
	 */
	private void checkAndPublishMessage(JsonObject change, HashSet<String> classSet, String operation)
			throws Exception {
		// The cadmaster comes from the whole input through the helper, so every message carries
		// the same value whichever entry the change came from.
		String cadMaster = ENOXIHelper.getCADMasterFromInputJson(inputJson);
		boolean publish = false;
		
		Map<String, String> mpEventAdditionalInfo = new HashMap<String, String>();
		mpEventAdditionalInfo.put("cadmaster", cadMaster);
		
		// A null change, or one without "classification", publishes nothing.
		if(change != null && change.containsKey("classification")) {
			JsonArray jsonClassificationList = change.getJsonArray("classification");
			for(int j = 0 ; j < jsonClassificationList.size() ; j++) {
				String classification = jsonClassificationList.getString(j);
				if(classSet != null && !classSet.isEmpty()) {
					// One matching classification is enough.
					if(classSet.contains(classification)) {
						publish = true;
						break;
					}
				}				
			}
			if(publish) {
				// A correlation id is required once publishing is decided. getString throws if it
				// is missing.
				String cid = change.getString("correlationid");
				
				// The first lsObjectInfo entry with the same correlation id decides the outcome.
				// Both branches break, so later entries with that id are never used.
				for(int k = 0 ; k < lsObjectInfo.size(); k++) {
					Map<String, String> objectinfo = lsObjectInfo.get(k);
					String physicalid = objectinfo.get("publicid");
					String cid2 = objectinfo.get("correlationid");
					if(cid.equals(cid2) ) {
						if(objectinfo.containsKey("type")) {
							String type = objectinfo.get("type");
							// The event uses the adapter-returned public id and type, the given
							// operation, the fixed "DOGeneration" name and the cadmaster as
							// additional info.
							ENOXIEventMessageUtil.sendEventMessage(dbFrameContext,
									physicalid, type, operation,
									"DOGeneration",
									mpEventAdditionalInfo);
							_log.debug(
									"ENOXIChildThreadExecutor:checkAndPublishMessage DO Generation message published for {}",
									physicalid);
							break;
						}else {
							_log.debug(
									"ENOXIChildThreadExecutor:checkAndPublishMessage DO Generation message not published for {} as type info not available",
									physicalid);
							break;
						}
					}
				}
			}
		}
		_log.debug("ENOXIChildThreadExecutor:checkAndPublishMessage completed");
	}

	/*
	 * Function to make result output
	 */
	private JsonObject prepareOutputJson() throws Exception {
		// Called twice: once inside the transaction with no stamps, and once after the commit with
		// whatever stamps were found.
		_log.debug("ENOXIChildThreadExecutor:prepareOutputJson started");

		// create object info
		JsonArrayBuilder objArrJsonArrBuilder = Json.createArrayBuilder();
		// Objects keep their collection order. Keys inside each object follow HashMap iteration
		// order.
		for (int iObjIndex = 0; iObjIndex < lsObjectInfo.size(); iObjIndex++) {
			Map<String, String> mpObjectInfo = lsObjectInfo.get(iObjIndex);
			JsonObjectBuilder objJsonObjBuilder = Json.createObjectBuilder();
			for (String strKey : mpObjectInfo.keySet()) {
				String sValue = mpObjectInfo.get(strKey);
				objJsonObjBuilder.add(strKey, sValue);
			}
			//Check mce stamp value
			String strPublicId = mpObjectInfo.get("publicid");
			// An object gets "mces" only when a stamp was stored under its public id. Objects with
			// no "publicid" key never match.
			if(mpMCESAllInfo.containsKey(strPublicId)) {
				String strMCESValue = mpMCESAllInfo.get(strPublicId);
				objJsonObjBuilder.add("mces", strMCESValue);
			}

			objArrJsonArrBuilder.add(objJsonObjBuilder.build());
		}

		// create relation info
		JsonArrayBuilder objRelJsonArrayBuilder = Json.createArrayBuilder();
		for (int iIndex = 0; iIndex < lsRelInfo.size(); iIndex++) {
			Map<String, String> mpRelInfo = lsRelInfo.get(iIndex);
			JsonObjectBuilder objRelJsonObjBuilder = Json.createObjectBuilder();
			for (String strKey : mpRelInfo.keySet()) {
				String sValue = mpRelInfo.get(strKey);
				objRelJsonObjBuilder.add(strKey, sValue);
			}
			objRelJsonArrayBuilder.add(objRelJsonObjBuilder.build());
		}

		// The status here is always success, because failures were thrown before this method is
		// reached.
		JsonObjectBuilder resultJsonObjBuilder = Json.createObjectBuilder();
		resultJsonObjBuilder.add("status", "success");
		resultJsonObjBuilder.add("objects", objArrJsonArrBuilder.build());
		resultJsonObjBuilder.add("relations", objRelJsonArrayBuilder.build());

		JsonObject resultJsonObject = resultJsonObjBuilder.build();

		_log.debug("ENOXIChildThreadExecutor:prepareOutputJson completed");
		return resultJsonObject;
	}
	
	
	/*
	 * Function to update MCES info for each object
	 */
	private void updateResultWithMCESValue(String sJobId, String sENOXCADJobReportOID) throws Exception {
		// Must run after the commit, because the job report it updates is created inside the
		// transaction.
		_log.debug("ENOXIChildThreadExecutor:updateResultWithMCESValue started");

		// Calling method to get macro Stamp
		getMacroCEStamp();
		
		//Prepare result output
		JsonObject jsonMCESResult = prepareOutputJson();
		// Uses the same {"jobid", "result"} wrapper as the first result, so the stored attribute
		// keeps its shape.
		JsonObjectBuilder objJsonObjBuilder = Json.createObjectBuilder();
		objJsonObjBuilder.add("jobid", sJobId);
		objJsonObjBuilder.add("result", jsonMCESResult);
		jsonMCESResult = objJsonObjBuilder.build();

		_log.debug("ENOXIChildThreadExecutor:updateResultWithMCESValue jsonCADImportResult : " + jsonMCESResult);
		
		//Update result output value in ENOXCADJobReport object
		String sAttributeResult = PropertyUtil.getSchemaProperty(dbFrameContext, "attribute_ENOXCADJobResult");
		DomainObject objENOXCADJobReport = DomainObject.newInstance(dbFrameContext, sENOXCADJobReportOID);
		// Replaces the whole result that was stored when the report was created. This method
		// starts no transaction of its own.
		objENOXCADJobReport.setAttributeValue(dbFrameContext, sAttributeResult, jsonMCESResult.toString());
		
		_log.debug("ENOXIChildThreadExecutor:updateResultWithMCESValue completed");
	}
	
	// Method to add created or modified objects into bookmark using bookmark id
		private void addObjectsToBookmark() throws Exception {

			// Runs inside the main transaction, so the bookmark links are aborted together with
			// the import on a failure.
			_log.debug("ENOXIChildThreadExecutor:addObjectsToBookmark started");
			// Without "bookmarkid" the step is skipped. A non-string value makes getString throw.
			if (inputJson.containsKey("bookmarkid")) {
				String sBookmarkId = inputJson.getString("bookmarkid");

				if (sBookmarkId != null && !sBookmarkId.isEmpty()) {

					// Set when any collected object has operation "modify". Only then is the
					// bookmark's existing content read.
					boolean bSetAlreadyLinkedObjs = false;
					List<String> slObjectIds = new ArrayList<>();

					for (int i = 0; i < lsObjectInfo.size(); i++) {
						Map<String, String> mpObjectInfo = lsObjectInfo.get(i);
						if (mpObjectInfo.containsKey("operation")) {
							String sOperation = mpObjectInfo.get("operation");
							
							// Entries with a "composerids" key are skipped. Of the rest,
							// operations equal to "create" or "modify" in any case are linked, so
							// "Create" and "MODIFY" both qualify.
							if (!mpObjectInfo.containsKey("composerids")) {// Only for object
								if (sOperation.equalsIgnoreCase("create") || sOperation.equalsIgnoreCase("modify")) {
									slObjectIds.add(mpObjectInfo.get("publicid"));
									
									if (sOperation.equalsIgnoreCase("modify") && !bSetAlreadyLinkedObjs) {
										bSetAlreadyLinkedObjs = true;
									}
								}
							}
						}
					}
					
					_log.debug("ENOXIChildThreadExecutor:addObjectsToBookmark sBookmarkId: " + sBookmarkId);
					_log.debug("ENOXIChildThreadExecutor:addObjectsToBookmark slObjectIds: " + slObjectIds);
					
					// Any failure in the lookup or in connect is rethrown as
					// XIError.LinkToBookMarkError with the original message.
					try {
						MapList alreadyLinkedObjs;
						List<String> slAlreadyLinkedObjs = new ArrayList<>();

						// With nothing to link, the bookmark is never opened.
						if (slObjectIds.size() > 0) {
							DomainObject objBookmark = DomainObject.newInstance(dbFrameContext, sBookmarkId);
							// Fetch already linked objects in case of modify operation
							if (bSetAlreadyLinkedObjs) {
								// Reads the physicalid of every object one level from the bookmark
								// over the vaulted-objects relationship.
								alreadyLinkedObjs = objBookmark.getRelatedObjects(dbFrameContext, // context
										DomainObject.RELATIONSHIP_VAULTED_OBJECTS, // relationship
										"*", // object type
										new StringList("physicalid"), // object
																		// selects
										null, // rel selects
										false, // getTO
										true, // getFROM
										(short) 1, // recursion
													// level
										null, // object where
										null); // relationship where

								for (int j = 0; j < alreadyLinkedObjs.size(); j++) {

									String sAlreadyLinkedObjId = (String) ((Map<?, ?>) alreadyLinkedObjs.get(j)).get("physicalid");
									slAlreadyLinkedObjs.add(sAlreadyLinkedObjId);
								}

								_log.debug("addObjectsToBookmark alreadyLinkedObjs: " + slAlreadyLinkedObjs);
								// Drops ids that are already linked so they are not connected a
								// second time. Created objects are filtered the same way when a
								// modify is present.
								slObjectIds.removeAll(slAlreadyLinkedObjs);
							}
							// Removing already-linked ids can leave nothing to connect.
							if (slObjectIds.size() > 0) {
								String[] arrObjectIds = new String[slObjectIds.size()];
								arrObjectIds = slObjectIds.toArray(arrObjectIds);
								// All remaining ids are connected in a single call.
								DomainRelationship.connect(dbFrameContext, objBookmark, DomainObject.RELATIONSHIP_VAULTED_OBJECTS, true, arrObjectIds);
							}
						}
					} catch (Exception e) {
						_log.error("ENOXIChildThreadExecutor:addObjectsToBookmark Error: ", e);
						String sErrMsg = e.getMessage();
						throw new ENOXIException("XIError.LinkToBookMarkError", sErrMsg);
					}
				} else {
					_log.debug("ENOXIChildThreadExecutor:addObjectsToBookmark bookmarkid is null or empty, skipping step");
				}
			} else {
				_log.debug("ENOXIChildThreadExecutor:addObjectsToBookmark bookmarkid not available, skipping step");
			}

			_log.debug("ENOXIChildThreadExecutor:addObjectsToBookmark completed");
		}

	/**
	 * Builds a success result in the adapter's shape from the entry's "objects.update" array only.
	 * Relations stay empty, and a missing "objects" or "update" makes this throw.
	 */
	private JsonObject createResponseODTSpecific(JsonObject inputCache) {
		JsonBuilderFactory factory = Json.createBuilderFactory(null);

        JsonArrayBuilder relArrBuilder = Json.createArrayBuilder();
        JsonArrayBuilder objArrBuilder = Json.createArrayBuilder();
        JsonArray updateArray = inputCache.getJsonObject("objects").getJsonArray("update");

		for (int updateCacheCounter = 0; updateCacheCounter < updateArray.size(); updateCacheCounter++) {
			JsonObject currentObject = updateArray.getJsonObject(updateCacheCounter);

            // Each update object must carry both ids as strings.
            String publicId = currentObject.getString("publicid");
            String correlationId = currentObject.getString("correlationid");

			JsonObjectBuilder objBuilder = factory.createObjectBuilder();
			objBuilder.add("publicid", publicId);
			objBuilder.add("correlationid", correlationId);
            // The type and operation are fixed for every synthetic object, whatever the input
            // says.
            objBuilder.add("type", "VPMReference");
            objBuilder.add("operation", "update");
            // The same fixed value is set for every object, but createMetaData does not keep this
            // key when it copies the object data.
            objBuilder.add("mces", "---11156E43D918A1E006613B23A000429E21156E43D918A1E006613B23A0000F8AB1156E43D918A1E006613B23A000429E2");

			objArrBuilder.add(objBuilder);

		}

        JsonObjectBuilder builder = factory.createObjectBuilder();
		builder.add("status", "success");
		builder.add("objects", objArrBuilder.build());
        // Always empty, so the synthetic path adds no relations to lsRelInfo.
        builder.add("relations", relArrBuilder.build());
		return builder.build();
	}


} //End of ENOXIChildThreadExecutor class
