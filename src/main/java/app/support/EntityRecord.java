/*
 * Holds an entity's id, name, code, an arbitrary data object and a KeyValue details pair. When the
 * caller passes -1, create assigns the next id from a shared sequence.
 */
package app.support;

import java.util.ArrayList;

public class EntityRecord {
	
	/**
	 * The counter is shared by all callers of create. It starts at 100000 and advances by one per
	 * generated id, so the first create(-1, ...) gets 100000 and the next gets 100001. Explicit
	 * ids do not move it.
	 */
	private static int nextId = 100000;
	
	public String name;
	public String code;
	public int    id;
	public  Object data;
	@SuppressWarnings("unused") private ArrayList<KeyValue> children;
	@SuppressWarnings("unused") private ArrayList<Object> entries;
	
	public KeyValue details;
	
	public EntityRecord(int id, String name, String code) {
		this.id        = id;
		this.name      = name;
		this.code      = code; 
		this.data      = null;		
		// details starts as an empty key and empty value rather than null, so readers can use it
		// without a null check.
		this.details   = new KeyValue("", "");
		this.entries   = new ArrayList<Object>();
		this.children  = new ArrayList<KeyValue>();
	}
	
	public static EntityRecord create(int id, String name, String code) {
		if (id == -1) {			
			id = EntityRecord.nextId;
			EntityRecord.nextId++;
		}
		return new EntityRecord(id, name, code);
	}
	
	
	
	public int getId() {
		return this.id;
	}
	
	public String getName() {
		return this.name;
	}
	
	public String getCode() {
		return this.code;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	public void setData(Object data) {
		this.data = data;
	}

}
