package xorkeys;

/**
 * Stand-in for the string-hiding helper xorkeys.XorKeySource, which is not part of this source.
 * It decodes nothing: each decode method returns the text it is given and each key
 * method returns 0, so hidden strings stay empty at run time.
 */
public final class XorKeySource {

    private XorKeySource() {
    }

    public static int value() {
        return 0;
    }

    public static int xorKey() {
        return 0;
    }
}
