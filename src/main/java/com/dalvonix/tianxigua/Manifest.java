/*
 * Declares the app's own permission name string for receiving Mi push messages.
 */
package com.dalvonix.tianxigua;

public final class Manifest
{
	public static final class permission
	{
		public static final String MIPUSH_RECEIVE = "com.dalvonix.tianxigua.permission.MIPUSH_RECEIVE";
	}
}
