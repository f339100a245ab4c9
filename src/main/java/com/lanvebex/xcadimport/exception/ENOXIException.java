/*
 * Defines a checked exception that pairs a message with a string error code and turns that code
 * into an HTTP status. The constants below are the code values callers pass in. getHttpCode
 * compares the stored code first with the context-initialization code and then with a static list
 * of user-error codes, which is built once when the class loads.
 */
package com.lanvebex.xcadimport.exception;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * A generic exception carrying an error code.
 */
public class ENOXIException extends Exception {
	private static final long serialVersionUID = 1L;

	public String getErrorCode() {
		return _errorCode;
	}

	/**
	 * Maps the error code to an HTTP status: 401 for a context failure,
	 * 400 for user errors, 500 otherwise.
	 */
	public int getHttpCode() {
		// Starts at 500, so any code that matches neither check below, such as the import job
		// timeout code, falls through to a server error.
		int lHttpCode = 500;

		// The context code is not in the user-error list, so checking it first does not change any
		// result. For example, XIError.InvalidInputJson skips this branch, is found in the list
		// and yields 400.
		if (_errorCode.equals(failedToInitializeContext_ErrorCode)) {
			lHttpCode = 401;
		} else if (lUserErrors.contains(_errorCode)) {
			lHttpCode = 400;
		}

		return lHttpCode;
	}

	/**
	 * Set once in the constructor and never reassigned; getHttpCode compares it with equals
	 * against the constants below.
	 */
	private final String _errorCode;

	/**
	 * Create a new ENOXIException.
	 * @param inErrorCode The error code.
	 * @param inErrorMessage The error message.
	 */
	public ENOXIException(String inErrorCode, String inErrorMessage) {
		super(inErrorMessage);
		this._errorCode = inErrorCode;
	}

	/**
	 * Codes added in initUserErrorList map to 400, this one maps to 401, and every other code here
	 * maps to 500.
	 */
	public static final String failedToInitializeContext_ErrorCode = "XIError.FailedToInitializeContext";
	public static final String cannotReadJsonInputStream_ErrorCode = "XIError.CannotReadJsonInputStream";
	public static final String unexpectedCheckinTicketOutputJson_ErrorCode = "XIError.UnexpectedCheckinTicketOutputJson";
	public static final String checkinTicketAdapterApiError_ErrorCode = "XIError.CheckinTicketAdapterApiError";

	public static final String invalidInputJson_ErrorCode = "XIError.InvalidInputJson";
	public static final String jobIdMissing_ErrorCode = "XIError.JobIdAttrMissing";
	public static final String emptyJobIdAttrValue_ErrorCode = "XIError.EmptyJobIdAttrValue";
	public static final String metadataMissing_ErrorCode = "XIError.MetadataAttrMissing";
	public static final String emptyMetadataAttrValue_ErrorCode = "XIError.EmptyMetadataAttrValue";
	public static final String importDataAdapterApiError_ErrorCode = "XIError.ImportDataAdapterApiError";
	public static final String emptyFileUploadTicket_ErrorCode = "XIError.EmptyOrNullFileUploadTicket";
	public static final String notSupportedOnPremiseEnv_ErrorCode = "XIError.NotSupportedOnPremiseEnv";
	public static final String unexpectedError_ErrorCode = "XIError.UnexpectedError";
	public static final String importJobTimeOutError_ErrorCode = "XIError.ImportJobTimeOutError";
	public static final String fileReceiptValidityExpiredError_ErrorCode = "XIError.FileReceiptValidityExpired";

	public static final String invalidOutputFormatFileNameError_ErrorCode = "XIError.InvalidOutputFormatFileName";

	public static final String importThreadTimeOutError_ErrorCode = "XIError.ImportThreadTimeOutError";

	public static final String linkToBookMark_ErrorCode = "XIError.LinkToBookMarkError";
	public static final String fileStampDoNotMatch_ErrorCode = "XIError.FilestampMismatch";

	/**
	 * Built once at class load and shared by every instance; afterwards it is only read, through
	 * contains.
	 */
	private static final List<String> lUserErrors = initUserErrorList();

	private static List<String> initUserErrorList() {
		List<String> lUserErrors = new ArrayList<>();

		lUserErrors.add(cannotReadJsonInputStream_ErrorCode);
		lUserErrors.add(invalidInputJson_ErrorCode);
		lUserErrors.add(jobIdMissing_ErrorCode);
		lUserErrors.add(emptyJobIdAttrValue_ErrorCode);
		lUserErrors.add(metadataMissing_ErrorCode);
		lUserErrors.add(emptyMetadataAttrValue_ErrorCode);
		lUserErrors.add(notSupportedOnPremiseEnv_ErrorCode);

		return lUserErrors;
	}

}
