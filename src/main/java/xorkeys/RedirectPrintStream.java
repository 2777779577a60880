package xorkeys;

import java.io.OutputStream;
import java.io.PrintStream;

/**
 * The print stream SystemOutRedirect puts in place of System.out and System.err: it writes to the
 * stream it is given.
 */
public class RedirectPrintStream extends PrintStream {

	public RedirectPrintStream(OutputStream out) {
		super(out, true);
	}
}
