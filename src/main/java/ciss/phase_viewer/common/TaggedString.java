/*
 * Pairs a tag with a value; the tag stays as constructed, while setValue can replace the value
 * later.
 */
package ciss.phase_viewer.common;

/**
 * A value with a tag naming it.
 */
public class TaggedString {
    private String tag;
    private String value;

    public TaggedString(String tag, String value) {
	this.tag = tag;
	this.value = value;
    }

    public String getTag() {
	return tag;
    }

    public String getValue() {
	return value;
    }

    public void setValue(String value) {
	this.value = value;
    }
}
