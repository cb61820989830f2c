/*
 * A compiled, bindable statement returning one long or an affected-row count.
 */
package db.sql;

public interface SqlStatement extends SqlBinder {

	public long simpleQueryForLong();
	public int executeUpdateDelete();

}
