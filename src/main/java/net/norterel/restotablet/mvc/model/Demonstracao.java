/*
 * Declares an empty class; it carries no data or behaviour.
 */
package net.norterel.restotablet.mvc.model;

public class Demonstracao {

}
