package com.wellato.logger.UserHelperClasses;

/**
 * Configuration of one persistor; the type is its activation bit (1 file, 2 console, 4 network).
 */
public interface IPersistor {
	int getType();
}
