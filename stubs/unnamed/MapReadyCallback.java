// Stand-in for Google Maps' OnMapReadyCallback: told when the map can be used.
package unnamed;

public interface MapReadyCallback {
    void onMapReady(MapController map);
}
