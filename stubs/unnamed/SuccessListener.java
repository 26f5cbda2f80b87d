// Stand-in for Play services' OnSuccessListener: told the result of a task that succeeded.
package unnamed;

public interface SuccessListener<T> {
    void onSuccess(T result);
}
