package com.solvavo.api.net;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.io.RawBytes;
import com.solvavo.api.util.CommonUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class KonyMultiPartHttpPost
{
    private static final String SERVERSIDE_BOUNDARY;
    private Hashtable<String, RawBytes> formFiles = null;
    private RawBytes singleBody = null;
    private ArrayList<InputStream> openStreams = new ArrayList<InputStream>(4);

	static {
		  try {
			  Class.forName("");
		  } catch (NoClassDefFoundError err){
		  } catch(ClassNotFoundException err1){
		  }
		  // decoded once at class load; the key parts come from the key providers
		  SERVERSIDE_BOUNDARY = StringDecoder.decodeThree("",
				  (char) (XorKeyProviderD.getKey() ^ 0xb718d4d2),
				  (char) (XorKeyProviderD.getKey() ^ 0xb718d485),
				  (char) (XorKeyProviderA.getKey() ^ 0xaad33b2e));
		  	}

    /**
     * Must be called to close all the open streams.
     * These streams are created when the service call is prepared. Have to be closed when the request is done.
     */
    void closeOpenStreams()
    {
    	if (openStreams == null || openStreams.size() == 0)
    		return;
        for(InputStream openStream : openStreams)
        {
            CommonUtil.safeCloseStream(openStream);
        }
    }
    
    /**
     * Loads the form files data
     * @param inFieldsWithBinaryData form data holding the files to send
     */
    @SuppressWarnings("unchecked")
    void loadFormFiles(KonyFormData inFieldsWithBinaryData)
    {
        if(inFieldsWithBinaryData != null)
        {
            try
            {
                this.formFiles = inFieldsWithBinaryData.getFormFilesData();
            }
            catch (Exception e)
            {
                throw e;
            }
        }
    }

    /**
     * Sets non multipart binary data
     * @param rawData body to send when no form files are present
     */
    void setBody(RawBytes rawData)
    {
        this.singleBody = rawData;
    }

    /**
     * Builds the MultiPart body
     * @return the built entity, or null if building failed
     */
    HttpEntity buildEntity()
    {
    	try {
            MultipartEntityBuilder multiEntitiyBuilder = MultipartEntityBuilder.create();
            if(formFiles != null && formFiles.size() > 0)
            {
                for(Object k : formFiles.keySet())
                {
                    InputStream is = formFiles.get(k).getInputStream();
                    openStreams.add(is); // must be closed else there would be a resource leak in case of continuous requests
                    multiEntitiyBuilder.addBinaryBody(StringDecoder.decodeTwo("",
                            (char) (XorKeyProviderB.getKey() ^ 0xa086880d),
                            (char) (XorKeyProviderD.getKey() ^ 0xb718d4a9)),
                            is, ContentType.APPLICATION_OCTET_STREAM, (String)k);
                }
            }
            else if(singleBody != null)
            {
                InputStream is =  singleBody.getInputStream();
                openStreams.add(is); // must be closed else there would be a resource leak in case of continuous requests
                multiEntitiyBuilder.addBinaryBody(StringDecoder.decodeTwo("",
                        (char) (XorKeyProviderB.getKey() ^ 0xa08688d3),
                        (char) (XorKeyProviderB.getKey() ^ 0xa086883e)), is);
            }
            multiEntitiyBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            return multiEntitiyBuilder.build();
        }
        catch(Exception ex)
        {
    		try {
    			KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodeTwo("",
    					(char) (XorKeyProviderD.getKey() ^ 0xb718d489),
    					(char) (XorKeyProviderD.getKey() ^ 0xb718d4ad)), StringDecoder.decodeThree("",
    					(char) (XorKeyProviderC.getKey() ^ 0x3fb232dd),
    					(char) (XorKeyProviderB.getKey() ^ 0xa086887c),
    					(char) (XorKeyProviderA.getKey() ^ 0xaad33b29)) + ex.toString());

    		}catch (Exception e) {
    			throw e;
    		}
            return null;
        }
    }
}
