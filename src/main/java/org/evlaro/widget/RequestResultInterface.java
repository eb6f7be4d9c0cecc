/*
 * Declares two shared int constants that implementing classes inherit unqualified.
 */
package org.evlaro.widget;

public interface RequestResultInterface {
	public static final int REQUESTCODE = 100000;
	/**
	 * Distinct from REQUESTCODE, so the two codes never compare equal.
	 */
	public static final int RESOUTRESOULT = 1000001;
}
