/*
 * Checked exception carrying a silent flag that starts false and is visible only within the
 * package.
 */
package com.privenex.taflib.helpers;

public class MsgException extends Exception {

	boolean silent = false;

}
