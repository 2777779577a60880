/*
 * Declares a class whose static initializer attempts a class lookup and ignores any exception.
 */
package com.solvavo.api.contacts;

public class ContactsManager
{
	static
	{
		try { Class.forName(""); } catch (Exception e) {}
   	}
}
