package stringcodec;

/**
 * Stand-in for the string-hiding helper stringcodec.XorKeyD, which is not part of this source.
 * It decodes nothing: each decode method returns the text it is given and each key
 * method returns 0, so hidden strings stay empty at run time.
 */
public final class XorKeyD {

    private XorKeyD() {
    }

    public static int getKey() {
        return 0;
    }

    public static int key() {
        return 0;
    }

    public static int seed() {
        return 0;
    }

    public static int value() {
        return 0;
    }

    public static int xorKeyD() {
        return 0;
    }
}
