package xorkeys;

/**
 * Stand-in for the string-hiding helper xorkeys.XorKeyProviderA, which is not part of this source.
 * It decodes nothing: each decode method returns the text it is given and each key
 * method returns 0, so hidden strings stay empty at run time.
 */
public final class XorKeyProviderA {

    private XorKeyProviderA() {
    }

    public static int getKey() {
        return 0;
    }

    public static int getKeyA() {
        return 0;
    }

    public static int getKeyFour() {
        return 0;
    }

    public static int getKeyPart() {
        return 0;
    }

    public static int getXorKey() {
        return 0;
    }

    public static int key() {
        return 0;
    }

    public static int keyA() {
        return 0;
    }

    public static int nextKey() {
        return 0;
    }

    public static int nextKeyA() {
        return 0;
    }

    public static int primaryKey() {
        return 0;
    }

    public static int xorKey() {
        return 0;
    }
}
