/*
 * Five lowercase request verbs; partialupdate is distinct from full update.
 */
package sync.kony.com.syncv2library.constants;

public enum RequestVerb {
	get, create, update, partialupdate, delete;
}
