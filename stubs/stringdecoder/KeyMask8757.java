package stringdecoder;

/**
 * Stand-in for the string-hiding helper stringdecoder.KeyMask8757, which is not part of this source.
 * It decodes nothing: each decode method returns the text it is given and each key
 * method returns 0, so hidden strings stay empty at run time.
 */
public final class KeyMask8757 {

    private KeyMask8757() {
    }

    public static int key() {
        return 0;
    }
}
