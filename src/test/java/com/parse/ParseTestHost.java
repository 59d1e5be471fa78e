/*
 * Sits in Parse's own package to reach state the SDK keeps internal: reset() lets each test's app
 * initialise Parse afresh, and setServer() redirects every later REST command.
 */
package com.parse;

import java.net.URL;

/**
 * The tests' reach into Parse's package-private state.
 */
public class ParseTestHost {
	/**
	 * Parse keeps its state in statics for the whole JVM: drops it so that the next app can
	 * initialise Parse again, and makes the retries of failed requests quick.
	 */
	public static void reset() {
		if (Parse.isInitialized()) {
			Parse.destroy();
		}
		ParseRequest.setDefaultInitialRetryDelay(10);
	}

	/** Points every later request at another server, such as a closed port. */
	public static void setServer(String url) throws Exception {
		ParseRESTCommand.server = new URL(url);
	}
}
