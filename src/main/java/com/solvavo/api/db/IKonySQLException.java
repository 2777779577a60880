package com.solvavo.api.db;

/**
 * The SQL error the database layer throws (unchecked); the web SQL library reports it to the
 * script's error callback.
 */
public class IKonySQLException extends RuntimeException {

	public IKonySQLException() {
		super();
	}

	public IKonySQLException(String msg) {
		super(msg);
	}
}
