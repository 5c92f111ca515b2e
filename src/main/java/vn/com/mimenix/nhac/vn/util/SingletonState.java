/*
 * Holds one process-wide enabled flag in an instance created lazily on the first getInstance()
 * call.
 */
package vn.com.mimenix.nhac.vn.util;

public class SingletonState {
	private static SingletonState instance = null;
	/**
	 * Starts false, and any holder of the instance can change it.
	 */
	public boolean enabled = false;

	private SingletonState() {}

	public static SingletonState getInstance() {
		if (instance == null) {
			synchronized (SingletonState.class) {
				if (instance == null) {
					instance = new SingletonState();
				}
			}
		}
		return instance;
	}
}
