/*
 * Sets positional statement parameters by value type; closeable to release them.
 */
package db.sql;

import java.io.Closeable;

public interface SqlBinder extends Closeable {

	public void bindNull(int index);
	public void bindDouble(int index, double value);
	public void bindLong(int index, long value);
	public void bindBlob(int index, byte[] value);
	public void bindString(int index, String value);

}
