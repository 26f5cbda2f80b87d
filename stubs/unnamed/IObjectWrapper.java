// Stand-in for Play services' IObjectWrapper: an opaque handle to an object
// (see ObjectWrapperHelper).
package unnamed;

public interface IObjectWrapper {
}
