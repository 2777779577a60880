/*
 * Four relation kinds, with None as an explicit no-relation value.
 */
package sync.kony.com.syncv2library.constants;

public enum RelationType {
	None, OneToMany, ManyToOne, OneToOne
}
