package gov.va.rams.service.elements;

/**
 * How far the questions of one form have been answered.
 */
public enum FormStatus {
	NOT_APPLICABLE,
	EMPTY,
	INCOMPLETE,
	COMPLETE
}
