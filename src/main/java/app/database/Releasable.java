/*
 * Declares finalize, which the table classes here implement to close their database.
 */
package app.database;

public abstract interface Releasable
{
  public abstract void finalize();
}
