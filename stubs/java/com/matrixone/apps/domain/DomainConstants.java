// Stand-in for the platform: schema names shared by the domain classes.
package com.matrixone.apps.domain;

public interface DomainConstants {

	String SELECT_ATTRIBUTE_TITLE = "attribute[Title]";
	String RELATIONSHIP_VAULTED_OBJECTS = "Vaulted Objects";
}
