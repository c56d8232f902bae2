/*
 * Wraps a string as a Checkable item whose title is the string and whose checked state is kept in
 * the selected field. fromStrings builds one unchecked item for each input string, in input order.
 */
package net.norterel.restotablet.mvc.model;

import order.adapters.Checkable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Selectable string java bean.
 */
public class SimpleStringSelection implements Serializable, Checkable {

	private static final long serialVersionUID = -467921121386768318L;
	
	private boolean selected;
	private String description;

	/**
	 * Create simple string selection list.
	 */
	public static List<SimpleStringSelection> fromStrings(List<String> strings) {
		// An empty input gives an empty list, and a duplicate string gets its own separate item.
		List<SimpleStringSelection> result = new ArrayList<SimpleStringSelection>();
		for (String string : strings) {
			result.add(create(string));
		}
		return result;
	}

	private static SimpleStringSelection create(String string) {
		SimpleStringSelection result = new SimpleStringSelection();
		// Each item starts unchecked, so a fresh list has no selection.
		result.setChecked(false);
		result.setDescription(string);
		return result;
	}

	/**
	 * Construct a new simple string selection.
	 */
	public SimpleStringSelection() {
	}

	/**
	 * The title is the description, so a null input string gives a null title.
	 */
	@Override
	public String getTitle() {
		return description;
	}

	/**
	 * Set an attribute isChecked.
	 * 
	 * @param checked
	 *            the checked to set
	 */
	@Override
	public void setChecked(boolean checked) {
		selected = checked;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public boolean isChecked() {
		return selected;
	}

}
