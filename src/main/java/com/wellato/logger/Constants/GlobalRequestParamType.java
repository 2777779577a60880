package com.wellato.logger.Constants;

/**
 * Kinds of global request parameters that the network logger adds to each request.
 */
public enum GlobalRequestParamType {
	headers, queryparams
}
