/*
 * Carries the outcome of an HTTP call into a Runnable: setResult stores the status, body text,
 * error code and response map, and run later hands them to one of three abstract callbacks that a
 * subclass implements. setResult has to be called before run, because run reads only these stored
 * fields.
 */
package app.bridge;

import java.util.HashMap;

public abstract class HttpTask implements Runnable
{

    private int status;
    private String content;
    private HashMap<String, Object> responseInfo;
    private int errorCode;

    @Override
    public void run()
    {
        // Only statuses 100, 200, 300, 400 and 500 are dispatched; any other value, including the
        // default 0 when setResult was never called, makes run do nothing.
        switch(status){
            case 400:
                onClientError(content, responseInfo);
                break;
            case 200: //intentional fall-through
            case 300: //intentional fall-through
            case 100: //intentional fall-through
                onStatus(status);
                break;
            case 500:
                onServerError(errorCode, content, responseInfo);
                break;
        }
    }
    protected abstract void onStatus(int code);

    protected abstract void onServerError(int code, String extra, HashMap<String, Object> bundle);

    protected abstract void onClientError(String extra, HashMap<String, Object> bundle);

    protected abstract HttpTask copyTask();

    /**
     * Not for public consumption.
     */
    void setResult(int invocationStatus, String content, int errorcode, HashMap<String, Object> httpresponseinfo)
    {
        status = invocationStatus;
        this.content = content;
        errorCode = errorcode;
        this.responseInfo = httpresponseinfo;
    }

}
