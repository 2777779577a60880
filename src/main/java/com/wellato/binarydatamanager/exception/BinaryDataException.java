/*
 * Exception that records the blob id an operation failed on and a list of further throwables that
 * can be added after construction. toString folds all of them into one multi-line report.
 */
package com.wellato.binarydatamanager.exception;

import com.wellato.sdkcommons.Exceptions.BaseException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BinaryDataException extends BaseException {

	private String blobId;
	
	/**
	 * Both constructors create this list empty, so it is never null. getInnerExceptions returns
	 * the live list, so anything a caller adds to it also shows up in toString.
	 */
	private List<Throwable> innerExceptions;
	
	public BinaryDataException(int errCode, String errMsg, String blobId) {
		super(errCode, "Binary", errMsg);
		this.blobId = blobId;
		innerExceptions = new ArrayList<Throwable>();
	}
	
	public BinaryDataException(int errCode, String errMsg, Throwable e, String blobId) {
		super(errCode, errMsg, e);
		this.blobId = blobId;
		innerExceptions = new ArrayList<Throwable>();
	}
	
	public void addInnerException(Throwable e) {
		innerExceptions.add(e);
	}
	
	public String getBlobId() {
		return blobId;
	}
	
    public List<Throwable> getInnerExceptions() {
		return innerExceptions;
	}
    
    @Override
    public String toString() {
    	StringBuilder sb = new StringBuilder();
    	// For example, with two inner exceptions the text has three lines: the base description
    	// with the blob id, then one line for each inner exception, each ending in a newline.
    	sb.append(String.format("%s caused for blob id %s\n", super.toString(), blobId));
    	
    	Iterator<Throwable> exIterator = innerExceptions.iterator();
    	while (exIterator.hasNext()) {
    		sb.append(exIterator.next().toString() + "\n");
    	}
    
    	return sb.toString();
    }
	

}
