package net.norterel.restotablet.mvc.control;

/**
 * Contract shared by the DAOs. finalize() releases the database and helper, and recreate()
 * rebuilds the DAO's table through its helper.
 */
public interface InterfaceDAO {

	// finalize DAO
	public void finalize();
	
	// recreate table
	public void recreate();
	
}
