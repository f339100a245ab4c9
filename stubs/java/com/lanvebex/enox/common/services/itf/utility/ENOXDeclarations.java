// Stand-in for the platform: the names of the ENOX models, context options and properties.
// The properties are kept as attributes of those names in the object store.
package com.lanvebex.enox.common.services.itf.utility;

public class ENOXDeclarations {

	public static final String sENOPSUModelName = "ENOPSU";
	public static final String sIsXCADContext = "IsXCADContext";
	public static final String sIsImportContext = "IsImportContext";
	public static final String sCADOrigin = "CADOrigin";
	public static final String sSymbolicType = "SymbolicType";
	public static final String sIndividualStamp = "IndividualStamp";
	public static final String sHashcode = "Hashcode";
	public static final String sAttributesRequestWithIntentedListParameter = "AttributesRequestWithIntentedList";
}
