package xorkeys;

/**
 * Stand-in for the string-hiding helper xorkeys.XorKeyA086, which is not part of this source.
 * It decodes nothing: each decode method returns the text it is given and each key
 * method returns 0, so hidden strings stay empty at run time.
 */
public final class XorKeyA086 {

    private XorKeyA086() {
    }

    public static int key() {
        return 0;
    }
}
