/*
 * Two logging modes; Utils takes NORMAL as its default.
 */
package com.elvetia.lib.util;

public enum LogMode {
	NORMAL,
	TEST
}
