package decoder;

/**
 * Stand-in for the string-hiding helper decoder.XorKeyB, which is not part of this source.
 * It decodes nothing: each decode method returns the text it is given and each key
 * method returns 0, so hidden strings stay empty at run time.
 */
public final class XorKeyB {

    private XorKeyB() {
    }

    public static int getKey() {
        return 0;
    }

    public static int key() {
        return 0;
    }

    public static int key3() {
        return 0;
    }

    public static int keyB() {
        return 0;
    }
}
