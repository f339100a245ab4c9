/*
 * Creates, updates, lists and reads save scope business objects through the MatrixOne domain API
 * and returns them as jakarta.json values. Each public method resolves the schema names it needs,
 * runs its database work inside a transaction on the caller's Context, then copies the selected
 * fields into JSON builders. Create, update and single-object reads report failures as a JSON
 * object with "status" set to "failure" and an "errorcode". The two list methods abort the
 * transaction and rethrow instead. Every public method reads ctx.getRole() and falls back to the
 * sLoginSC argument, but the resulting value is only logged.
 */
package com.lanvebex.xcadimport.impl;

import com.matrixone.apps.domain.DomainConstants;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.FrameworkUtil;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.domain.util.PropertyUtil;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.util.Map;

import matrix.db.Context;
import matrix.util.StringList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This JAVA class provides a collection of method to create, list and modify Save
 * Scope.
 */

public class SaveScopeImpl {

	/**
	 * Shared by all methods and looked up by a fixed logger name rather than the class name. Only
	 * debug messages go here; caught exceptions are printed with printStackTrace.
	 */
	private static final Logger _log = LoggerFactory.getLogger("PowerByUX_Logger");

	/**
	 * Creates Save SCope.
	 *
	 * @param ctx  {@code matrix.db.Context}
	 * @return {@code JsonObject}
	 * @throws Exception if the operation fails
	 */
	public static JsonObject processSaveScopeActionCreate(Context ctx, String sLoginSC , JsonObject inputJSon)
			throws Exception {
		// Filled with either the success fields or the failure fields from the catch block, and
		// returned in both cases.
		JsonObjectBuilder jsonObjBuilder = Json.createObjectBuilder();
		// Default error code. Only the duplicate-title check replaces it, so a missing JSON key or
		// a database error reports this value.
		String sErrorMessage = "SaveScope.UnexpectedError";
		try {
			// get tyoe name of the savescope type
			String sTypeName = PropertyUtil.getSchemaProperty(ctx,"type_ENOXCADSaveScope");
			// The policy and Title attribute names are resolved from symbolic names the same way
			// as the type. The policy is needed later for autoName.
			String sTypePolicy = PropertyUtil.getSchemaProperty(ctx,"policy_ENOXCADSaveScope");
			String sTypeAttribute = PropertyUtil.getSchemaProperty(ctx,"attribute_Title");

			// Selects for the uniqueness query. Only the Title entry of each result is read.
			StringList slsselectable = new StringList();
			slsselectable.add("id");
			slsselectable.add("type");
			slsselectable.add("name");
			slsselectable.add("revision");
			slsselectable.add(DomainConstants.SELECT_ATTRIBUTE_TITLE);
			slsselectable.add("description");

			// json input is as follow
			/**
			 * {
  			 * 		"data":{
    		 *       	"title": "Save Scope Title",
    		 *			"desc":"Save Scope description",
   			 *			"action": ...
  			 * 		}
			 *	}
			 */
			JsonObject jsonObjdata = inputJSon.getJsonObject("data");
			// getString throws if "title" is absent or not a string, and a missing "data" object
			// fails here too. Either case ends in the catch with the default error code.
			String sTitle = jsonObjdata.getString("title");

			// get the logged-in SC
			String SCLoginSC = ctx.getRole();
			_log.debug("XCAD--action=new..loginSC>>" +SCLoginSC);
			// getRole can return null. The fallback value is used only in the debug log below.
			if (SCLoginSC == null) {
				SCLoginSC = sLoginSC;
			}
			_log.debug("XCAD--action=new..loginSC>>" +SCLoginSC);


			DomainObject dobjSaveScope ;
			MapList mlSaveScopes = null;  // this is the list of all savescope present in the DB
			// "action" is required even though its value is only logged. A request without it
			// fails before any object is created.
			String sAction = jsonObjdata.getString("action");


			// looking for all savescope visible for the search
			mlSaveScopes  = DomainObject.findObjects(ctx,                  //  Context
								sTypeName,						//  objPattern
		                        "*",                              //  namePattern
		                        "*",                               //  revPattern
		                        "*",                               //  owner
		                        "*",                //  vault
		                        null,                              //  where (null for unused)
		                        false,                             //  expandType
		                        slsselectable 

			);

			_log.debug("XCAD Action="+ sAction+"<-mlSaveScopes->" +mlSaveScopes);

			// check if the save scope is unique
			for (int i = 0; i < mlSaveScopes.size(); i++) {
				// Each map holds the selected fields of one existing save scope, keyed by the
				// select strings above.
				Map mObjSS = (Map)mlSaveScopes.get(i);
				String sCurrentTitle = (String)mObjSS.get(DomainConstants.SELECT_ATTRIBUTE_TITLE);
				// The comparison ignores case, so an existing "Engine" blocks a new "ENGINE". The
				// error code is set before throwing so the catch block reports TitleNotUnique
				// instead of the default.
				if (sCurrentTitle.equalsIgnoreCase(sTitle)) {
					sErrorMessage = "SaveScope.TitleNotUnique";
					throw new Exception("Save Scope Title is not unique");

				}
			}
			// The update transaction opens only after the title check passes. If setting the title
			// or description fails, the catch block aborts it and the new object is not kept.
			ContextUtil.startTransaction(ctx,  true);

			// Create a SaveScope object with an auto-generated name in the context vault
			_log.debug("XCAD--action=new..jsom>>" +jsonObjdata);
			// getAliasForAdmin turns the resolved type and policy names back into the symbolic
			// aliases that autoName takes. The object gets a generated name and is placed in the
			// vault of the current context.
			dobjSaveScope = DomainObject.newInstance(ctx,FrameworkUtil.autoName(ctx, FrameworkUtil.getAliasForAdmin(ctx, "type", sTypeName, true),   "", FrameworkUtil.getAliasForAdmin(ctx, "policy", sTypePolicy, true), ctx.getVault().getName()));

			// now setting title and description....
			dobjSaveScope.setAttributeValue(ctx, sTypeAttribute, sTitle);
			// "desc" is required. A missing description throws after creation has started, which
			// aborts the whole transaction.
			dobjSaveScope.setDescription(ctx,jsonObjdata.getString("desc"));

			// The physical id, not the object id, is returned as "id". This keeps it consistent
			// with the list methods, which select physicalid.
			String sOID = dobjSaveScope.getPhysicalId( ctx );

			_log.debug("XCAD--BO created>>" +sOID);

			// The commit happens before reading the object back, so getInfo below runs outside
			// this transaction.
			ContextUtil.commitTransaction(ctx); 

			StringList strList = new StringList();
			strList.add("physicalid");
			strList.add("type");
			strList.add("name");
			strList.add("revision");
			strList.add("current");
			strList.add("owner");
			strList.add(DomainConstants.SELECT_ATTRIBUTE_TITLE);
			strList.add("description");
			strList.add("organization");
			strList.add("project");
			// Uses the same select set as processSaveScopeActionList, so a created scope is
			// described with the same fields as a listed one.
			Map mObjSS = dobjSaveScope.getInfo(ctx,  strList);

			jsonObjBuilder.add("status", "success");   //  status
			jsonObjBuilder.add("id", sOID);   //  ID 
			jsonObjBuilder.add("type", (String)mObjSS.get("type"));       // type 
			jsonObjBuilder.add("name", (String)mObjSS.get("name"));
			jsonObjBuilder.add("rev", (String)mObjSS.get("revision"));
			jsonObjBuilder.add("org", (String)mObjSS.get("organization"));
			jsonObjBuilder.add("cs", (String)mObjSS.get("project"));
			jsonObjBuilder.add("owner", (String)mObjSS.get("owner"));
			jsonObjBuilder.add("title", (String)mObjSS.get(DomainConstants.SELECT_ATTRIBUTE_TITLE));
			jsonObjBuilder.add("desc", (String)mObjSS.get("description"));

			String sStateSS = (String)mObjSS.get("current");
			jsonObjBuilder.add("current", sStateSS);

			String sActiveStatus = "Active";
			// Only the state name "Archive" maps to "Inactive"; any other state, such as a newly
			// created one, gives "Active". The key is "status_savescope" because "status" already
			// carries the success flag.
			if (sStateSS.equals("Archive")) {
				sActiveStatus = "Inactive";

			}
			jsonObjBuilder.add("status_savescope", sActiveStatus);
		} catch (Exception e) {
			e.printStackTrace();
			if(ContextUtil.isTransactionActive(ctx)){
				ContextUtil.abortTransaction(ctx);
			}
			jsonObjBuilder.add("status", "failure");   //  status
			jsonObjBuilder.add("errorcode", sErrorMessage);  
		}

		return jsonObjBuilder.build();
	}

	/**
	 * Update Save SCope.
	 *
	 * @param ctx  {@code matrix.db.Context}
	 * @return {@code JsonObject}
	 * @throws Exception if the operation fails
	 */
	public static JsonObject processSaveScopeActionUpdate(Context ctx, String sLoginSC , JsonObject inputJSon)
			throws Exception {
		// Only the description of an existing object is changed. The title, and with it title
		// uniqueness, is never touched here.
		JsonObjectBuilder jsonObjBuilder = Json.createObjectBuilder();
		// jason inout is as follows
		/**{
  			* "data":{
  			* 	"desc":"Save Scope New description",
  			*  	"id": "0000334995000069200d267500002a78"
  			*  	}
			*}
		*/
		String sErrorMessage = "SaveScope.UnexpectedError";
		try {
			JsonObject jsonObjdata = inputJSon.getJsonObject("data");
			String SCLoginSC = ctx.getRole();

			_log.debug("XCAD--action=new..loginSC>>" +SCLoginSC);
			if (SCLoginSC == null) {
				SCLoginSC = sLoginSC;
			}
			_log.debug("XCAD--action=new..loginSC>>" +SCLoginSC);

			// The value is discarded. The call makes a missing or non-string "desc" fail before
			// the transaction starts.
			jsonObjdata.getString("desc");
			String sIdSave = jsonObjdata.getString("id");
			ContextUtil.startTransaction(ctx,  true);
			_log.debug("XCAD sId=" +sIdSave+ "<-desc new->" +jsonObjdata.getString("desc"));
			// The id may be the physical id returned by create or list. An id that does not
			// resolve throws and is reported as a failure.
			DomainObject dobjSaveScope = DomainObject.newInstance(ctx, sIdSave);
			dobjSaveScope.setDescription(ctx,jsonObjdata.getString("desc"));
			ContextUtil.commitTransaction(ctx);

			jsonObjBuilder.add("status", "success");   //  status
			jsonObjBuilder.add("id", sIdSave);   //  ID

		} catch (Exception e) {
			e.printStackTrace();
			if(ContextUtil.isTransactionActive(ctx)){
				ContextUtil.abortTransaction(ctx);
			}
			// The lowercased exception message is searched for these words in order. For example,
			// "user has no modify access" yields NoModifyAccess, while any other message keeps
			// UnexpectedError.
			String[] sWordsToFind = { "no", "modify", "access" };
			if (e.getMessage() != null && containsWordsInSequence(e.getMessage().toLowerCase(), sWordsToFind)){
				// Execute if the condition is true
				sErrorMessage = "SaveScope.NoModifyAccess";
			}
			jsonObjBuilder.add("status", "failure");   //  status
			jsonObjBuilder.add("errorcode", sErrorMessage);  

		}
		return jsonObjBuilder.build();

	}

	/**
	 * Splits the input on whitespace and moves through wordsToFind each time a token equals the
	 * next expected word, ignoring case. Other tokens may sit in between: "no read or modify
	 * access" matches. Tokens must match whole, so "no modify access." fails because "access."
	 * carries the period. wordsToFind must be non-empty, or the first comparison indexes past its
	 * end.
	 */
	private static boolean containsWordsInSequence(String input, String[] wordsToFind) {
		int wordIndex = 0;
		// Split the input string into words
		String[] words = input.split("\\s+");

		// Check for the sequence of words
		for (String word : words) {
			if (word.equalsIgnoreCase(wordsToFind[wordIndex])) {
				wordIndex++;
				if (wordIndex == wordsToFind.length) {
					return true; // Found the sequence
				}
			} 
		}
		return false; // Sequence not found
	}
	

	/**
	 * List Save SCope.
	 *
	 * @param ctx  {@code matrix.db.Context}
	 * @return {@code JsonArray}
	 * @throws Exception if the operation fails
	 */
	public static JsonArray processSaveScopeActionList(Context ctx,  String sLoginSC)
			throws Exception {
		// Unlike create and update, a failure here is not encoded in JSON. The exception is
		// rethrown after the abort.
		JsonArrayBuilder jsonArrayBuilder = Json.createArrayBuilder();

		try {
			
			// the "id" returned for each savescope is its physicalid
			// get tyoe name of the savescope type
			String sTypeName = PropertyUtil.getSchemaProperty(ctx,"type_ENOXCADSaveScope");

			StringList slsselectable = new StringList();
			slsselectable.add("physicalid");
			slsselectable.add("type");
			slsselectable.add("name");
			slsselectable.add("revision");
			slsselectable.add("current");
			slsselectable.add("owner");

			slsselectable.add(DomainConstants.SELECT_ATTRIBUTE_TITLE);
			slsselectable.add("description");
			slsselectable.add("organization");
			slsselectable.add("project");

			// As in the other methods, the role or its fallback only feeds the debug log.
			String SCLoginSC = ctx.getRole();
			_log.debug("XCAD--action=new..loginSC>>" +SCLoginSC);
			if (SCLoginSC == null) {
				SCLoginSC = sLoginSC;
			}
			_log.debug("XCAD--action=new..loginSC>>" +SCLoginSC);

			// No update of object performed, the transaction is read-only

			ContextUtil.startTransaction(ctx, false);
			// selecting all savescope in the DB is returned as a ML
			MapList mlSaveScopes  = DomainObject.findObjects(ctx,                  //  Context
								sTypeName,						//  objPattern
		                        "*",                              //  namePattern
		                        "*",                               //  revPattern
		                        "*",                               //  owner
		                        "*",                //  vault
		                        null,                              //  where (null for unused)
		                        false,                             //  expandType
		                        slsselectable 

							);

			_log.debug("XCAD<-mlSaveScopes->" +mlSaveScopes);
			// The commit comes before the loop, which reads only the in-memory MapList and makes
			// no further database calls.
			ContextUtil.commitTransaction(ctx);

			// parse the ML 
			for (int i = 0; i < mlSaveScopes.size(); i++) {

				// Each entry becomes one JSON object. An empty MapList yields an empty array.
				Map mObjSS = (Map)mlSaveScopes.get(i);

				JsonObjectBuilder jsonObjectBuilder = Json.createObjectBuilder();
				// The physicalid is exposed as "id", which is what getSaveScopeObjectDetails and
				// processSaveScopeActionUpdate accept.
				jsonObjectBuilder.add("id", (String)mObjSS.get("physicalid"));
				jsonObjectBuilder.add("type", (String)mObjSS.get("type"));
				jsonObjectBuilder.add("name", (String)mObjSS.get("name"));
				jsonObjectBuilder.add("rev", (String)mObjSS.get("revision"));
				jsonObjectBuilder.add("org", (String)mObjSS.get("organization"));
				jsonObjectBuilder.add("cs", (String)mObjSS.get("project"));
				jsonObjectBuilder.add("owner", (String)mObjSS.get("owner"));
				jsonObjectBuilder.add("title", (String)mObjSS.get(DomainConstants.SELECT_ATTRIBUTE_TITLE));
				jsonObjectBuilder.add("desc", (String)mObjSS.get("description"));

				String sState = (String)mObjSS.get("current");
				jsonObjectBuilder.add("current", sState);

				String sActiveStatus = "Active";
				// An object in state "Archive" is reported as "Inactive" and every other state as
				// "Active". Here the key is plain "status" because list entries carry no success
				// flag.
				if (sState.equals("Archive")) {
					sActiveStatus = "Inactive";

				}
				jsonObjectBuilder.add("status", sActiveStatus);

				// lits comprises all the JOSN object
				jsonArrayBuilder.add(jsonObjectBuilder.build());
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(ContextUtil.isTransactionActive(ctx)){
				ContextUtil.abortTransaction(ctx);
			}
			throw e;
		}
		return jsonArrayBuilder.build();
	}

	/**
	 * Runs the same query as processSaveScopeActionList without selecting the owner. It leaves out
	 * objects in state "Archive" and gives each remaining one only id, type, name, rev, title and
	 * desc. Failures are rethrown after an abort.
	 */
	public static JsonArray getSaveScopes(Context ctx,  String sLoginSC)
			throws Exception {
		JsonArrayBuilder jsonArrayBuilder = Json.createArrayBuilder();

		try {
			String sTypeName = PropertyUtil.getSchemaProperty(ctx,"type_ENOXCADSaveScope");

			StringList slsselectable = new StringList();
			slsselectable.add("physicalid");
			slsselectable.add("type");
			slsselectable.add("name");
			slsselectable.add("revision");
			slsselectable.add("current");

			slsselectable.add(DomainConstants.SELECT_ATTRIBUTE_TITLE);
			slsselectable.add("description");
			slsselectable.add("organization");
			slsselectable.add("project");

			String SCLoginSC = ctx.getRole();
			_log.debug("XCAD--action=new..loginSC>>" +SCLoginSC);
			if (SCLoginSC == null) {
				SCLoginSC = sLoginSC;
			}
			_log.debug("XCAD--action=new..loginSC>>" +SCLoginSC);

			// No update of object performed, the transaction is read-only

			ContextUtil.startTransaction(ctx, false);
			// selecting all savescope in the DB is returned as a ML
			MapList mlSaveScopes  = DomainObject.findObjects(ctx,                  //  Context
								sTypeName,						//  objPattern
		                        "*",                              //  namePattern
		                        "*",                               //  revPattern
		                        "*",                               //  owner
		                        "*",                //  vault
		                        null,                              //  where (null for unused)
		                        false,                             //  expandType
		                        slsselectable 

							);

			_log.debug("XCAD<-mlSaveScopes->" +mlSaveScopes);
			ContextUtil.commitTransaction(ctx);

		
			// parse the ML, archived savescopes are skipped
			for (int i = 0; i < mlSaveScopes.size(); i++) {

				Map mObjSS = (Map)mlSaveScopes.get(i);
				String sState = (String)mObjSS.get("current");
				// Skipped entries add nothing to the array. For example, three scopes with one
				// archived produce an array of two.
				if (sState.equals("Archive")) {
					// do nothing	
				} else {
					JsonObjectBuilder jsonObjectBuilder = Json.createObjectBuilder();
					jsonObjectBuilder.add("id", (String)mObjSS.get("physicalid"));
					jsonObjectBuilder.add("type", (String)mObjSS.get("type"));
					jsonObjectBuilder.add("name", (String)mObjSS.get("name"));
					jsonObjectBuilder.add("rev", (String)mObjSS.get("revision"));
					jsonObjectBuilder.add("title", (String)mObjSS.get(DomainConstants.SELECT_ATTRIBUTE_TITLE));
					jsonObjectBuilder.add("desc", (String)mObjSS.get("description"));
					// lits comprises all the JOSN object
					jsonArrayBuilder.add(jsonObjectBuilder.build());

				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(ContextUtil.isTransactionActive(ctx)){
				ContextUtil.abortTransaction(ctx);
			}
			throw e;
		}
		return jsonArrayBuilder.build();
	}
	
	/**
	 * Reads one save scope by id and returns the same fields and "status_savescope" flag as a
	 * successful create. Failures are returned as JSON rather than thrown.
	 */
	public static JsonObject getSaveScopeObjectDetails(Context ctx,  String sLoginSC, String sSaveScopeIDInput)
			throws Exception {
		
		JsonObjectBuilder jsonObjBuilder = Json.createObjectBuilder();

		String sErrorMessage = "SaveScope.UnexpectedError";
		try {

			// start transaction
			ContextUtil.startTransaction(ctx, false);
			StringList slsselectable = new StringList();
			slsselectable.add("id");
			slsselectable.add("type");
			slsselectable.add("name");
			slsselectable.add("revision");
			slsselectable.add(DomainConstants.SELECT_ATTRIBUTE_TITLE);
			slsselectable.add("description");


			String SCLoginSC = ctx.getRole();
			_log.debug("XCAD--action=new..loginSC>>" +SCLoginSC);
			if (SCLoginSC == null) {
				SCLoginSC = sLoginSC;
			}
			_log.debug("XCAD--action=new..loginSC>>" +SCLoginSC);

			
			// instance on the object	
			DomainObject dobjSaveScope;
			// An id that does not resolve throws here and ends as a failure result with the
			// default error code.
			dobjSaveScope = DomainObject.newInstance(ctx, sSaveScopeIDInput);
			StringList strList = new StringList();
			strList.add("physicalid");
			strList.add("type");
			strList.add("name");
			strList.add("revision");
			strList.add("current");
			strList.add("owner");
			strList.add(DomainConstants.SELECT_ATTRIBUTE_TITLE);
			strList.add("description");
			strList.add("organization");
			strList.add("project");
			// Selects the same fields as create's read-back, so both methods return the same
			// shape.
			Map mObjSS = dobjSaveScope.getInfo(ctx,  strList);
			
			// Committed before the JSON is built; the builder calls below only use the fetched
			// map.
			ContextUtil.commitTransaction(ctx);

			jsonObjBuilder.add("status", "success");   //  status
			// Echoes the caller's id rather than the selected physicalid, so callers get back the
			// same id form they passed in.
			jsonObjBuilder.add("id", sSaveScopeIDInput);   //  ID 
			jsonObjBuilder.add("type", (String)mObjSS.get("type"));       // type 
			jsonObjBuilder.add("name", (String)mObjSS.get("name"));
			jsonObjBuilder.add("rev", (String)mObjSS.get("revision"));
			jsonObjBuilder.add("org", (String)mObjSS.get("organization"));
			jsonObjBuilder.add("cs", (String)mObjSS.get("project"));
			jsonObjBuilder.add("owner", (String)mObjSS.get("owner"));
			jsonObjBuilder.add("title", (String)mObjSS.get(DomainConstants.SELECT_ATTRIBUTE_TITLE));
			jsonObjBuilder.add("desc", (String)mObjSS.get("description"));

			String sStateSS = (String)mObjSS.get("current");
			jsonObjBuilder.add("current", sStateSS);

			String sActiveStatus = "Active";
			// "Archive" gives "Inactive", and every other state gives "Active", the same rule as
			// in create.
			if (sStateSS.equals("Archive")) {
				sActiveStatus = "Inactive";

			}
			jsonObjBuilder.add("status_savescope", sActiveStatus);

		} catch (Exception e) {
			e.printStackTrace();
			if(ContextUtil.isTransactionActive(ctx)){
				ContextUtil.abortTransaction(ctx);
			}
			
			// No path in this method reassigns the error code, so every failure here reports
			// SaveScope.UnexpectedError.
			jsonObjBuilder.add("status", "failure");   //  status
			jsonObjBuilder.add("errorcode", sErrorMessage);  

		}
		return jsonObjBuilder.build();
	}




}
