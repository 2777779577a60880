package com.wellato.binarydatamanager.util;

import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.BinaryLogger;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs requests with the "AWS4-HMAC-SHA256" signature scheme. The timestamps are fixed at
 * construction, so every signature from one instance uses the same date and scope.
 */
public class HmacRequestSigner extends AbstractTokenUtils {

	private String httpMethod;
	private String serviceName;
	private String host;
	private String canonicalUri;
	private TreeMap<String, String> canonicalQuery;
	private TreeMap<String, String> canonicalHeaders;
	private String amzDate;
	private String dateStamp;
	private String accessKeyId;
	private String secretAccessKey;	
	private String regionName;
	private String objectName;
	private String signedHeaders;
	private Object payload;
	private final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();
	private SigningMode mode;
	
	public static enum SigningMode{
		UPLOAD,
		DOWNLOAD
	}

	public HmacRequestSigner(HashMap<String, Object> extraConfiguration, String amazonS3Template, byte[] payload, SigningMode mode) throws BinaryDataException {
		this.accessKeyId = String.valueOf(extraConfiguration.get("accessKeyID"));
		this.secretAccessKey = String.valueOf(extraConfiguration.get("secretAccessKey"));
		this.regionName = String.valueOf(extraConfiguration.get("regionName"));
		String bucketName = String.valueOf(extraConfiguration.get("bucketName"));
		this.objectName = String.valueOf(extraConfiguration.get("objectName"));
		this.canonicalUri = String.valueOf(new StringBuilder("/").append(this.objectName));
		this.payload = payload;
		this.amzDate = this.formatTimestamp();
		this.dateStamp = this.formatDate();
		this.mode = mode;
		// Runs last because the signed headers need host from the template and the amzDate set
		// above.
		this.initialize(amazonS3Template, mode);
	}

	private String buildAuthorizationHeader() throws BinaryDataException {
		String toSign = this.buildStringToSign(this.buildCanonicalRequest());
		String signature = this.calculateSignature(toSign);
		return this.buildCredentialValue(signature);
	}

	/**
	 * Hashes a byte[] as is and a String as UTF-8. Any other type gives null. "%064x" restores
	 * leading zeros that BigInteger drops, so the result is 64 lowercase hex chars. Signum 1 keeps
	 * the value non-negative.
	 */
	private String sha256Hex(Object hashMeUp) throws BinaryDataException {
		if (hashMeUp instanceof byte[]) {
			byte[] __hashMeUp = (byte[]) hashMeUp;
			try {
				java.security.MessageDigest messageDigest;
				messageDigest = java.security.MessageDigest.getInstance("SHA-256");
				messageDigest.update(__hashMeUp);
				byte bytes[] = messageDigest.digest();
				return String.format("%064x", new BigInteger(1, bytes));
			} catch (NoSuchAlgorithmException e) {
				BinaryLogger.logError(
						"[S3HMACGenerator generateHex] caught exception while generating hash value of data"
								+ e.getMessage());
				throw new BinaryDataException(5008, "No Such Algorithm Found", e, "S3HMACGenerator");
			}
		} else if (hashMeUp instanceof String) {
			String __hashMeUp = (String) hashMeUp;
			try {
				java.security.MessageDigest messageDigest;
				messageDigest = java.security.MessageDigest.getInstance("SHA-256");
				messageDigest.update(__hashMeUp.getBytes("UTF-8"));
				byte bytes[] = messageDigest.digest();
				return String.format("%064x", new BigInteger(1, bytes));
			} catch (NoSuchAlgorithmException e) {
				BinaryLogger.logError(
						"[S3HMACGenerator generateHex] caught exception while generating hash value of data"
								+ e.getMessage());
				throw new BinaryDataException(5008, "No Such Algorithm Found", e, "S3HMACGenerator");
			} catch (UnsupportedEncodingException e) {
				BinaryLogger.logError(
						"[S3HMACGenerator generateHex] caught exception while encoding data" + e.getMessage());
				throw new BinaryDataException(5008, "Unsupported Encoding", e, "S3HMACGenerator");
			}
		}
		return null;

	}

	/**
	 * This credential scope must match the one in buildStringToSign. signedHeaders is set only by
	 * buildCanonicalRequest, so that has to run first.
	 */
	private String buildCredentialValue(String signature) {
		return String.valueOf(new StringBuilder().append("AWS4-HMAC-SHA256").append(" ").append("Credential").append("=")
				.append(this.accessKeyId).append("/").append(this.dateStamp).append("/").append(this.regionName).append("/")
				.append(this.serviceName).append("/").append("aws4_request").append(",")
				.append("SignedHeaders").append("=").append(this.signedHeaders)
				.append(",").append("Signature")
				.append("=").append(signature));
	}

	/**
	 * Masking with 0xFF stops sign extension. Byte -1 gives v = 255, which maps to "FF" and is
	 * lowercased to "ff".
	 */
	private String toHex(byte bytes[]) {
		char chars[] = new char[bytes.length * 2];
		for (int k = 0; k < bytes.length; k++) {
			int v = bytes[k] & 0xFF;
			chars[k * 2] = HEX_CHARS[v >>> 4];
			chars[k * 2 + 1] = HEX_CHARS[v & 0x0F];
		}
		return (new String(chars)).toLowerCase();
	}

	/**
	 * TreeMap keeps the lowercase names sorted, as the canonical form needs. UPLOAD signs
	 * content-type;host;x-amz-content-sha256;x-amz-date, and DOWNLOAD drops content-type. A null
	 * payload is hashed as the empty string.
	 */
	private TreeMap<String, String> buildSignedHeaders(SigningMode mode) throws BinaryDataException {
		TreeMap<String, String> headers = new TreeMap<String, String>();
		headers.put("host", this.host);
		headers.put("x-amz-content-sha256", this.sha256Hex((this.payload == null) ? "" : this.payload));
		headers.put("x-amz-date", this.amzDate);
		if(mode.equals(SigningMode.UPLOAD))
		headers.put("content-type", "binary/octet-stream");
		return headers;
	}

	private void initialize(String template, SigningMode mode) throws BinaryDataException {
		// Must run first because buildSignedHeaders reads host.
		this.parseRequestTemplate(template);
		this.canonicalHeaders = this.buildSignedHeaders(mode);
	}

	/**
	 * Each HMAC output keys the next step: the prefixed secret, then date, region, service and the
	 * fixed "aws4_request".
	 */
	private byte[] deriveSigningKey(String kSecret, String dateStamp, String regionName, String serviceName) throws BinaryDataException {
		try {
			byte[] kDate = HmacUtils.hmacSha256((dateStamp), ("AWS4" + kSecret).getBytes("UTF-8"), "HmacSHA256");
			byte[] kRegion = HmacUtils.hmacSha256((regionName), kDate, "HmacSHA256");
			byte[] kService = HmacUtils.hmacSha256((serviceName), kRegion, "HmacSHA256");
			byte[] kSigning = HmacUtils.hmacSha256(("aws4_request"), kService, "HmacSHA256");
			return kSigning;
		} catch (UnsupportedEncodingException e) {
			BinaryLogger.logError(
					"[S3HMACGenerator getSignatureKey] caught exception while encoding data" + e.getMessage());
			throw new BinaryDataException(5007, "Unsupported Encoding", e, "S3HMACGenerator");
		}
	}

	private String formatDate() {
		DateFormat dateStampFormat = new SimpleDateFormat("yyyyMMdd");
		// Uses UTC so the date stamp agrees with the UTC timestamp in amzDate.
		dateStampFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		return dateStampFormat.format(new Date());
	}

	private String calculateSignature(String toSign) throws BinaryDataException {
		try {
			byte[] signingKey = deriveSigningKey(this.secretAccessKey, this.dateStamp, this.regionName, this.serviceName);
			byte[] mac = HmacUtils.hmacSha256(toSign, signingKey, "HmacSHA256");
			return this.toHex(mac);
		} catch (Exception e) {
			BinaryLogger.logError("[S3HMACGenerator calculateSignature] caught exception while calculating signature"
					+ e.getMessage());
			throw new BinaryDataException(5010, "Error in Applying HmacSHA-256 Algorithm on data", e,
					"S3HMACGenerator");
		}

	}

	private String formatTimestamp() {
		DateFormat dateStampFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
		dateStampFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		return dateStampFormat.format(new Date());
	}

	private void parseRequestTemplate(String templateString) throws BinaryDataException {
		try {
			JSONObject requestTemplate = new JSONObject(templateString);
			this.httpMethod = String.valueOf(requestTemplate.get("method")).toUpperCase();
			JSONObject authParametersObj = requestTemplate.getJSONObject("AuthParameters");
			this.serviceName = String.valueOf(authParametersObj.get("serviceName"))
					.toLowerCase();
			this.host = String.valueOf(requestTemplate.get("Host"));
		} catch (JSONException e) {
			BinaryLogger.logError(
					"[S3HMACGenerator extractCommonParameters] caught exception while parsing the template to JSONObject"
							+ e.getMessage());
			throw new BinaryDataException(5009, "Unable to covert to JSON Object", e, "S3HMACGenerator");
		}
	}

	private String buildCanonicalRequest() throws BinaryDataException {
		StringBuilder request = new StringBuilder();
		request.append(this.httpMethod).append("\n");
		// An empty object path still yields "/" as the path line.
		this.canonicalUri = (this.canonicalUri == null || this.canonicalUri.trim().isEmpty()) ? "/" : this.canonicalUri;
		request.append(this.canonicalUri).append("\n");

		StringBuilder queryParamString = new StringBuilder();
		if (this.canonicalQuery != null && !this.canonicalQuery.isEmpty()) {
			for (Iterator<Map.Entry<String, String>> it = this.canonicalQuery.entrySet().iterator(); it.hasNext();) {
				Map.Entry<String, String> entry = it.next();
				String paramName = entry.getKey();
				String parmValue = entry.getValue();
				parmValue = (parmValue == null || parmValue.isEmpty()) ? "" : parmValue;
				try {
					queryParamString.append(paramName)
							.append("=")
							.append(URLEncoder.encode(parmValue, "UTF-8"))
							.append("&");
				} catch (UnsupportedEncodingException e) {
					BinaryLogger.logError(
							"[S3HMACGenerator prepareCanonicalRequest] caught exception while encoding data"
									+ e.getMessage());
					throw new BinaryDataException(5007, "Unsupported Encoding", e, "S3HMACGenerator");
				}

			}
			// Drops the trailing "&". With no query parameters the line stays empty but still ends
			// in a newline.
			queryParamString.deleteCharAt(queryParamString.length() - 1);
		}
		request.append(queryParamString).append("\n");

		StringBuilder headerString = new StringBuilder();

		if (this.canonicalHeaders != null && !this.canonicalHeaders.isEmpty()) {
			for (Iterator<Map.Entry<String, String>> it = this.canonicalHeaders.entrySet().iterator(); it.hasNext();) {
				Map.Entry<String, String> entry = it.next();
				String headerName = entry.getKey();
				String headerValue = entry.getValue();
				headerString.append(headerName).append(";");
				request.append(headerName).append(":")
						.append(headerValue).append("\n");
			}
		}
		// Each header line already ends in "\n". This extra one leaves the blank line that closes
		// the header block.
		request.append("\n");
		// Drops the trailing ";". After initialize, canonicalHeaders holds at least three entries,
		// so the end index is never negative.
		this.signedHeaders = headerString.substring(0, headerString.length() - 1);

		request.append(this.signedHeaders).append("\n");

		// From here on payload is never null, and getRequestHeaders relies on that.
		this.payload = (this.payload == null) ? "" : this.payload;

		request.append(this.sha256Hex(this.payload));

		return String.valueOf(request);
	}

	private String buildStringToSign(String canonicalRequest) throws BinaryDataException {
		StringBuilder stringToSign = new StringBuilder();
		stringToSign.append("AWS4-HMAC-SHA256").append("\n")
				.append(this.amzDate).append("\n")
				.append(this.dateStamp)
				.append("/")
				.append(this.regionName)
				.append("/")
				.append(this.serviceName)
				.append("/")
				.append("aws4_request")
				.append("\n")
				.append(this.sha256Hex(canonicalRequest));
		return String.valueOf(stringToSign);
	}

	@Override
	public HashMap<String, String> getRequestHeaders() throws BinaryDataException {
		HashMap<String, String> requestHeaders = new HashMap<String, String>();
		// These names differ in case from the signed lowercase names. HTTP header names are
		// case-insensitive.
		requestHeaders.put("Host", this.host);
		requestHeaders.put("X-Amz-Date", this.amzDate);
		// Must come before the content hash below. Signing turns a null payload into "", so
		// sha256Hex gets a String instead of returning null.
		requestHeaders.put("Authorization", this.buildAuthorizationHeader());
		requestHeaders.put("X-Amz-Content-Sha256", this.sha256Hex(this.payload));
		
		if(mode.equals(SigningMode.UPLOAD))
		requestHeaders.put("Content-Type", "binary/octet-stream");
		return requestHeaders;
	}

}
