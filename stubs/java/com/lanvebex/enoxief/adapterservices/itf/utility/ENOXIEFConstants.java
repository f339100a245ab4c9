// Stand-in for the platform: keys of the adapter services' parameters and answers.
package com.lanvebex.enoxief.adapterservices.itf.utility;

public class ENOXIEFConstants {

	public static final String sPaths = "Paths";
	public static final String sInternalAttributes = "InternalAttributes";
	public static final String sIntentedInternalAttributes = "IntentedInternalAttributes";
	public static final String sInternalIdentifier = "InternalIdentifier";
	public static final String sConsolidatedStamp = "ConsolidatedStamp";
	public static final String sConsolidatedStampInfo = "ConsolidatedStampInfo";
	public static final String sConsolidatedStampMode = "ConsolidatedStampMode";
	public static final String sConsolidatedStampAll = "All";
}
