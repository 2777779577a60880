package com.solvavo.api.ui;

/**
 * Interface for VirtualMode DataFetchHandler
 */
public interface DataFetchHandler {

     /**
      * Called to request data for the rows, or to reset it when bReset is true.
      */
     void onDataFetchEvent(boolean bReset);
}
