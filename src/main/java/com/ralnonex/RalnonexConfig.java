package com.ralnonex;

/**
 * Build-wide switches.
 */
public class RalnonexConfig {

	/**
	 * Demo mode: alerts and feedback stay until tapped and the signal always reads red. Off unless
	 * switched on in Settings (RalnonexApplication.setIsDemoVersion).
	 */
	public static boolean DEMO_VERSION = false;

	/**
	 * Lets the main screen's pager be swiped as well as switched by its tabs.
	 */
	public static boolean VIEW_PAGER_ENABLED = true;
}
