/*
 * Decodes the bundled logo drawable into a Bitmap from the application's resources.
 */
package ad.click;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.ad.util.AppContextHolder;

import com.xiaomi.ad.mediation.mimonew.R;

public class LogoLoader {

    /**
     * 加载 logo 图片
     *
     * @return logo 原始 bitmap
     */
    public static Bitmap loadLogo() {
        // Returns null when no application is held yet, and decodes a new bitmap on every call.
        if (AppContextHolder.getApplication() != null) {
            return BitmapFactory.decodeResource(AppContextHolder.getApplication().getResources(), R.drawable.jad_logo_normal);
        }
        return null;
    }
}
