/*
 * Lists the layouts of the reward ad's E template and builds a view for each: every constant
 * answers a few yes/no questions about its layout and creates its own RewardTemplateEView from a
 * parent ViewGroup. The two default constants are the only ones that report false from
 * isAppDownloadAd and have no name. The E1 and E2 constants come in vertical and horizontal pairs
 * named "E1" and "E2". getSupportTemplateTypes picks candidates for an ad from these flags, and
 * RewardTemplatePType joins the names into template strings.
 */
package com.miui.zeus.mimo.sdk.ad.reward;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.miui.zeus.mimo.sdk.ad.reward.view.RewardTemplateE1View;
import com.miui.zeus.mimo.sdk.ad.reward.view.RewardTemplateE2View;
import com.miui.zeus.mimo.sdk.ad.reward.view.RewardTemplateEDefaultView;
import com.miui.zeus.mimo.sdk.ad.reward.view.RewardTemplateHorizontalE1View;
import com.miui.zeus.mimo.sdk.ad.reward.view.RewardTemplateHorizontalE2View;
import com.miui.zeus.mimo.sdk.ad.reward.view.RewardTemplateHorizontalEDefaultView;
import com.miui.zeus.mimo.sdk.RewardTemplateEView;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;

import java.util.ArrayList;
import java.util.List;

public enum RewardTemplateEType {
    /**
     * Fallback for vertical ads that are not app downloads; its name stays null, so no template
     * string is built from it.
     */
    TEMPLATE_E_DEFAULT {
        @Override
        public boolean isAppDownloadAd() {
            return false;
        }

        @Override
        public RewardTemplateEView newTemplateView(ViewGroup parent) {
            return RewardTemplateEDefaultView.a(parent);
        }
    },
    TEMPLATE_E_DEFAULT_HORIZONTAL {
        @Override
        public boolean isAppDownloadAd() {
            return false;
        }

        @Override
        public boolean isVerticalTemplate() {
            return false;
        }

        @Override
        public RewardTemplateEView newTemplateView(ViewGroup parent) {
            return RewardTemplateHorizontalEDefaultView.a(parent);
        }
    },
    /**
     * The E1 layouts are the only ones that ask for a blurred video frame and a screenshot.
     */
    TEMPLATE_E_1("E1") {
        @Override
        public boolean isBlurVideoFrameBitmap() {
            return true;
        }

        @Override
        public boolean isNeedScreenshot() {
            return true;
        }

        @Override
        public RewardTemplateEView newTemplateView(ViewGroup parent) {
            return RewardTemplateE1View.a(parent);
        }
    },
    TEMPLATE_E_1_HORIZONTAL("E1") {
        @Override
        public boolean isBlurVideoFrameBitmap() {
            return true;
        }

        @Override
        public boolean isNeedScreenshot() {
            return true;
        }

        @Override
        public boolean isVerticalTemplate() {
            return false;
        }

        @Override
        public RewardTemplateEView newTemplateView(ViewGroup parent) {
            return RewardTemplateHorizontalE1View.a(parent);
        }
    },
    TEMPLATE_E_2("E2") {
        @Override
        public RewardTemplateEView newTemplateView(ViewGroup parent) {
            return RewardTemplateE2View.a(parent);
        }
    },
    TEMPLATE_E_2_HORIZONTAL("E2") {
        @Override
        public boolean isVerticalTemplate() {
            return false;
        }

        @Override
        public RewardTemplateEView newTemplateView(ViewGroup parent) {
            return RewardTemplateHorizontalE2View.a(parent);
        }
    };

    /**
     * Set only by the one-argument constructor, so it is null for the two default constants;
     * callers check it with TextUtils.isEmpty before use.
     */
    public String name;

    RewardTemplateEType() {
    }

    RewardTemplateEType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static List<RewardTemplateEType> getSupportTemplateTypes(@NonNull BaseAdInfo ad) {
        return getSupportTemplateTypes(ad.isAppDownloadAd(), ad.isVerticalAd());
    }

    public static List<RewardTemplateEType> getSupportTemplateTypes(boolean appDownload, boolean verticalAd) {
        List<RewardTemplateEType> list = new ArrayList<>();
        // An ad that is not an app download gets exactly one default, chosen by orientation; for
        // example, verticalAd false gives TEMPLATE_E_DEFAULT_HORIZONTAL.
        if (!appDownload) {
            list.add(verticalAd ? TEMPLATE_E_DEFAULT : TEMPLATE_E_DEFAULT_HORIZONTAL);
            return list;
        }
        // The scan follows declaration order, so a vertical app-download ad gets [TEMPLATE_E_1,
        // TEMPLATE_E_2] and a horizontal one gets the two HORIZONTAL constants; the defaults drop
        // out because they report false from isAppDownloadAd.
        for (RewardTemplateEType type : RewardTemplateEType.values()) {
            if (type.isAppDownloadAd() && type.isVerticalTemplate() == verticalAd) {
                list.add(type);
            }
        }
        return list;
    }

    /**
     * These base answers hold unless a constant overrides them: app download, vertical, no blur,
     * no screenshot.
     */
    public boolean isAppDownloadAd() {
        return true;
    }

    public boolean isSixElementOnlyHorizontal() {
        return false;
    }

    public boolean isVerticalTemplate() {
        return true;
    }

    public boolean isBlurVideoFrameBitmap() {
        return false;
    }

    public boolean isNeedScreenshot() {
        return false;
    }

    public abstract RewardTemplateEView newTemplateView(ViewGroup parent);
}
