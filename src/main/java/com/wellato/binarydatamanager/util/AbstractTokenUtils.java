package com.wellato.binarydatamanager.util;

import com.wellato.binarydatamanager.exception.BinaryDataException;

import java.util.HashMap;

/**
 * Signs a binary request: the headers a signer computes for the request it was built for.
 */
public abstract class AbstractTokenUtils {

    public abstract HashMap<String, String> getRequestHeaders() throws BinaryDataException;
}
