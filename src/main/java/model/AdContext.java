package model;

import android.content.Context;

/**
 * The app's context for a native ad it binds to its views.
 */
public class AdContext {

    public final Context context;

    public AdContext(Context context) {
        this.context = context;
    }
}
