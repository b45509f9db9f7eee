/*
 * Holds the custom maps-receive permission name as a constant string.
 */
package com.zaldato.anthony;

public final class Manifest {
    public static final class permission {
    	
    	    public static final String MAPS_RECEIVE = "com.zaldato.anthony.permission.MAPS_RECEIVE";
	}
}
