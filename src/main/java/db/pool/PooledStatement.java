/*
 * Records the bind values for a SQL string so they can be replayed onto another SqlBinder later,
 * and reuses these holders through a static pool keyed by capacity. obtain hands out the smallest
 * pooled statement that fits the requested bind count, or creates one. The caller binds values by
 * 1-based index, bind copies them onto the target, and release puts the object back into the pool.
 */
package db.pool;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import db.sql.SqlBinder;
import db.sql.SqlQuery;

public class PooledStatement implements SqlQuery,SqlBinder {
	
	
	/**
	 * Keyed by capacity, so at most one idle statement per capacity is kept, and releasing a
	 * second one of the same size replaces the first. Accesses synchronize on this map.
	 */
	static final TreeMap<Integer, PooledStatement> pool = new TreeMap<Integer, PooledStatement>();
	
	
	private volatile String query;
	int i;
	final int capacity;
	private final int[] type;
	final long[] l;
	final double[] d;
	final String[] s;
	final byte[][] b;
	
	/**
	 * Arrays get size+1 slots because bind indexes start at 1, leaving slot 0 unused.
	 */
	private PooledStatement(int size) {
		this.capacity = size;
		final int length = size +1;
		this.type = new int[length];
		this.l = new long[length];
		this.d = new double[length];
		this.s = new String[length];
		this.b = new byte[length][]; 
	}
	
	private static void trimPool() {
		final TreeMap<Integer, PooledStatement> tm = pool;
		final int size = tm.size();
		// Example: with 16 pooled entries, the 6 highest capacities are removed, leaving 10.
		if (size>15) {
			int i = size -10;
			// drop the largest statements until ten are left
			final Iterator<Integer> iterator = tm.descendingKeySet().iterator();
			while (i-->0) {
				iterator.next();
				iterator.remove();
			}
		}
	}
	
	public static PooledStatement obtain(String query, int numBinds) {
		final TreeMap<Integer, PooledStatement> tm = pool;
		synchronized (tm) {
 			// Example: with pooled capacities 3 and 8, a request for 5 takes the 8 and removes it
 			// from the pool. A request for 9 falls through and creates a new statement.
 			final Map.Entry<Integer, PooledStatement> higher = tm.ceilingEntry(numBinds);
 			if (null != higher) {
 				tm.remove(higher.getKey());
 				final PooledStatement preparedStatement = higher.getValue();
 				preparedStatement.init(query, numBinds);
 				return preparedStatement;
 			}
		}
		final PooledStatement pooledStatement = new PooledStatement(numBinds);
		pooledStatement.init(query, numBinds);
		return pooledStatement;
	}
	
	public void release() {
		final TreeMap<Integer,PooledStatement> tm = pool;
		synchronized (tm) {
			tm.put(capacity, this);
			trimPool();
		}
	}
	
	@Override
	public void bindNull(int idx) {
		this.type[idx] = 1;
	}
	
	@Override
	public void bindLong(int idx, long val) {
		this.type[idx] = 2;
		this.l[idx]=val;
	}
	
	@Override
	public void bindDouble(int idx, double val) {
		this.type[idx] = 3;
		this.d[idx]=val;
	}
  
	@Override
	public void bindString(int idx, String val) {
		this.type[idx] = 4;
		this.s[idx]=val;
	}
	
	@Override
	public void bindBlob(int idx, byte[] val) {
		this.type[idx] = 5;
		this.b[idx]=val;
	}

	@Override
	public String sql() {
		return this.query;
	}

	void init(String query,int i) {
		this.query=query;
		this.i=i;
		// Clearing the type codes makes bind skip every index not bound since this reuse, since
		// code 0 means unset.
		Arrays.fill(this.type, 0);
	}

	@Override
	public void close() {
		
	}
	
	@Override
	public void bind(SqlBinder r) {
		// Type codes: 1 null, 2 long, 3 double, 4 string, 5 blob. Slots beyond the current bind
		// count are never read, even when capacity is larger.
		for (int idx = 1; idx <= this.i; idx++) {
			switch (this.type[idx]) {
				case 0: {
					break;
				}
				case 1: {
					r.bindNull(idx);
					break;
				}
				case 2: {
					r.bindLong(idx, this.l[idx]);
					break;
				}
				case 3: {
					r.bindDouble(idx, this.d[idx]);
					break;
				}
				case 4: {
					r.bindString(idx, this.s[idx]);
					break;
				}
				case 5: {
					r.bindBlob(idx, this.b[idx]);
					break;
				}
			}
		}
	}
}
