package com.wellato.binarydatamanager.uploadHandlers;

import com.wellato.TaskFramework.Core.Task;
import com.wellato.binarydatamanager.exception.BinaryDataException;

import java.util.HashMap;

/**
 * Second stage of an online upload: sends the bytes to the backend that the upload template of the
 * first stage names, in the template's upload mode.
 */
public abstract class AbstractBackendUploadHandlerTask extends Task {

    public AbstractBackendUploadHandlerTask(String taskName) {
        super(taskName);
    }

    /**
     * Fills the template's placeholders from inputParams and takes the target url and headers from
     * it.
     */
    public abstract void parseTemplate(String template, HashMap<String, Object> inputParams) throws BinaryDataException;

    public abstract void uploadToBackend(String fileName, byte[] fileBytes) throws BinaryDataException;
}
