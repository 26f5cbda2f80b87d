package unnamed;

/**
 * Told the position of a saved place tapped on the map screen.
 */
public interface AddressClickListener extends ValueListener {
}
