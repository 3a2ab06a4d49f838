package transition;

/**
 * How a loaded image appears; the loader shows it at once and passes none.
 */
public interface Transition<R> {
}
