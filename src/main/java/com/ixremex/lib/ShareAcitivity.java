/*
 * Declares an empty public class with no fields or methods.
 */
package com.ixremex.lib;

public class ShareAcitivity {
}
