/*
 * Sends both System.out and System.err into one ConsoleStream over an in-memory buffer; any
 * exception during setup is ignored.
 */
package app.bridge;

import java.io.ByteArrayOutputStream;

public class RuntimeInitializer {


    public static void redirectConsole() {
        try {
            ByteArrayOutputStream fos =
                    new ByteArrayOutputStream();

            ConsoleStream m = new ConsoleStream(fos);
            System.setOut(m);
            System.setErr(m);

        } catch (Exception e) {
        }
    }

}
