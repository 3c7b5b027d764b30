/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.elvetia.lib.worker;

class Stub {
}
