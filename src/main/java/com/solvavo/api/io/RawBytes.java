package com.solvavo.api.io;

import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vmintf.KonyJSVM;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class RawBytes extends KonyJSObject{
    private Object content;
    private int contentType = 0;
    private KonyJSObject jsObject = null;
    /**
     * The Constant CONTENT_TYPE_BYTE_ARRAY.
     */
    public static final int CONTENT_TYPE_BYTE_ARRAY = 1005;
    /**
     * The Constant CONTENT_TYPE_CHAR_ARRAY.
     */
    public static final int CONTENT_TYPE_CHAR_ARRAY = 1007;
    
    
    private static String TAG = "RawBytes";
    private static final String[] TEXT_EXTENSIONS = { "txt", "json", "html", "htm", "xml", "log" };

    /**
     * This constructor takes the type as given and does not inspect the content or detect text
     * files.
     */
    public RawBytes(Object content, int contentType, long abc){
        this.content = content;
        this.contentType = contentType;
        setJSObject(abc);
        
    }
    
    /**
     * Instantiates a new raw bytes.
     *
     * @param content the content
     * @param jsObj the native JS object handle
     */
    public RawBytes(Object content, long jsObj) {
        this.content = content;
        setJSObject(jsObj);

        // Files get 1002 first; detectTextFile may upgrade the type to 1000 when the extension is
        // a known text type.
        if (content instanceof File) {
            contentType = 1002;
            detectTextFile((File)content);
        } else if (content instanceof InputStream)
            contentType = 1001;
        else if (content instanceof Bitmap){ 
            contentType = 1004;
        } else if (content instanceof Uri){
            contentType = 1003;
        } else if (content instanceof byte[]){
            contentType = CONTENT_TYPE_BYTE_ARRAY;
        } else if (content instanceof char[]){
            contentType = CONTENT_TYPE_CHAR_ARRAY;            
        }
    }

    /**
     * Instantiates a new raw bytes without a native JS object handle.
     *
     * @param content the content
     */
    public RawBytes(Object content) {
        this(content, 0L);
    }

    /**
     * Creates the JS object.
     *
     * @return the object
     */
    public Object createJSObject() {
        // The JS wrapper is created lazily, once per instance, under a lock on this; clear resets
        // it.
        synchronized (this) {
            if (jsObject == null)
                jsObject = KonyJSVM.createJSObject("kony.types.RawBytes",
                        new Object[]{ content });
        }
        return jsObject;
    }

    /**
     * Marks the content as a text file when its extension is a known text type.
     *
     * @param file the file
     * 
     */
    private void detectTextFile(File file) {
        String fileName = file.getName();
        // The extension is taken after the last dot, so "notes.v1.txt" yields "txt"; a name
        // without a dot yields "" and never matches.
        int idx = fileName.lastIndexOf(".");
        String ext;
        if (idx != -1)
            ext = fileName.substring(idx + 1).intern();
        else
            ext = "".intern();

        int noOfTextFileTypes = TEXT_EXTENSIONS.length;
        // The == comparison works only because ext is interned and the array entries are string
        // literals, which are interned too. Matching is case-sensitive, so "TXT" stays 1002.
        for (int i = 0; i < noOfTextFileTypes; i++)
            if (ext == TEXT_EXTENSIONS[i]) {
                contentType = 1000;
                break;
            }
    }

    /**
     * Gets the content type.
     *
     * @return the content type
     */
    public int getContentType()  {
        return contentType;
    }

    /**
     * Gets the text.
     *
     * @return the text
     */
    public String getText() {
        if (contentType == 1000) {
            File file = (File)content;
            long fileSize = file.length();
            // An empty file must return here: a BufferedReader with a buffer size of 0 throws
            // IllegalArgumentException.
            if (fileSize == 0) {
                return "";
            }
            BufferedReader bufReader = null;
            // The buffer is min(fileSize, 8192) chars, so a 300-byte file gets a 300-char buffer.
            int buffSize = (int) (fileSize < 8192 ? fileSize : 8192);
            try {
                bufReader = new BufferedReader(new FileReader(file), buffSize);
                StringBuffer strBuf = new StringBuffer();
                char[] chars = new char[buffSize];
                for (int n; (n = bufReader.read(chars)) != -1;)
                    strBuf.append(chars, 0, n);
                return strBuf.toString();
            } catch (FileNotFoundException e) {
                return null;
            } catch (IOException e) {
                return null;
            } finally {
                CommonUtil.closeQuietly(bufReader);
            }
        } else if (contentType == CONTENT_TYPE_BYTE_ARRAY){
            // This decodes with the platform default charset, not explicitly UTF-8.
            return new String((byte[])content);
        } else if (contentType == CONTENT_TYPE_CHAR_ARRAY){
            return new String((char[])content);
        }
        return null;
    }

    public String readAsText() {
        return getText();
    }

    /**
     * Reads the InputStream as a text and returns it as a String object.
     *
     * @return the text
     */
    public String readStreamText() {      		
        BufferedReader bufReader = null;
        try{
            // This reads the stored stream itself and closes it, so a second call or a later
            // getInputStream sees a closed stream.
            bufReader = new BufferedReader(new InputStreamReader((InputStream)content), 8192);
            StringBuffer strBuf = new StringBuffer();
            char[] chars = new char[8192];
            for (int n; (n = bufReader.read(chars)) != -1;)
                strBuf.append(chars, 0, n);
            return strBuf.toString();
        }catch (FileNotFoundException e) {
            return null;
        } catch (IOException e) {
            return null;
        } finally {
            CommonUtil.closeQuietly(bufReader);
        }
    }

    /**
     * Gets the input stream.
     *
     * @return the input stream
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public InputStream getInputStream() throws IOException {
        InputStream is = null;
        if(contentType == 1002 || contentType == 1000){
            File file = (File) content;
            is = new FileInputStream(file);
        } else

            if (contentType == 1001 || contentType == 1006) {
                is = (InputStream)content;
            } else
                if (contentType == 1004){
                    Bitmap bitmap = (Bitmap)content;
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value 100 has no effect. The bitmap is
                    // re-encoded on every call.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
                    CommonUtil.closeQuietly(baos);
                    is = bais;
                } else if (contentType == CONTENT_TYPE_BYTE_ARRAY){
                    is = new ByteArrayInputStream((byte[])content);
                } else if (contentType == 1003) {
                    String url = content.toString();
                    // Contact URIs go through openContactPhotoInputStream, which returns the
                    // contact's photo stream rather than the raw resource.
                    if(url.startsWith(ContactsContract.Contacts.CONTENT_URI.toString())) {
                        is = ContactsContract.Contacts.openContactPhotoInputStream(KonyMain.getAppContext().getContentResolver(), (Uri)content);
                    } else {
                        is = KonyMain.getAppContext().getContentResolver().openInputStream((Uri)content);
                    }
                }else if (contentType == CONTENT_TYPE_CHAR_ARRAY){
                    final char[] charArray = (char[])content;
                    ByteArrayOutputStream bOut = new ByteArrayOutputStream();
                    OutputStreamWriter wOut = new OutputStreamWriter(bOut, Charset.forName("UTF-8").newEncoder());
                    PrintWriter writer = new PrintWriter(wOut);
                    writer.print(charArray);
                    // Closing the writer flushes the UTF-8 encoder into bOut; toByteArray must
                    // come after it, or trailing bytes are missing.
                    writer.close();
                    ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bOut.toByteArray());
                    is = byteArrayInputStream;                                 
                }
        // This is null for any type that no branch handles, including 0 after clear.
        return is;
    }

    /**
     * Clear.
     */
    public void clear(){
    	if(content == null)
    		return;
        // The stream is closed here because clear drops the only reference to it held by this
        // object.
        if (contentType == 1001 || contentType == 1006) {
            CommonUtil.closeQuietly((InputStream)content);
        } else if (contentType == 1004){
            Bitmap bitmap = (Bitmap)content;
        } else if (contentType == CONTENT_TYPE_CHAR_ARRAY){
            final char[] charArray = (char[])content;
             // Arrays are overwritten with the character '0' (not zero bytes) before the reference
             // is dropped, so any other holder of the same array sees the overwritten data.
             Arrays.fill(charArray, '0');
        } else if (contentType == CONTENT_TYPE_BYTE_ARRAY){
            final byte[] byteArray = (byte[])content;
            Arrays.fill(byteArray, (byte)'0');
        }
        
        content = null;
        contentType = 0;
        
        // This is reset under the same lock as createJSObject, so a later call builds a fresh JS
        // object instead of returning the old one.
        synchronized (this) {
            jsObject = null;
        }
        
    }

    /* (non-Javadoc)
     * @see com.solvavo.js.api.KonyJSObject#getTable(java.lang.Object)
     */
    @Override
    public Object getTable(Object key){
        Object ret = null;
        // A non-String key throws ClassCastException. Only the key "text" yields a value; every
        // other key returns null.
        String str = (String)key;

        if (str.intern() == "text")
            ret = getText();

        return ret;
    }

    public Object getContent() {
        return content;
    }

    public Object getData() {
        return content;
    }
    
    public Object getLocation(){
    	if(contentType == 1003){
    		return ((Uri) content).toString();
    	}else if(contentType == 1002 || contentType == 1000){
    		return ((File) content).getAbsolutePath();
    	}
    	return null;
    }
    
    public Object cloneAsJSObject(){
    	// If the content is not a byte or char array, clone returns null and so does this method.
    	RawBytes clone = this.clone();
    	if (clone == null) {
    		return null;
    	}
    	return KonyJSVM.createJSObject("kony.types.RawBytes",
                new Object[]{ clone.getContent() });
    }
    
    @Override
    public RawBytes clone(){
    	Object contentObj  = this.content;
    	if(contentObj == null){
    		return null;
    	}
    	int type = this.contentType;
    	// Only byte and char arrays can be cloned; any other content, or null content, returns
    	// null.
    	if(type != CONTENT_TYPE_CHAR_ARRAY && type != CONTENT_TYPE_BYTE_ARRAY){
            return null;
    	}
    	
    	Object newContent = null;
    	int originalContentLen = 0;
    	if(type == CONTENT_TYPE_CHAR_ARRAY){
    		char[] charArr  = (char[]) contentObj; 
    		originalContentLen = charArr.length;
    		newContent = new char[originalContentLen];
    	} else if(type == CONTENT_TYPE_BYTE_ARRAY){ 
    		byte[] byteArr = (byte[]) contentObj;
    		originalContentLen = byteArr.length;
    		newContent = new byte[originalContentLen];
    	}
    	// The clone gets its own array, so clearing either instance leaves the other's data
    	// intact.
    	System.arraycopy(contentObj, 0, newContent, 0, originalContentLen);
    	// The clone has no native JS object handle (0).
    	RawBytes rbCloned = new RawBytes(newContent, 0);
    	return rbCloned;
     } 
    
    
    /**
     *  @Description : Get the byte array of internal RawBytes instance. 
     *  			This API works for both byte array and char array data types contained within the RawBytes instance
     *  @method name : getByteArray
     *  @param      : No parameters
     *  @return     : Byte array of the internal content of the RawBytes instance
     *  @exception  : NIL.
     */
    public byte[] getByteArray(){
        KonyApplication.getLogger().log(0, TAG, "getByteArray is called with content of type :: "+contentType);
        byte[] retArr = null;
        if(this.content == null){
        	KonyApplication.getLogger().log(2, TAG, "mObj is null");
            return retArr;
        }
        // Chars are encoded as UTF-8, so the returned length can exceed the char count: "é" gives
        // 2 bytes.
        if(contentType == CONTENT_TYPE_CHAR_ARRAY){
            char [] charArray = (char[])this.content;
            ByteArrayOutputStream bOut = new ByteArrayOutputStream();
            OutputStreamWriter wOut = new OutputStreamWriter(bOut, Charset.forName("UTF-8").newEncoder());
            PrintWriter writer = new PrintWriter(wOut);
            writer.print(charArray);
            writer.close();
            retArr = bOut.toByteArray();                                    
        } else if (contentType == CONTENT_TYPE_BYTE_ARRAY){
            byte[] contentArr = (byte[])this.content;
            // A copy is returned, so changes by the caller do not reach the stored content.
            retArr = new byte[contentArr.length];
            System.arraycopy(contentArr, 0, retArr, 0, contentArr.length);
        } else {
        	KonyApplication.getLogger().log(2, TAG, "The content type is neither char array nor byte array and hence returning null.");
        }
        return retArr;

    }
    
    /**
     *  @Description : Get the char array of internal RawBytes instance. 
     *  			This API works for both byte array and char array data types contained within the RawBytes instance
     *  @method name : getCharArray
     *  @param      : No parameters
     *  @return     : Char array of the internal content of the RawBytes instance
     *  @exception  : NIL.
     */
    public char [] getCharArray(){
    	KonyApplication.getLogger().log(0, TAG, "getCharArray is called with content of type :: " + contentType);
        char[] retArr = null;
        if(this.content == null){
        	KonyApplication.getLogger().log(2, TAG, "mObj is null");
            return retArr;
        }        
        if(contentType == CONTENT_TYPE_BYTE_ARRAY){
            byte[] contentArr = (byte[])this.content;
            ByteBuffer byteBuffer = ByteBuffer.wrap(contentArr);
            CharBuffer charBuffer = StandardCharsets.UTF_8.decode(byteBuffer);
            // The decoder's backing array can be longer than the decoded text, so it is trimmed to
            // charBuffer.length(); after decode the position is 0, so length() is the number of
            // decoded chars.
            retArr = Arrays.copyOf(charBuffer.array(), charBuffer.length());                    
            // The decoder's buffer is overwritten so that no second copy of the text remains in
            // it.
            Arrays.fill(charBuffer.array(), '0');                               
        }else if (contentType == CONTENT_TYPE_CHAR_ARRAY){
            char[] contentArr = (char[])this.content;
            retArr = new char[contentArr.length];
            System.arraycopy(contentArr, 0, retArr, 0, contentArr.length);
        } else {
        	KonyApplication.getLogger().log(2, TAG, "The content type is neither char array nor byte array and hence returning null.");
        }
        return retArr;
    }
    
    /**
     *  @Description : Set the char array is supported if the content type of RawBytes is char array. 
     *  			   There is no support for changing the content type of RawBytes from byte array to char array
     *  @method name : setCharArray
     *  @param      : charArray
     *  @return     : void
     *  @exception  : NIL.
     */
    public void setCharArray(char[] charArray){
    	if(charArray == null){
    		return;
    	}
    	// A new array is accepted only when the content is already a char array; for any other
    	// type the call does nothing.
    	if(contentType == CONTENT_TYPE_CHAR_ARRAY){
    		if(this.content != null){
    			// Clear the previous value of char array
    			final char[] mObjArray = (char[])this.content;
    			Arrays.fill(mObjArray, '0');
    		}
    		// The caller's array is stored without copying, so later changes by the caller, or a
    		// clear, affect the same array.
    		this.content = charArray;
    	}    	
    }

}
