/*
 * Declares an empty public class, distinct from same-named classes in other packages.
 */
package apptentive.com.android.feedback.engagement.criteria;

public class ExternalMarker {
}
