package com.solvavo.api.net;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.stream.DataConnectionListener;
import com.solvavo.api.util.CommonUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

import decoder.XorKeyA;
import decoder.XorKeyB;
import decoder.XorKeyC;
import decoder.XorKeyD;
import decoder.StringDecoder;

public class ServiceInvoker implements ServiceInvokerInterface, DataConnectionListener {
    public static int guardModulus = 2;
    public static int guardOffset;
    public static int guardValue;
    public static int guardExpected;

	String baseUrl;
	private int returnContentType;
    HttpResponse response;
    private URL url;
    private int redirectCount = 0;
    private KonyHTTPIntegrityUtil integrityUtil = null;

	public static Object[] processServiceInvoker(ServiceInvoker serviceInvoker) throws ServiceInvokerException {
		Object result = null;
		HashMap<String, Object> headerinfo = null;
		if(serviceInvoker.isSuccess()) {
			byte[] data = null;
			InputStream is = serviceInvoker.getDataStream();
			try {
				data = KonyHTTPIntegrityUtil.readFully(is);
				if(data != null) {
					if (serviceInvoker.returnContentType == 1) {
						result = data;
					} else {
						result = new String(data);
					}
					headerinfo = serviceInvoker.getHttpResponseInfo();
				}
			} catch (IOException e) {
				KonyApplication.getKonyLoggerInstance().log(0,
						StringDecoder.decode("", (char) (XorKeyA.key() ^ 0x3d32bc9b),
								(char) (XorKeyC.key() ^ 0x87572df8), (char) (XorKeyB.key() ^ 0x93abfb1d)),
						"" + e.getMessage());
				throw new ServiceInvokerException (1011,
						StringDecoder.decode("", (char) (XorKeyD.key() ^ 0x194089a7),
								(char) (XorKeyB.key() ^ 0x93abfb46), (char) (XorKeyB.key() ^ 0x93abfb1e)));
			} finally {
				CommonUtil.safeCloseStream(is);
			}
			if(serviceInvoker.integrityUtil != null && serviceInvoker.integrityUtil.isEnabled() ) {
				if( KonyHttpRequest.getResponseContentType(serviceInvoker.response)
						== StringDecoder.decode("", (char) (XorKeyB.key() ^ 0x93abfba5),
								(char) (XorKeyD.key() ^ 0x19408908), (char) (XorKeyC.key() ^ 0x87572d3c))) {
					KonyApplication.getKonyLoggerInstance().log(0,
							StringDecoder.decodeShort("", (char) (XorKeyC.key() ^ 0x87572de8),
									(char) (XorKeyD.key() ^ 0x194089bf)),
							StringDecoder.decode("", (char) (XorKeyC.key() ^ 0x87572dd5),
									(char) (XorKeyA.key() ^ 0x3d32bcdc), (char) (0x87572d3f ^ XorKeyC.key())));
					// Updates the shared guard counters.
					int guard = guardValue;
					if ((guardOffset + guard) * guard % guardModulus != guardExpected) {
						guardValue = nextGuardValue();
						guardExpected = nextGuardValue();
					}
					String head = serviceInvoker.getResponseHeader(serviceInvoker.integrityUtil.getHeaderName());
					serviceInvoker.integrityUtil.verifyHeader(head);
					if ((guardValue + guardIncrement()) * guardValue % guardDivisor() != guardExpected) {
						guardValue = 85;
						guardExpected = nextGuardValue();
					}
					headerinfo = serviceInvoker.getHttpResponseInfo();
					return new Object[]{result, headerinfo};
				}
                String head = serviceInvoker.getResponseHeader(serviceInvoker.integrityUtil.getHeaderName());
                if(data != null) {
                    KonyApplication.getKonyLoggerInstance().log(0,
                            StringDecoder.decodeShort("", (char) (XorKeyB.key() ^ 0x93abfb35),
                                    (char) (0x93abfb18 ^ XorKeyB.key())),
                            StringDecoder.decodeShort("", (char) (XorKeyC.key() ^ 0x87572df9),
                                    (char) (XorKeyC.key() ^ 0x87572d3e)) + data.length);
                }else{
                    KonyApplication.getKonyLoggerInstance().log(0,
                            StringDecoder.decode("", (char) (XorKeyD.key() ^ 0x194089e5),
                                    (char) (XorKeyD.key() ^ 0x194089cd), (char) (XorKeyB.key() ^ 0x93abfb1b)),
                            StringDecoder.decodeShort("", (char) (XorKeyA.key() ^ 0x3d32bceb),
                                    (char) (XorKeyD.key() ^ 0x194089b1)));
                }
                if(head != null) {
                    KonyApplication.getKonyLoggerInstance().log(0,
                            StringDecoder.decodeShort("", (char) (XorKeyB.key() ^ 0x93abfb05),
                                    (char) (XorKeyD.key() ^ 0x194089bf)),
                            StringDecoder.decodeShort("", (char) (XorKeyC.key() ^ 0x87572df5),
                                    (char) (XorKeyB.key() ^ 0x93abfb1c)) + head.length());
                } else {
                    KonyApplication.getKonyLoggerInstance().log(0,
                            StringDecoder.decodeShort("", (char) (XorKeyA.key() ^ 0x3d32bc55),
                                    (char) (XorKeyA.key() ^ 0x3d32bc73)),
                            StringDecoder.decode("", (char) (XorKeyB.key() ^ 0x93abfb9a),
                                    (char) (0x87572d3e ^ XorKeyC.key()), (char) (0x3d32bc75 ^ XorKeyA.key())));
                }
                serviceInvoker.integrityUtil.verifyBody(head, data);
                headerinfo = serviceInvoker.getHttpResponseInfo();
            }
		} else {
			InputStream is = serviceInvoker.getDataStream();
			if (serviceInvoker.response != null && serviceInvoker.response.getStatusLine().getStatusCode() == HttpStatus.SC_MOVED_TEMPORARILY) {
				HashMap<String, String> responseHeaders = serviceInvoker.getResponseHeaders();
				String redirectUrl = responseHeaders.get(StringDecoder.decode("",
						(char) (XorKeyA.key() ^ 0x3d32bcdb), (char) (XorKeyD.key() ^ 0x1940897f),
						(char) (0x87572d3f ^ XorKeyC.key())));
				try {
					new URL(redirectUrl);
				} catch (MalformedURLException e) {
					// relative location: resolve it against the original url
					String checkUrlStr = serviceInvoker.url.getPath();
					if(!checkUrlStr.equals("")) {
						int index = serviceInvoker.baseUrl.indexOf(checkUrlStr);
						String prefix = serviceInvoker.baseUrl.substring(0,index);
						redirectUrl = prefix + redirectUrl;
					}else {
						redirectUrl = serviceInvoker.baseUrl + redirectUrl;
					}
				}
				ServiceInvoker newServiceInvoker = new ServiceInvoker(redirectUrl);
				newServiceInvoker.setHttpMethod(serviceInvoker.redirectCount);
				newServiceInvoker.setReturnContentType(serviceInvoker.returnContentType);
				CommonUtil.safeCloseStream(is);
				newServiceInvoker.invoke();
				Object[] returnValue = processServiceInvoker(newServiceInvoker);
				result = returnValue[0];
				headerinfo = (HashMap)returnValue[1];
				return new Object[]{result, headerinfo};
			} else if (serviceInvoker.response != null && serviceInvoker.integrityUtil != null &&
					serviceInvoker.integrityUtil.isEnabled()) {
				String contentType=KonyHttpRequest.getResponseContentType(
						serviceInvoker.response);
				byte[] data = null;
				int code =serviceInvoker.response.getStatusLine().getStatusCode();
				// skip integrity checks for redirect statuses
				if(code<300 || code>309)
                {
                    String header = serviceInvoker.getResponseHeader(serviceInvoker.integrityUtil.getHeaderName());
                    if(contentType == StringDecoder.decode("", (char) (XorKeyD.key() ^ 0x194089ba),
                            (char) (XorKeyD.key() ^ 0x194089e6), (char) (XorKeyD.key() ^ 0x194089b7))) {
                        KonyApplication.getKonyLoggerInstance().log(0,
                                StringDecoder.decodeShort("", (char) (XorKeyD.key() ^ 0x19408946),
                                        (char) (XorKeyB.key() ^ 0x93abfb1a)),
                                StringDecoder.decodeShort("", (char) (XorKeyA.key() ^ 0x3d32bcaf),
                                        (char) (XorKeyD.key() ^ 0x194089b7)));
                        serviceInvoker.integrityUtil.verifyHeader(header);
                    } else { //bytes response data
                        HttpEntity entity = serviceInvoker.response.getEntity();
                        int dataLength = 0;
                        if (entity != null) {
                            dataLength = (int) entity.getContentLength();
                        }
                        if (dataLength != 0) {
                            data = KonyHTTPIntegrityUtil.readRemaining(is);
                        }
                        if (data != null) {
                            KonyApplication.getKonyLoggerInstance().log(0,
                                    StringDecoder.decode("", (char) (XorKeyB.key() ^ 0x93abfb01),
                                            (char) (XorKeyD.key() ^ 0x1940891f), (char) (XorKeyA.key() ^ 0x3d32bc71)),
                                    StringDecoder.decode("", (char) (XorKeyC.key() ^ 0x87572d56),
                                            (char) (XorKeyB.key() ^ 0x93abfb54), (char) (XorKeyB.key() ^ 0x93abfb1f))
                                            + data.length);
                        } else {
                            KonyApplication.getKonyLoggerInstance().log(0,
                                    StringDecoder.decodeShort("", (char) (XorKeyD.key() ^ 0x194089b4),
                                            (char) (0x3d32bc75 ^ XorKeyA.key())),
                                    StringDecoder.decodeShort("", (char) (XorKeyA.key() ^ 0x3d32bcb1),
                                            (char) (XorKeyD.key() ^ 0x194089b0)));
                        }
                        if (header != null) {
                            KonyApplication.getKonyLoggerInstance().log(0,
                                    StringDecoder.decodeShort("", (char) (XorKeyC.key() ^ 0x87572d55),
                                            (char) (XorKeyC.key() ^ 0x87572d38)),
                                    StringDecoder.decodeShort("", (char) (XorKeyA.key() ^ 0x3d32bc08),
                                            (char) (XorKeyD.key() ^ 0x194089b5)) + header.length());
                        } else {
                            KonyApplication.getKonyLoggerInstance().log(0,
                                    StringDecoder.decodeShort("", (char) (XorKeyC.key() ^ 0x87572d09),
                                            (char) (0x93abfb18 ^ XorKeyB.key())),
                                    StringDecoder.decodeShort("", (char) (XorKeyB.key() ^ 0x93abfbd8),
                                            (char) (0x87572d3e ^ XorKeyC.key())));
                        }
                        serviceInvoker.integrityUtil.verifyBody(header, data);
                    }
                }
			}
			CommonUtil.safeCloseStream(is);
			ServiceInvokerException e = new ServiceInvokerException(serviceInvoker.getStatusCode(), serviceInvoker.getErrorMessage());
			e.setHttpResponseInfo(serviceInvoker.getHttpResponseInfo());
			throw e;
		}
		return new Object[]{result,headerinfo};
	}
}
