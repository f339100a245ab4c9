// Stand-in for the platform: the id of an object known to the ENOX services.
package com.lanvebex.enox.common.services.itf.def;

public interface IENOXObjectId {

	String getPublicId();
}
