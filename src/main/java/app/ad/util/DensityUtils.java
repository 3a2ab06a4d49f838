package app.ad.util;

import android.content.Context;
import android.content.res.Resources;

public class DensityUtils {

    /**
     * dp to px, rounded; the system density is used without a context.
     */
    public static int dpToPx(Context context, float dp) {
        Resources resources = context != null ? context.getResources() : Resources.getSystem();
        return (int) (dp * resources.getDisplayMetrics().density + 0.5f);
    }
}
