/*
 * Runs one HTTP service call on its own thread and reports progress to a callback through a
 * handler. run posts status 100, connects, posts 200, and reads the response. It then posts 300 if
 * the connection was cut, or otherwise 400 or 500 with the outcome. cancel disconnects from
 * another thread.
 */
package app.bridge;

import com.solvavo.android.KonyApplication;

import java.util.HashMap;

public class ServiceInvokerThread extends Thread implements ItemListener, AsyncHttpTask {
  private HttpServiceConnection invoker;
  private HttpTask callback;
  private HandlerHolder handler;
  private String logTag = "ServiceInvAsyncURLConn";

  ServiceInvokerThread(HttpServiceConnection serviceinvoker, HandlerHolder handler, HttpTask callback) {
    this.invoker = serviceinvoker;
    this.handler = handler;
    this.callback = callback;
  }

  @Override
  public void run() {
    if (invoker == null) {
      return;
    }

    String response = null;
    boolean isSuccess = false;
    int errorcode = -1;
    HashMap<String, Object> httpresponseinfo = null;
    HttpTask syncHttpClientCallback;

    try {
      if (callback != null) {
        callback.setResult(100, null, -1, null);
        handler.post(callback);
      }
      invoker.connect();
      // Later results go on callback.copy() rather than on callback itself, which was already
      // posted with status 100.
      if (callback != null) {
        syncHttpClientCallback = callback.copy();
        syncHttpClientCallback.setResult(200, null, -1, null);
        handler.post(syncHttpClientCallback);
      }
      Object[] result = HttpServiceConnection.processResponse(invoker);
      response = (String) result[0];
      httpresponseinfo = (HashMap<String, Object>) result[1];
      isSuccess = true;
    } catch (ServiceException e) {
      KonyApplication.getInstance().log(0, logTag, e.getMessage());
      response = e.getErrorMessage();
      errorcode = e.getErrorCode();
      httpresponseinfo = e.getResponseInfo();
    } finally {
      // The final report is posted even when another exception type escapes. In that case
      // isSuccess stays false, so it carries 500 with a null response and error code -1.
      if (callback != null) {
        syncHttpClientCallback = callback.copy();
        if (invoker.isDisconnected()) {
          syncHttpClientCallback.setResult(300, null, -1, null);
        } else {
          syncHttpClientCallback
              .setResult(isSuccess ? 400 : 500, response, errorcode,
                  httpresponseinfo);
        }
        handler.post(syncHttpClientCallback);
      }
      invoker.execute();
      invoker = null;
    }
  }

  public void onSim(automation sim) {

  }

  @Override
  public void onItemSelected(int position) {

  }

  @Override
  public void cancel() {
    // Read once into a local because run sets the field to null in its finally block.
    HttpServiceConnection invoker = this.invoker;
    if (invoker != null) {
      invoker.disconnect();
    }
  }

  @Override
  public void onDismiss() {
    cancel();
  }
}
