/*
 * Offers scripts one function, at index 0, that connects the VM to the DebugClient singleton. It
 * logs the connection string, version and revision, calls client.connect, and then, if the client
 * reports debug mode, holds the client's monitor and waits until blockVM is false. Any other index
 * raises a LuaError with code 108.
 */
package com.solvavo.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.Library;
import com.solvavo.vm.DebugClient;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import strings.ConstantTableA;
import strings.ConstantTableB;
import strings.ConstantTableC;
import strings.ConstantTableD;
import strings.StringDecoder;

public class DebugLib implements Library
{
    static
    {
	    try
	    {
		    Class.forName("");
	    }
	    catch (Exception e)
	    {
	    }
    }

    public final static String TAG = StringDecoder.decode("",
		    (char) (ConstantTableA.seed() ^ 0x3d32bc18),
		    (char) (ConstantTableD.seed() ^ 0x194089b0));
    public final static String connect = StringDecoder.decode("",
		    (char) (ConstantTableA.seed() ^ 0x3d32bc12),
		    (char) (ConstantTableD.seed() ^ 0x194089b5));
    public final static String[] methods = { StringDecoder.decode("",
		    (char) (ConstantTableA.seed() ^ 0x3d32bc19),
		    (char) (ConstantTableB.seed() ^ 0x93abfb1f)) };

    /**
     * Expects args of {String, Double, Double}; script numbers arrive as Double and intValue
     * truncates them, so 2.7 becomes 2. Fewer elements or other types throw.
     */
    public Object[] connect(Object[] args)
    {
		String connectionString = (String)args[0];
		int version = ((Double)args[1]).intValue();
		int revision = ((Double)args[2]).intValue();

		DebugClient client = DebugClient.getInstance();

		KonyApplication.getKonyLoggerInstance().log(0,
				StringDecoder.decode("",
						(char) (ConstantTableC.seed() ^ 0x87572d69),
						(char) (ConstantTableA.seed() ^ 0x3d32bca5),
						(char) (ConstantTableC.seed() ^ 0x87572d3c)),
				StringDecoder.decode("",
						(char) (ConstantTableB.seed() ^ 0x93abfb60),
						(char) (ConstantTableA.seed() ^ 0x3d32bc7d)) + connectionString
				+ StringDecoder.decode("",
						(char) (ConstantTableD.seed() ^ 0x19408900),
						(char) (ConstantTableC.seed() ^ 0x87572d6c),
						(char) (ConstantTableD.seed() ^ 0x194089b7)) + version
				+ StringDecoder.decode("",
						(char) (ConstantTableD.seed() ^ 0x194089db),
						(char) (ConstantTableA.seed() ^ 0x3d32bc76)) + revision);
		// Logging comes first, so the parameters are recorded before the connection is attempted.
		client.connect(connectionString, version, revision);

		// The calling thread blocks here only when the client reports debug mode after connecting.
		if(client.inDebugMode())
		{
		    // Wait until the debug client releases the VM
		    synchronized(client) {
			    // blockVM is checked again after every wake, so a wake-up while it is still true
			    // goes back to waiting.
			    while(client.blockVM)
			    {
					try
					{
					    // Waiting on client releases its monitor, so other threads can take the
					    // lock while this thread is parked.
					    client.wait();
					}
					catch (InterruptedException e)
					{
				    	// No action required
					}
				}
		    }
		}

		// Returns no values to the script.
		return null;
    }

    public final static LuaTable table = new LuaTable(0,1);

    @Override
    public final Object[] execute(int funcIndex, Object[] args)
    {
	    // Only index 0 returns; every other index falls through to the LuaError below.
	    switch(funcIndex)
	    {
		    // connect
	    case 0:
		    return connect(args);
	    }
	    throw new LuaError(StringDecoder.decode("",
			    (char) (ConstantTableB.seed() ^ 0x93abfb9f),
			    (char) (ConstantTableD.seed() ^ 0x194089cb),
			    (char) (ConstantTableA.seed() ^ 0x3d32bc77)), 108);
    }

    @Override
    public String[] getMethods()
    {
	    return methods;
    }

    @Override
    public String getNameSpace()
    {
	    return StringDecoder.decode("",
			    (char) (ConstantTableA.seed() ^ 0x3d32bcaf),
			    (char) (ConstantTableC.seed() ^ 0x87572df9),
			    (char) (ConstantTableD.seed() ^ 0x194089b2));
    }
}
