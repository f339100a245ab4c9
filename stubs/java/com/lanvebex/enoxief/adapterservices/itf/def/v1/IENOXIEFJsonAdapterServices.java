// Stand-in for the platform: the JSON adapter that imports CAD metadata and hands out file tickets.
package com.lanvebex.enoxief.adapterservices.itf.def.v1;

import com.lanvebex.enox.common.services.itf.def.IENOXContext;

import jakarta.json.JsonObject;

public interface IENOXIEFJsonAdapterServices {

	JsonObject importObjectsAndRelationshipsFromJson(IENOXContext context, JsonObject metadata);

	JsonObject getCheckinTicketsFromJson(IENOXContext context, JsonObject input);
}
