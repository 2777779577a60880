/*
 * Builds a multipart request body from a Map holding a "boundaryCondition" string and a "parts"
 * List. formatContent validates that shape, then writes a boundary line before each part and a
 * closing boundary after the last. buildPart turns one part, a List of single-entry maps, into
 * header lines plus an optional body. getBodyData chooses how that body is encoded, reusing the
 * JSON or form formatter from the factory for those content types. An IOException from the byte
 * streams is wrapped as a NetworkException with code 2041.
 */
package com.wellato.sdkcommons.Network.ContentFormattingFactory;

import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;
import com.wellato.sdkcommons.Network.KNYNetworkHelper;
import com.wellato.sdkcommons.Network.KNYRequestContentType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class KNYMultipartContentFormatter extends KNYBaseContentFormatter {

	
	private KNYMultipartContentFormatter()
	{
	}
	public static KNYMultipartContentFormatter getInstance()
	{
		return KNYMultipartContentFormatterSingleton.INSTANCE;
	}

	/**
	 * Fetched once when the class is initialized and shared by every validation and error path
	 * below.
	 */
	private static KNYLoggerUtility loggerUtility = KNYLoggerUtility.getSharedInstance();
	
	@Override
	public byte[] formatContent(Object params) throws NetworkException
	{
		ByteArrayOutputStream formattedContent = new ByteArrayOutputStream();
		
		try 
		{
			validateInput(params);
			Map<String,Object> contentData = (Map<String,Object>) params;
			// String.valueOf turns a missing boundaryCondition into the text "null", which is then
			// used as the boundary.
			String boundaryCondition = String.valueOf(contentData.get("boundaryCondition"));
			// message boundary condition
			byte[] messageBoundaryCondition = KNYNetworkHelper.getFormattedDataForBoundaryCondition(boundaryCondition);
			//message boundary condition for message body ending
			byte[] boundaryConditionForBodyEnd = KNYNetworkHelper.getFormattedDataForBoundaryConditionForBodyEnding(boundaryCondition);
			
			// Example with boundary B and one part [{Content-Disposition: form-data; name="f"},
			// {partContent: v}]: the output is \r\n--B\r\n, then Content-Disposition: form-data;
			// name="f"\r\n, then \r\n, then v, then \r\n--B--. An empty parts list yields only the
			// closing boundary.
			List parts = (List)contentData.get("parts");
			for(int i=0;i<parts.size();i++)
			{
				formattedContent.write(messageBoundaryCondition);
				formattedContent.write(buildPart(parts.get(i)));
			}
			formattedContent.write(boundaryConditionForBodyEnd);
		} 
		catch (IOException e)
		{
			String errorMessage ="Error in formatting the content." + e.getMessage();
			loggerUtility.logError(errorMessage);
			throw new NetworkException(2041,"SDKCommonsDomain",errorMessage,e);
		}
		return formattedContent.toByteArray();
	}

	/**
	 * Header entries are written in list order as they are met, while the partContent entry is
	 * held back until the loop ends, so the body always follows every header. If several
	 * partContent entries appear, the last one wins. A Content-Type key, matched
	 * case-insensitively, is written as a header and also chooses the body encoding.
	 */
	private byte[] buildPart(Object part) throws NetworkException, IOException {

		ByteArrayOutputStream partAsByteArray = new ByteArrayOutputStream();
		validatePart(part);
		List castedPart = (List) part;
		Object partMapElement;
		Map castedPartMapElement;
		String key, contentTypeOfPart = null;
		Set keySet;
		Object partContent = null;

		for (int i = 0; i < castedPart.size(); i++) {
			partMapElement = castedPart.get(i);

			// Each element must be a map with exactly one entry, because only the first key of its
			// key set is read.
			if ((partMapElement instanceof Map == false)
					|| ((Map) partMapElement).size() != 1) {
				String errorMessage = "Error in formatting the content. : Element of the part should be a map with exactly one key-value pair.";
                loggerUtility.logError(errorMessage);
				throw new NetworkException(2041,"SDKCommonsDomain",errorMessage,null);
			}

			castedPartMapElement = (Map) partMapElement;
			keySet = castedPartMapElement.keySet();
			key = String.valueOf(keySet.iterator().next());
			
			if (key.equals("partContent")) {
				partContent = castedPartMapElement.get(key);
			} else {
				if (key.equalsIgnoreCase("Content-Type")) {
					contentTypeOfPart = String.valueOf(castedPartMapElement.get(key));
				}
				partAsByteArray.write(buildDataForMultipart(key,
						castedPartMapElement.get(key)));
			}
		}

		// A null or empty body adds nothing, leaving the part as headers only. Otherwise a single
		// CRLF, following the last header's own CRLF, forms the blank line before the body.
		byte[] partContentData = getBodyData(contentTypeOfPart, partContent);
		if (partContentData != null && partContentData.length > 0) {
			String lineBreak = "\r\n";
			partAsByteArray.write(lineBreak.getBytes());
			partAsByteArray.write(partContentData);
		}

		return partAsByteArray.toByteArray();
	}
	
	/**
	 * Formats one header line: key Content-Type with value text/plain gives "Content-Type:
	 * text/plain\r\n". The value goes through string concatenation, so null prints as "null".
	 */
	private byte[] buildDataForMultipart(String key, Object value){
		return (key + ": " + value + "\r\n").getBytes();
	}

	/**
	 * With no Content-Type, the body must be a String or byte array, else code 2041; a null
	 * partContent also fails there. JSON and both form-encoded type names go through the matching
	 * formatter, whose own type checks and error codes then apply.
	 */
	private byte[] getBodyData(String contentType, Object partContent) throws NetworkException {
		if (contentType != null) {
			if (contentType.equalsIgnoreCase("application/json")) {
				KNYBaseContentFormatter contentFormatter = KNYContentFormatterFactory.getContentFormatter(KNYRequestContentType.KNYRequestContentTypeJSON);
				return contentFormatter.formatContent(partContent);
			} else if (contentType.equalsIgnoreCase("form/x-www-form-urlencoded") ||
						contentType.equalsIgnoreCase("application/x-www-form-urlencoded")) {
				KNYBaseContentFormatter contentFormatter = KNYContentFormatterFactory.getContentFormatter(KNYRequestContentType.KNYRequestContentTypeFormURLEncoded);
				return contentFormatter.formatContent(partContent);
			} else {
				// Any other declared type takes a String or a byte array; other values fail with
				// ClassCastException, not NetworkException.
				if (partContent instanceof String) {
					return ((String) partContent).getBytes();
				}
				return (byte[]) partContent;
			}
		} else {
			if (partContent instanceof String) {
				return ((String) partContent).getBytes();
			} else if (partContent instanceof byte[]) {
				return (byte[]) partContent;
			} else {
				String errorMessage = "Error in formatting the content. : Content type should be instance of either String or array of bytes.";
				loggerUtility.logError(errorMessage);
				throw new NetworkException(2041,"SDKCommonsDomain",errorMessage,null);
			}
		}
	}

	/**
	 * Runs before buildPart casts the part: a part that is not a List, or has no elements, fails
	 * with code 2041.
	 */
	private void validatePart(Object part) throws NetworkException {
		if (part instanceof List == false) {
			String errorMessage = "Error in formatting the content. : Part in the multipart request is expected to be of type List.";
			loggerUtility.logError(errorMessage);
			throw new NetworkException(2041,"SDKCommonsDomain",errorMessage, null);
		}
		List castedPart = (List) part;
		if (castedPart.isEmpty()) {
			String errorMessage = "Error in formatting the content. : Part in the multipart request is expected to be of type List with atleast one element.";
			loggerUtility.logError(errorMessage);
			throw new NetworkException(2041,"SDKCommonsDomain",errorMessage, null);
		}
	}

	/**
	 * Checks only that the outer value is a Map and that its "parts" value is a List. The boundary
	 * and the contents of each part are checked later, as they are used.
	 */
	private void validateInput(Object content) throws NetworkException {

		Map contentData;
		if (content instanceof Map== false) {
			String errorMessage = "Error in formatting the content. : Content provided for multipart request should be instance of HashMap.";
			loggerUtility.logError(errorMessage);
			throw new NetworkException(
					2041,"SDKCommonsDomain",
					errorMessage,
					null);
		}

		contentData = (Map) content;
		if (contentData.get("parts") instanceof List== false) {
			String errorMessage = "Error in formatting the content. : Parts key in content should be instance of List.";
			loggerUtility.logError(errorMessage);
			throw new NetworkException(
					2041,"SDKCommonsDomain",
					errorMessage,
					null);
		}
	}
	
	// Lazy-loaded singleton class 
		private static class KNYMultipartContentFormatterSingleton {

			private final static KNYMultipartContentFormatter INSTANCE = new KNYMultipartContentFormatter();
		}
}
