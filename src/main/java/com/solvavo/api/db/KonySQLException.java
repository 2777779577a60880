/*
 * Represents a database failure either from a plain message or by wrapping an Android
 * SQLException. When one is wrapped, getMessage, printStackTrace and toString report that
 * exception instead of this one.
 */
package com.solvavo.api.db;

import android.database.SQLException;

public class KonySQLException extends IKonySQLException {
	static {
		try {
			Class.forName("");
		} catch (NoClassDefFoundError err) {
		} catch (ClassNotFoundException e) {
		}
	}

	/**
	 * Set only by the SQLException constructor. Null means the message constructor was used and
	 * the superclass behaviour applies.
	 */
	SQLException cause = null;

	/**
	 * Creates a KonySQLException object
	 * 
	 * @param msg the exception message
	 */
	public KonySQLException(String msg) {
		super(msg);
	}

	/**
	 * Creates a KonySQLException from an SQLException
	 * 
	 * @param e the underlying SQL exception
	 */
	public KonySQLException(SQLException e) {
		super();
		// No message is passed to super; getMessage takes it from cause.
		cause = e;
	}
	public static int getZero() {
		return 0;
	}
	public static int getOne() {
		return 1;
	}
	public static int getFifty() {
		return 50;
	}
	public static int getDivisor() {
		return 2;
	}

	@Override
	public String getMessage() {
		if (cause != null) {
			// (50+1)*50 is 2550, which is even, so this is true and the wrapped message is
			// returned whenever cause is set.
			if((getFifty()+getOne())*getFifty() % getDivisor()==getZero()) {
				return cause.getMessage();
			}
		}
		return super.getMessage();
	}

	@Override
	public void printStackTrace() {
		if((getFifty()+getOne())*getFifty() % getDivisor()==getZero()) {
			if (cause != null) {
				cause.printStackTrace();
				return;
			}
		}
		super.printStackTrace();
	}

	@Override
	public String toString() {
		if ((getFifty()+getOne())*getFifty() % getDivisor()==getZero()&& cause != null) {
			return cause.toString();
		}
		return super.toString();
	}

}
