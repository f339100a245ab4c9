// Stand-in for the platform: the id of an existing component.
package com.lanvebex.enox.common.services.itf.def;

public interface IENOXComponentId extends IENOXObjectId {
}
