// Stand-in for the Facebook SDK 3.x Session (not served): only the callback type that
// UiLifecycleHelper's constructor names. The app passes null and no session is ever opened.
package com.facebook;

public class Session {

	public interface StatusCallback {
	}
}
