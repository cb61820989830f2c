/*
 * Pairs an SQL string with optional positional arguments and binds them through a SqlBinder,
 * choosing the bind call by each argument's Java type.
 */
package db.sql;

public final class SimpleQuery implements SqlQuery {
	private final String sql;
	private final Object[] bindArgs;

	public SimpleQuery(String sql) {
		// With no arguments, bind() binds nothing.
		this(sql, null);
	}

	public SimpleQuery(String sql, Object[] bindArgs) {
		this.sql = sql;
		this.bindArgs = bindArgs;
	}

	/**
	 * Floats and doubles go to bindDouble, every integral box to bindLong, and Boolean to 1 or 0.
	 */
	private static void bindArgument(SqlBinder binder, int index, Object arg) {
		if (arg == null) {
			binder.bindNull(index);
		} else if (arg instanceof byte[]) {
			binder.bindBlob(index, (byte[]) arg);
		} else if (arg instanceof Float) {
			binder.bindDouble(index, (Float) arg);
		} else if (arg instanceof Double) {
			binder.bindDouble(index, (Double) arg);
		} else if (arg instanceof Long) {
			binder.bindLong(index, (Long) arg);
		} else if (arg instanceof Integer) {
			binder.bindLong(index, (Integer) arg);
		} else if (arg instanceof Short) {
			binder.bindLong(index, (Short) arg);
		} else if (arg instanceof Byte) {
			binder.bindLong(index, (Byte) arg);
		} else if (arg instanceof String) {
			binder.bindString(index, (String) arg);
		} else if (arg instanceof Boolean) {
			binder.bindLong(index, (Boolean) arg ? 1 : 0);
		} else {
			// Any other type, such as Character, throws after the earlier arguments were already
			// bound.
			throw new IllegalArgumentException("Cannot bind " + arg + " at index " + index
				+ " Supported types: null, byte[], float, double, long, int, short, byte,"
				+ " string");
		}
	}

	// Binds each argument at its 1-based index.
	public static void bindAll(SqlBinder binder, Object[] args) {
		if (args == null) {
			return;
		}
		int count = args.length;
		// E.g. {null, 5, "x"} becomes bindNull(1), bindLong(2, 5), bindString(3, "x").
		for (int i = 0; i < count; i++) {
			Object arg = args[i];
			bindArgument(binder, i + 1, arg);
		}
	}

	@Override
	public String sql() {
		return sql;
	}

	@Override
	public void bind(SqlBinder binder) {
		bindAll(binder, bindArgs);
	}

}
