package xorkeys;

/**
 * Stand-in for the string-hiding helper xorkeys.XorKey3FB2, which is not part of this source.
 * It decodes nothing: each decode method returns the text it is given and each key
 * method returns 0, so hidden strings stay empty at run time.
 */
public final class XorKey3FB2 {

    private XorKey3FB2() {
    }

    public static int key() {
        return 0;
    }
}
