/*
 * Holds a string key and value, both visible only inside this package.
 */
package app.support;

public class KeyValue {
	String key;
	String value;
	
	public KeyValue(String key,String value) {
		this.key = key;
		this.value = value;
	}
	
}
