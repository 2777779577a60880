/*
 * Carries a JavaScript error's file, source line, message, position and JS stack text as a Java
 * exception. setCoreException merges the stack of the underlying Java throwable with frames parsed
 * from the JS stack text, or from fileName and sourceLine when there is no stack text.
 * getStackTrace then returns this merged array. The VM thread handler captured at construction is
 * used in finalize to post disposal of any native JS object handle set through setJSObject.
 */
package com.solvavo.vm;

import com.solvavo.android.KonyMain;

import java.util.ArrayList;
import java.util.Arrays;

public class KonyJSException extends Exception {

    public String fileName;
    public String message;
    public String sourceLine;
    public int lineNumber;
    public int columnPos;

    /**
     * A handle to a native JS object, where 0 means none. Only a nonzero handle triggers disposal
     * in finalize.
     */
    private long jsObject;
    public String stackTrack;
    transient KonyThreadHandler runtime;
    private StackTraceElement[] stackElements = null;
    public Throwable javaException;
    
    public KonyJSException(String unifiedMessage) {
        super(unifiedMessage);
        jsObject = 0;
        fileName = message = sourceLine = stackTrack = null;
        lineNumber = columnPos = -1;
        message = unifiedMessage;
        runtime  = KonyMain.getVMThreadHandler();
    }

    /**
     * Fields are reset to null or -1 before being assigned. A lineNumber of -1 marks an unknown
     * line, and toString then leaves it out.
     */
    public KonyJSException(String unifiedMessage, String _fileName, String _sourceLine, String _message,
                          int _lineNumber, int _columnPos, String _stackTrack) {
        super(unifiedMessage);
        jsObject = 0;
        fileName = message = sourceLine = stackTrack = null;
        lineNumber = columnPos = -1;
        fileName = _fileName;
        sourceLine = _sourceLine;
        message = _message;
        lineNumber = _lineNumber;
        columnPos = _columnPos;
        stackTrack = _stackTrack;
        runtime  = KonyMain.getVMThreadHandler();
    }

    public String stackTrace() {
        return stackTrack;
    }
    
    public void setJSObject(long jsObj) {
        jsObject = jsObj;
    }
    
    public long getJSObject() {
        return jsObject;
    }
    
    /**
     * Java frames from ex come first, followed by the appended JS frames. When ex is null,
     * stackElements is left as it was.
     */
    public void setCoreException(Throwable ex) {
        javaException = ex;
        if(ex != null) {
            StackTraceElement[] stackTraceElementArrayTemp = ex.getStackTrace();
            ArrayList<StackTraceElement> arrayList = new ArrayList<StackTraceElement>(Arrays.asList(stackTraceElementArrayTemp));
            StackTraceElement stackElement = null;
            // Every line of the JS stack text becomes one frame through parseJsStackElement. A
            // single-line stack is parsed the same way.
            if(stackTrack != null) {
                String[] stackArray = stackTrack.split("\\n");
                if (stackArray.length > 1) {
                    for(String JsStackElement : stackArray){
                        stackElement = parseJsStackElement(JsStackElement);
                        arrayList.add(stackElement);
                    }
                }else{
                    stackElement = parseJsStackElement(stackTrack);
                    arrayList.add(stackElement);
                }
            } else {
                // With no stack text, one frame is built from fileName and sourceLine. For
                // example, "src/forms/main.js" with "  app.form.show( x )" gives the file
                // "main.js", the class "form", the method "show" and the stored lineNumber.
                String[] fileNameSplit = fileName.split("/");
                String file = fileName;
                String className = " ";
                String jsMethodName;

                if(fileNameSplit.length > 1){
                    file = fileNameSplit[fileNameSplit.length-1];
                }
                // When the line has no dot, the whole line without whitespace becomes the method
                // name and the class stays " ".
                String sourceMethodWithoutWhiteSpaces = sourceLine.replaceAll("\\s","");
                String [] sourceLineArray = sourceMethodWithoutWhiteSpaces.split("\\.");
                jsMethodName = sourceMethodWithoutWhiteSpaces;

                if (sourceLineArray.length > 1) {
                    className = sourceLineArray[sourceLineArray.length-2];
                    String methodName = sourceLineArray[sourceLineArray.length-1];
                    if(methodName.contains("(")) {
                        String[] methodNameArray = methodName.split("\\(");
                        jsMethodName = methodNameArray[0];
                    }else{
                        jsMethodName = methodName;
                    }

                }
                StackTraceElement stackElement1 = new StackTraceElement(className, jsMethodName, file, lineNumber);
                arrayList.add(stackElement1);
            }
            
            stackElements = arrayList.toArray(new StackTraceElement[arrayList.size()]);
        }
    }

    private StackTraceElement parseJsStackElement(String JsStrackTraceElement){
        String classNameTemp = " ";
        String methodNameTemp = null;
        String fileNameTemp = " ";
        int lineNumberTemp = 0 ;

        String[] stackElementSplitArray = JsStrackTraceElement.split("\\(");
        if(stackElementSplitArray.length > 1){
        methodNameTemp = stackElementSplitArray[stackElementSplitArray.length-2];
        // "dir/app.js:12:5)" splits into three parts: the third-from-last part is the file and the
        // second-from-last part is the line.
        String[] fileName_LineNumber_splitArray = stackElementSplitArray[stackElementSplitArray.length-1].split(":");
        if(fileName_LineNumber_splitArray.length > 1){
        String fileNameElement = null;
        String lineNumberString = null;
        if(fileName_LineNumber_splitArray.length > 2){
            fileNameElement = fileName_LineNumber_splitArray[fileName_LineNumber_splitArray.length-3];
            lineNumberString = fileName_LineNumber_splitArray[fileName_LineNumber_splitArray.length-2];
        }else{
            // With only two parts, as in "app.js:12)", no line number is parsed, so the line stays
            // 0.
            fileNameElement = fileName_LineNumber_splitArray[fileName_LineNumber_splitArray.length-2];
        }
        if(lineNumberString != null){
            try{
                lineNumberTemp = Integer.parseInt(lineNumberString);
            }catch(NumberFormatException e){}
        }

        String[] fileNameSplit = fileNameElement.split("/");
        if(fileNameSplit.length > 1){
            fileNameTemp = fileNameSplit[fileNameSplit.length-1];
        }else{
            fileNameTemp = fileNameSplit[0];
        }
        }else{
            // Without ":", the whole text after "(", including the closing ")", is used as the
            // file name.
            fileNameTemp = fileName_LineNumber_splitArray[0];
        }
        } else{
            methodNameTemp = JsStrackTraceElement;
        }

        return new StackTraceElement(classNameTemp, methodNameTemp, fileNameTemp, lineNumberTemp);
    }
    
    public Throwable getCoreException() {
        return javaException;
    }
    
    @Override
    public StackTraceElement[] getStackTrace() {
        // The merged array is used only after setCoreException has run with a non-null throwable.
        // Otherwise the JVM-captured stack is returned.
        if(stackElements != null) {
            return stackElements;
        }
        return super.getStackTrace();
    }
    
    @Override
    public String toString() {
        String errorMsg = "";
        if (fileName != null) {
            errorMsg += fileName;
            errorMsg += " : ";
        }
        
        if (lineNumber != -1) {
            errorMsg += lineNumber + "\n";
        }

        if (sourceLine != null) {
            errorMsg += sourceLine + "\n";
        }

        if (message != null) {
            errorMsg += message;
        }
        
        return errorMsg;
    }
    
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Release the native JS object through the runtime, if it is still active
        if(jsObject != 0 && runtime !=null && runtime.isActive()) {
            // Posting hands the release to the runtime's thread instead of the finalizer thread.
            runtime.post(new KonyJSObjectDisposer(jsObject));
        }
    }
}
