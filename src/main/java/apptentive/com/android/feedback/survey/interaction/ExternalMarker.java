/*
 * Declares an empty public class; using two same-named classes together needs qualified names.
 */
package apptentive.com.android.feedback.survey.interaction;

public class ExternalMarker {
}
