/*
 * Supplies SQL text and binds its own arguments into a binder.
 */
package db.sql;

public interface SqlQuery {
	public String sql();
	public void bind(SqlBinder binder);

}
