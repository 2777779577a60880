package xorkeys;

/**
 * Stand-in for the string-hiding helper xorkeys.XorKeyProviderC, which is not part of this source.
 * It decodes nothing: each decode method returns the text it is given and each key
 * method returns 0, so hidden strings stay empty at run time.
 */
public final class XorKeyProviderC {

    private XorKeyProviderC() {
    }

    public static int getKey() {
        return 0;
    }

    public static int getKeyC() {
        return 0;
    }

    public static int getKeyPart() {
        return 0;
    }

    public static int getKeyTwo() {
        return 0;
    }

    public static int getXorKeyC() {
        return 0;
    }

    public static int key() {
        return 0;
    }

    public static int keyC() {
        return 0;
    }

    public static int nextKey() {
        return 0;
    }

    public static int nextKeyC() {
        return 0;
    }

    public static int tertiaryKey() {
        return 0;
    }

    public static int xorKey() {
        return 0;
    }
}
