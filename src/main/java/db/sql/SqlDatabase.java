/*
 * Abstracts an SQLite-style database: compiling statements, transaction control, executing SQL
 * with or without arguments, and cursor queries, optionally cancellable.
 */
package db.sql;

import android.database.Cursor;
import android.os.CancellationSignal;
import android.util.Pair;

import java.io.Closeable;
import java.util.List;

public interface SqlDatabase extends Closeable {
	public SqlStatement compileStatement(String sql);
	public boolean inTransaction();
	public void beginTransaction();
	public void endTransaction();
	public void setTransactionSuccessful();
	public void execSqlWithArgs(String sql, Object[] args);
	public void execSql(String sql);
	public Cursor rawQuery(String sql);
	public Cursor query(SqlQuery query);
	/**
	 * The signal lets a caller abort a query that is still running.
	 */
	public Cursor queryWithSignal(SqlQuery query, CancellationSignal signal);
	public String getPath();
	public boolean isOpen();
	public List<Pair<String, String>> getAttachedDbs();

}
