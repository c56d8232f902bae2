/*
 * Contract for objects that are listed by id with a display text.
 */
package net.norterel.restotablet.mvc.model;

public interface InterfaceObj {
	
    public String describe();

    public Integer getId();
    
}
