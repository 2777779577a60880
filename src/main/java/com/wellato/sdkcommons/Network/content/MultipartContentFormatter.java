/*
 * Builds a multipart request body from a Map whose "parts" entry is a List of parts and whose
 * "boundaryCondition" entry gives the boundary. format validates the map, then for each part
 * writes the boundary bytes from NetworkUtils, followed by that part's header lines and body. It
 * ends with the closing boundary bytes. Each part is itself a List of single-entry maps, in which
 * "partContent" holds the body and every other key becomes a header line. A part's Content-Type
 * decides whether its body goes to the JSON or form-urlencoded formatter or is taken as a String
 * or byte array.
 */
package com.wellato.sdkcommons.Network.content;

import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;
import com.wellato.sdkcommons.Network.KNYRequestContentType;
import com.wellato.sdkcommons.Network.NetworkUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class MultipartContentFormatter extends ContentFormatter {

	private static class SingletonHolder {
		static final MultipartContentFormatter instance = new MultipartContentFormatter();
	}

	private static KNYLoggerUtility logger = KNYLoggerUtility
			.getSharedInstance();

	private MultipartContentFormatter() {
	}

	public static MultipartContentFormatter getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * Writes one header line as "key: value" followed by CRLF. The value goes through
	 * StringBuilder.append, so a null value is written as "null".
	 */
	private byte[] formatPartHeader(String headerKey, Object headerValue) {
		StringBuilder buffer = new StringBuilder();
		buffer.append(headerKey).append(": ");
		buffer.append(headerValue).append("\r\n");
		return buffer.toString().getBytes();
	}

	@SuppressWarnings("rawtypes")
	private byte[] formatPart(Object part) throws NetworkException, IOException {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		String headerKey;
		Object headerValue;
		String contentType = null;
		Object partContent = null;
		byte[] partBody;
		// Fails with 2041 before any bytes of the part are written, unless the part is a non-empty
		// List.
		validatePartList(part);
		List partElements = (List) part;
		for (int i = 0; i < partElements.size(); i++) {
			Object element = partElements.get(i);
			if (element instanceof Map
					&& ((Map) element).size() == 1) {
				Map elementMap = (Map) element;
				headerKey = String.valueOf(elementMap.keySet().iterator().next());
				// The body key is matched case-sensitively; if it appears more than once, the last
				// value wins.
				if (headerKey.equals("partContent")) {
					partContent = elementMap.get(headerKey);
				} else {
					// Content-Type is matched case-insensitively and remembered so it can choose
					// the body formatter, but it is still written as a header line below.
					if (headerKey.equalsIgnoreCase("Content-Type")) {
						contentType = String
								.valueOf(elementMap.get(headerKey));
					}
					headerValue = elementMap.get(headerKey);
					outputStream.write(formatPartHeader(headerKey, headerValue));
				}
			} else {
				String lErrorMessage = "Error in formatting the content. : Element of the part should be a map with exactly one key-value pair.";
				logger.logError(lErrorMessage);
				throw new NetworkException(
						2041,
						"SDKCommonsDomain", lErrorMessage, null);
			}
		}
		partBody = formatPartBody(contentType, partContent);
		// A blank CRLF line separates the headers from a non-empty body; with a null or empty
		// body, the part ends right after its headers. Example: the elements {Content-Type:
		// text/plain} and {partContent: hi} give "Content-Type: text/plain\r\n\r\nhi".
		if (partBody != null && partBody.length > 0) {
			outputStream.write(("\r\n").getBytes());
			outputStream.write(partBody);
		}
		return outputStream.toByteArray();
	}

	/**
	 * JSON and both urlencoded spellings reuse those formatters. Any other declared type accepts
	 * a String or requires the content already to be a byte[], or the cast throws
	 * ClassCastException. With no type,
	 * String or byte[] is accepted.
	 */
	private byte[] formatPartBody(String contentType, Object partContent)
			throws NetworkException {
		byte[] outputContent = null;
		if (contentType != null) {
			if (contentType
					.equalsIgnoreCase("application/json")) {
				// The JSON formatter also accepts a Map or a JSONObject, so such part content is
				// serialized rather than rejected.
				ContentFormatter jsonFormatter = ContentFormatterFactory
						.getFormatter(KNYRequestContentType.KNYRequestContentTypeJSON);
				outputContent = jsonFormatter.format(partContent);
			} else if (contentType.equalsIgnoreCase("form/x-www-form-urlencoded") ||
					contentType
					.equalsIgnoreCase("application/x-www-form-urlencoded")) {
				// A urlencoded part accepts a Map, which becomes a query string, or a byte array,
				// but not a String.
				ContentFormatter formUrlEncodedFormatter = ContentFormatterFactory
						.getFormatter(KNYRequestContentType.KNYRequestContentTypeFormURLEncoded);
				outputContent = formUrlEncodedFormatter.format(partContent);
			} else if (partContent instanceof String) {
				outputContent = ((String) partContent).getBytes();
			} else {
				// A null partContent casts to null here, and formatPart then writes no body.
				outputContent = (byte[]) partContent;
			}
		} else {
			if (partContent instanceof String) {
				outputContent = ((String) partContent).getBytes();
			} else if (partContent instanceof byte[]){
				outputContent = (byte[]) partContent;
			}else {
				String lErrorMessage = "Error in formatting the content. : Content type should be instance of either String or array of bytes.";
				logger.logError(lErrorMessage);
				throw new NetworkException(
						2041,
						"SDKCommonsDomain", lErrorMessage, null);
			}
		}
		return outputContent;
	}

	@SuppressWarnings("rawtypes")
	private void validateMultipart(Object content) throws NetworkException {
		// Error 2041 is raised if the content is not a Map, or if its "parts" value is missing or
		// is not a List.
		if (!(content instanceof Map)) {
			String lErrorMessage = "Error in formatting the content. : Content provided for multipart request should be instance of HashMap.";
			logger.logError(lErrorMessage);
			throw new NetworkException(
					2041,
					"SDKCommonsDomain", lErrorMessage, null);
		} else {
			if (!(((Map) content).get("parts") instanceof List)) {
				String lErrorMessage = "Error in formatting the content. : Parts key in content should be instance of List.";
				logger.logError(lErrorMessage);
				throw new NetworkException(
						2041,
						"SDKCommonsDomain", lErrorMessage, null);
			}
		}
	}
	@SuppressWarnings("rawtypes")
	private void validatePartList(Object part) throws NetworkException {
		if (!(part instanceof List)) {
			String lErrorMessage = "Error in formatting the content. : Part in the multipart request is expected to be of type List.";
			logger.logError(lErrorMessage);
			throw new NetworkException(
					2041,
					"SDKCommonsDomain", lErrorMessage, null);
		} else if (((List)part).isEmpty()){
			String lErrorMessage = "Error in formatting the content. : Part in the multipart request is expected to be of type List with atleast one element.";
			logger.logError(lErrorMessage);
			throw new NetworkException(
					2041,
					"SDKCommonsDomain", lErrorMessage, null);
		}
	}

	@Override
	@SuppressWarnings("rawtypes")
	public byte[] format(Object content) throws NetworkException {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		try {
			validateMultipart(content);
			Map contentMap = (Map) content;
			// String.valueOf turns a missing boundaryCondition into the text "null", which is then
			// used as the boundary.
			String boundaryCondition = String.valueOf(contentMap
					.get("boundaryCondition"));
			byte[] boundaryBytes = NetworkUtils
					.getMultipartBoundaryBytes(boundaryCondition);
			byte[] closingBoundaryBytes = NetworkUtils
					.getMultipartClosingBytes(boundaryCondition);
			List partsList = (List) contentMap.get("parts");
			// Boundary bytes come before every part, so n parts yield n boundaries followed by one
			// closing boundary. An empty parts list gives only the closing bytes.
			for (int i = 0; i < partsList.size(); i++) {
				outputStream.write(boundaryBytes);
				byte[] formattedPartBytes = formatPart(partsList.get(i));
				outputStream.write(formattedPartBytes);
			}
			outputStream.write(closingBoundaryBytes);
		} catch (IOException e) {
			String lErrorMessage = "Error in formatting the content." + e.getMessage();
			logger.logError(lErrorMessage);
			throw new NetworkException(
					2041,
					"SDKCommonsDomain", lErrorMessage, e);
		}
		return outputStream.toByteArray();
	}
}
