// Stand-in for Play services' Preconditions: argument checks.
package unnamed;

public final class Preconditions {

    private Preconditions() {
    }

    /** @throws IllegalArgumentException when {@code expression} is false */
    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }
}
