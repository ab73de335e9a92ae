/*
 * Declares an empty class with no fields or methods.
 */
package com.ixremex.lib;

public class SpeakerProfileActivity {

}
