/*
 * Declares an empty public class holding no state or behavior.
 */
package apptentive.com.android.feedback.backend;

public class ExternalMarker {
}
