package target;

import transition.Transition;

/**
 * Receives the outcome of an image load on the main thread.
 */
public abstract class ImageTarget<T> {

    public void onLoadStarted(T placeholder) {
    }

    public void onLoadFailed(T errorDrawable) {
    }

    public abstract void onLoadCleared(T placeholder);

    public abstract void onResourceReady(T resource, Transition<? super T> transition);
}
