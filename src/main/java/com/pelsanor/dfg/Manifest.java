/*
 * String constants naming two custom permissions in this package's namespace, for use when
 * declaring, requesting or checking them.
 */
package com.pelsanor.dfg;

/**
 * Manifest class
 */
public final class Manifest {
  public static final class permission {
	public static final String PUSH_NOTIFICATION_TOKEN_UPDATE="com.pelsanor.dfg.permission.PUSH_NOTIFICATION_TOKEN_UPDATE";
	public static final String XGPUSH_RECEIVE="com.pelsanor.dfg.permission.XGPUSH_RECEIVE";
  }
}
