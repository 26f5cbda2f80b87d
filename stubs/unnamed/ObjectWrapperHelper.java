// Stand-in for Play services' ObjectWrapper helpers: wraps an object in an IObjectWrapper and
// gets it back.
package unnamed;

public final class ObjectWrapperHelper {

    private ObjectWrapperHelper() {
    }

    private static final class Holder implements IObjectWrapper {
        final Object value;

        Holder(Object value) {
            this.value = value;
        }
    }

    public static IObjectWrapper wrap(Object value) {
        return new Holder(value);
    }

    /**
     * The object given to {@link #wrap}; null for null.
     *
     * @throws IllegalArgumentException for a wrapper not made by {@link #wrap}
     */
    public static Object unwrap(IObjectWrapper wrapper) {
        if (wrapper == null) {
            return null;
        }
        if (!(wrapper instanceof Holder)) {
            throw new IllegalArgumentException("not a wrapper made by ObjectWrapperHelper.wrap: "
                    + wrapper.getClass().getName());
        }
        return ((Holder) wrapper).value;
    }
}
