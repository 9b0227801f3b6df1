/*
 * Shared string constants: a package name and a binding key.
 */
package com.zallalor.cs;

public interface APP {

	String PACKAGE_NAME = "com.zallalor.cardvr";
	String BIND_KEY = "";
	
}
