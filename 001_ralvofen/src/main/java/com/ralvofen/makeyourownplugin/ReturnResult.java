/*
 * Holds an action's success flag and a cause key; causes lists the two keys RuntimeUtils returns.
 */
package com.ralvofen.makeyourownplugin;

public class ReturnResult {
	public static final String[] causes = 
		{
			"makeyourownplugin.PlayerNotFound",
			"makeyourownplugin.success"
		};
	protected String cause;
	protected boolean successful;
	public ReturnResult(boolean successful, String cause) {
		this.cause = cause;
		this.successful = successful;
	}
}
