package com.wellato.binarydatamanager.util;

import com.wellato.binarydatamanager.misc.BinaryLogger;
import com.wellato.binarydatamanager.misc.Chunk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileHandler{

    private Chunk chunk;
	private String filePath = null;
	
	public FileHandler(String filePath) {
		this.filePath = filePath;
	}
	
	public void deleteFile() throws IOException{
		boolean deleteSuccess = true;
		File f = new File(filePath);
		if(f.exists()){
			BinaryLogger.logDebug("[FileHandler deleteFile] - Deleting file at " + filePath);
			deleteSuccess = f.delete();
		}
		BinaryLogger.logDebug("[FileHandler deleteFile] - Delete result is "+deleteSuccess);
	}

    public void setChunk(Chunk chunk) {
        this.chunk = chunk;
    }

    public long getFileSize(){
	    if(filePath == null){
	        return 0;
        }
        File f = new File(filePath);
	    if(!f.isDirectory())
            return f.length();
	    return -1;
    }

	public void writeChunk() throws IOException, NullPointerException{
		if(chunk == null || chunk.getBuffer().length == 0){
			throw new NullPointerException("Cannot write empty or null chunk into the file.");
		}
			
		BinaryLogger.logDebug("Writing data chunk to the file "+ filePath);
		File file = new File(filePath);
		if (!file.exists()) {
			BinaryLogger.logDebug("File doesn't exist at the given filePath. Creating one "+ filePath);
			file.createNewFile();
		}

		file.setReadable(true);
		file.setWritable(true);

		FileOutputStream out = null;

		// Overwrites the existing file.
		if (chunk.getOffset() == 0) {
			out = new FileOutputStream(file, false);
		} else {
			out = new FileOutputStream(file, true);
		}

		out.write(chunk.getBuffer());
		out.flush();
		out.close();

		BinaryLogger.logDebug("Amount of data written to the file -> "+	chunk.getBuffer().length);
	}
}
