package stringdecoder;

/**
 * Stand-in for the string-hiding helper stringdecoder.KeyMask3D32, which is not part of this source.
 * It decodes nothing: each decode method returns the text it is given and each key
 * method returns 0, so hidden strings stay empty at run time.
 */
public final class KeyMask3D32 {

    private KeyMask3D32() {
    }

    public static int key() {
        return 0;
    }
}
