package app.bridge;

/**
 * A view whose height can grow with its content; isReady tells whether auto grow is on.
 */
public interface AutoGrowSupport {
    boolean isReady();
}
