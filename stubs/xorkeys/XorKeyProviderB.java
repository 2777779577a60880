package xorkeys;

/**
 * Stand-in for the string-hiding helper xorkeys.XorKeyProviderB, which is not part of this source.
 * It decodes nothing: each decode method returns the text it is given and each key
 * method returns 0, so hidden strings stay empty at run time.
 */
public final class XorKeyProviderB {

    private XorKeyProviderB() {
    }

    public static int getKey() {
        return 0;
    }

    public static int getKeyB() {
        return 0;
    }

    public static int getKeyPart() {
        return 0;
    }

    public static int getKeyThree() {
        return 0;
    }

    public static int key() {
        return 0;
    }

    public static int keyA() {
        return 0;
    }

    public static int keyB() {
        return 0;
    }

    public static int nextKey() {
        return 0;
    }

    public static int nextKeyB() {
        return 0;
    }

    public static int secondaryKey() {
        return 0;
    }

    public static int xorKey() {
        return 0;
    }
}
