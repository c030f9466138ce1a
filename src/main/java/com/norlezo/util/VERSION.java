/*
 * Holds version numbers and a marker string as compile-time constants.
 */
package com.norlezo.util;

public class VERSION {
	public static final int MAJOR = 2; 
	public static final int MID   = 0; 
	public static final int SUB   = 1; 
	public static final int REV   = 2424;  
	public static final String M  = "(m)";
}
