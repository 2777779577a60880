/*
 * Runnable holding one API name and its arguments; run calls owner.callApi with them and stores
 * the return in owner.result, replacing any earlier value.
 */
package app.bridge;

class DeferredApiCall implements Runnable {
  
        final LibraryFactory.UiThreadLibrary owner;
        final String api;
        final Object[] params;
 
        DeferredApiCall(LibraryFactory.UiThreadLibrary owner, String api_name, Object[] params) {
           this.owner = owner; this.api = api_name; this.params = params;
        }
 
        @Override
        public void run() {
           owner.result = owner.callApi(api, params);
        }
     }
