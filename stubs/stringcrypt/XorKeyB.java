package stringcrypt;

/**
 * Stand-in for the string-hiding helper stringcrypt.XorKeyB, which is not part of this source.
 * It decodes nothing: each decode method returns the text it is given and each key
 * method returns 0, so hidden strings stay empty at run time.
 */
public final class XorKeyB {

    private XorKeyB() {
    }

    public static int getKey() {
        return 0;
    }
}
