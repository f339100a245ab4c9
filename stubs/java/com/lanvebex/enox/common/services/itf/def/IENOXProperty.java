// Stand-in for the platform: one named property value of an object.
package com.lanvebex.enox.common.services.itf.def;

public interface IENOXProperty {

	String getPropertyName();

	String getPropertyValue();
}
