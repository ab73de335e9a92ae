/*
 * Holds a tag, payload and plugin; the tag starts empty, not null.
 */
package com.bravivex.lib;

public class ActifReferenceObject {
	public String tag;
	public Object obj;
	public ActifPluggin actifPluggin;

	public ActifReferenceObject() {
		tag = "";
	}
}
