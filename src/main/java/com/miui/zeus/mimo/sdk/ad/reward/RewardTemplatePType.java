/*
 * Maps a reward ad's template string to a P template layout and builds that layout's view. Each
 * constant owns tags such as "incentiveVideoVertical_P1" and expands them into full template
 * strings by appending "_" and the names of the E types that fit its own download flag and
 * orientation, which ties this enum to RewardTemplateEType. isNewStyle and typeOf match the ad's
 * getTemplateType() against those strings, and getRewardTemplateEType recovers which E layout a
 * matched string names. The two default constants have no tags and no strings, so they are reached
 * only as fallbacks chosen by the ad's orientation.
 */
package com.miui.zeus.mimo.sdk.ad.reward;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.miui.zeus.mimo.sdk.ad.reward.view.RewardTemplateHorizontalP1View;
import com.miui.zeus.mimo.sdk.ad.reward.view.RewardTemplateHorizontalP2View;
import com.miui.zeus.mimo.sdk.ad.reward.view.RewardTemplateHorizontalP3View;
import com.miui.zeus.mimo.sdk.ad.reward.view.RewardTemplateHorizontalPDefaultView;
import com.miui.zeus.mimo.sdk.ad.reward.view.RewardTemplateP1View;
import com.miui.zeus.mimo.sdk.ad.reward.view.RewardTemplateP2View;
import com.miui.zeus.mimo.sdk.ad.reward.view.RewardTemplatePDefaultView;
import com.miui.zeus.mimo.sdk.RewardTemplatePView;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;

import java.util.ArrayList;
import java.util.List;

public enum RewardTemplatePType {
    /**
     * Fallback for vertical ads; its tag array and template list are empty, so no template string
     * can select it directly.
     */
    TEMPLATE_P_DEFAULT {
        @Override
        public String[] getSupportTemplateTags() {
            return new String[0];
        }

        @Override
        public boolean isAppDownloadAd() {
            return false;
        }

        @Override
        public RewardTemplatePView newTemplateView(ViewGroup parent) {
            return RewardTemplatePDefaultView.a(parent);
        }

        @Override
        public List<String> getSupportTemplateTypes() {
            return new ArrayList<>();
        }

        @Override
        public RewardTemplatePView newTemplateView(Context context) {
            return RewardTemplatePDefaultView.a(context);
        }
    },
    TEMPLATE_P_DEFAULT_HORIZONTAL {
        @Override
        public String[] getSupportTemplateTags() {
            return new String[0];
        }

        @Override
        public boolean isAppDownloadAd() {
            return false;
        }

        @Override
        public boolean isVerticalTemplate() {
            return false;
        }

        @Override
        public RewardTemplatePView newTemplateView(ViewGroup parent) {
            return RewardTemplateHorizontalPDefaultView.a(parent);
        }

        @Override
        public List<String> getSupportTemplateTypes() {
            return new ArrayList<>();
        }

        @Override
        public RewardTemplatePView newTemplateView(Context context) {
            return RewardTemplateHorizontalPDefaultView.a(context);
        }
    },
    // 竖版激励P1模板 P1下存在多种布局样式
    TEMPLATE_P_1 {
        @Override
        public String[] getSupportTemplateTags() {
            return new String[]{"incentiveVideoVertical_P1"};
        }

        @Override
        public RewardTemplatePView newTemplateView(ViewGroup parent) {
            return RewardTemplateP1View.a(parent);
        }

        // Builds one string per tag and named E type: with isAppDownloadAd true and vertical true,
        // the E list is [TEMPLATE_E_1, TEMPLATE_E_2], which gives "incentiveVideoVertical_P1_E1"
        // and "incentiveVideoVertical_P1_E2".
        @Override
        public List<String> getSupportTemplateTypes() {
            List<String> list = new ArrayList<>();
            String[] tags = getSupportTemplateTags();
            for (String tag : tags) {
                // The E list depends only on this constant's flags and not on the tag, so it is
                // the same on each pass of the outer loop.
                List<RewardTemplateEType> types = RewardTemplateEType.getSupportTemplateTypes(isAppDownloadAd(),
                        isVerticalTemplate());
                for (RewardTemplateEType type : types) {
                    // Skips E types without a name, such as the defaults, which would otherwise
                    // give a string like tag + "_null".
                    if (TextUtils.isEmpty(type.getName())) {
                        continue;
                    }
                    list.add(tag + "_" + type.getName());
                }
            }
            return list;
        }

        @Override
        public RewardTemplatePView newTemplateView(Context context) {
            return RewardTemplateP1View.a(context);
        }
    },
    TEMPLATE_P_1_HORIZONTAL {
        @Override
        public String[] getSupportTemplateTags() {
            return new String[]{"incentiveVideoHorizontal_P1"};
        }

        @Override
        public boolean isVerticalTemplate() {
            return false;
        }

        @Override
        public RewardTemplatePView newTemplateView(ViewGroup parent) {
            return RewardTemplateHorizontalP1View.a(parent);
        }

        // Same expansion as the vertical P1, but with isVerticalTemplate false it pairs the tag
        // with the horizontal E types, giving "incentiveVideoHorizontal_P1_E1" and
        // "incentiveVideoHorizontal_P1_E2".
        @Override
        public List<String> getSupportTemplateTypes() {
            List<String> list = new ArrayList<>();
            String[] tags = getSupportTemplateTags();
            for (String tag : tags) {
                List<RewardTemplateEType> types = RewardTemplateEType.getSupportTemplateTypes(isAppDownloadAd(),
                        isVerticalTemplate());
                for (RewardTemplateEType type : types) {
                    if (TextUtils.isEmpty(type.getName())) {
                        continue;
                    }
                    list.add(tag + "_" + type.getName());
                }
            }
            return list;
        }

        @Override
        public RewardTemplatePView newTemplateView(Context context) {
            return RewardTemplateHorizontalP1View.a(context);
        }
    },
    /**
     * The vertical P2 accepts "incentiveVideoVertical_P2_E1" and "incentiveVideoVertical_P2_E2".
     */
    TEMPLATE_P_2 {
        @Override
        public String[] getSupportTemplateTags() {
            return new String[]{"incentiveVideoVertical_P2"};
        }

        @Override
        public RewardTemplatePView newTemplateView(ViewGroup parent) {
            return RewardTemplateP2View.a(parent);
        }

        @Override
        public List<String> getSupportTemplateTypes() {
            List<String> list = new ArrayList<>();
            String[] tags = getSupportTemplateTags();
            for (String tag : tags) {
                List<RewardTemplateEType> types = RewardTemplateEType.getSupportTemplateTypes(isAppDownloadAd(),
                        isVerticalTemplate());
                for (RewardTemplateEType type : types) {
                    if (TextUtils.isEmpty(type.getName())) {
                        continue;
                    }
                    list.add(tag + "_" + type.getName());
                }
            }
            return list;
        }

        @Override
        public RewardTemplatePView newTemplateView(Context context) {
            return RewardTemplateP2View.a(context);
        }
    },
    /**
     * The horizontal P2 accepts "incentiveVideoHorizontal_P2_E1" and
     * "incentiveVideoHorizontal_P2_E2".
     */
    TEMPLATE_P_2_HORIZONTAL {
        @Override
        public String[] getSupportTemplateTags() {
            return new String[]{"incentiveVideoHorizontal_P2"};
        }

        @Override
        public boolean isVerticalTemplate() {
            return false;
        }

        @Override
        public RewardTemplatePView newTemplateView(ViewGroup parent) {
            return RewardTemplateHorizontalP2View.a(parent);
        }

        @Override
        public List<String> getSupportTemplateTypes() {
            List<String> list = new ArrayList<>();
            String[] tags = getSupportTemplateTags();
            for (String tag : tags) {
                List<RewardTemplateEType> types = RewardTemplateEType.getSupportTemplateTypes(isAppDownloadAd(),
                        isVerticalTemplate());
                for (RewardTemplateEType type : types) {
                    if (TextUtils.isEmpty(type.getName())) {
                        continue;
                    }
                    list.add(tag + "_" + type.getName());
                }
            }
            return list;
        }

        @Override
        public RewardTemplatePView newTemplateView(Context context) {
            return RewardTemplateHorizontalP2View.a(context);
        }
    },
    /**
     * A horizontal layout with no vertical counterpart; it is the only constant here that reports
     * true from isSixElementOnlyHorizontal.
     */
    TEMPLATE_P_3_HORIZONTAL {
        @Override
        public String[] getSupportTemplateTags() {
            return new String[]{"incentiveVideoHorizontal_P3"};
        }

        @Override
        public boolean isVerticalTemplate() {
            return false;
        }

        @Override
        public RewardTemplatePView newTemplateView(ViewGroup parent) {
            return RewardTemplateHorizontalP3View.a(parent);
        }

        @Override
        public List<String> getSupportTemplateTypes() {
            List<String> list = new ArrayList<>();
            String[] tags = getSupportTemplateTags();
            for (String tag : tags) {
                List<RewardTemplateEType> types = RewardTemplateEType.getSupportTemplateTypes(isAppDownloadAd(),
                        isVerticalTemplate());
                for (RewardTemplateEType type : types) {
                    if (TextUtils.isEmpty(type.getName())) {
                        continue;
                    }
                    list.add(tag + "_" + type.getName());
                }
            }
            return list;
        }

        @Override
        public RewardTemplatePView newTemplateView(Context context) {
            return RewardTemplateHorizontalP3View.a(context);
        }

        @Override
        public boolean isSixElementOnlyHorizontal() {
            return true;
        }
    };

    /**
     * 判断是否是P版激励新样式
     */
    public static boolean isNewStyle(BaseAdInfo ad) {
        if (ad == null) {
            return false;
        }
        String templateName = ad.getTemplateType();
        if (TextUtils.isEmpty(templateName)) {
            return false;
        }
        // Checks every constant. The defaults contribute empty lists, so a match means the string
        // is one of the P1, P2 or P3 tag-plus-E strings; for example,
        // "incentiveVideoHorizontal_P3_E2" returns true. Unlike typeOf, this ignores whether the
        // ad is an app download and what its orientation is.
        RewardTemplatePType[] types = RewardTemplatePType.values();
        for (RewardTemplatePType type : types) {
            List<String> templateTypes = type.getSupportTemplateTypes();
            for (String templateType : templateTypes) {
                if (TextUtils.equals(templateType, templateName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static RewardTemplatePType typeOf(@NonNull BaseAdInfo ad) {
        String templateName = ad.getTemplateType();
        // Without a template string, or for an ad that is not an app download, the choice rests
        // only on orientation: a vertical ad gets TEMPLATE_P_DEFAULT, and any other ad gets
        // TEMPLATE_P_DEFAULT_HORIZONTAL.
        if (TextUtils.isEmpty(templateName) || !ad.isAppDownloadAd()) {
            return ad.isVerticalAd() ? TEMPLATE_P_DEFAULT : TEMPLATE_P_DEFAULT_HORIZONTAL;
        }
        RewardTemplatePType[] types = RewardTemplatePType.values();
        // The first constant in declaration order whose strings contain the name wins, and the
        // defaults are skipped outright because they report false from isAppDownloadAd; for
        // example, "incentiveVideoVertical_P2_E1" returns TEMPLATE_P_2.
        for (RewardTemplatePType type : types) {
            if (!type.isAppDownloadAd()) {
                continue;
            }
            List<String> templateTypes = type.getSupportTemplateTypes();
            for (String templateType : templateTypes) {
                if (TextUtils.equals(templateType, templateName)) {
                    return type;
                }
            }
        }
        // A name that no constant produces falls back to the default for the ad's orientation, the
        // same as the early return.
        return ad.isVerticalAd() ? TEMPLATE_P_DEFAULT : TEMPLATE_P_DEFAULT_HORIZONTAL;
    }

    /**
     * These base answers hold unless a constant overrides them: app download, vertical, not
     * six-element-only.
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

    /**
     * Tags are only prefixes; the full template strings come from getSupportTemplateTypes.
     */
    public abstract String[] getSupportTemplateTags();

    /**
     * Two factories for the same layout, one from a parent ViewGroup and one from a Context; each
     * constant forwards the argument to its own view class.
     */
    public abstract RewardTemplatePView newTemplateView(ViewGroup parent);

    public abstract RewardTemplatePView newTemplateView(Context context);

    public abstract List<String> getSupportTemplateTypes();

    /**
     * 获取P版激励当前使用的E的类型
     */
    public RewardTemplateEType getRewardTemplateEType(@NonNull BaseAdInfo ad) {
        String templateName = ad.getTemplateType();
        // Same early fallback as typeOf, but it returns the E default for the ad's orientation.
        if (TextUtils.isEmpty(templateName) || !ad.isAppDownloadAd()) {
            return ad.isVerticalAd() ? RewardTemplateEType.TEMPLATE_E_DEFAULT : RewardTemplateEType.TEMPLATE_E_DEFAULT_HORIZONTAL;
        }
        String[] tags = getSupportTemplateTags();
        for (String tag : tags) {
            // Unlike getSupportTemplateTypes, this E list comes from the ad's orientation rather
            // than this constant's, with the download flag fixed to true, so only the named E1 and
            // E2 constants of that orientation take part.
            List<RewardTemplateEType> eTypeList = RewardTemplateEType.getSupportTemplateTypes(true,
                    ad.isVerticalAd());
            for (RewardTemplateEType eType : eTypeList) {
                if (TextUtils.isEmpty(eType.getName())) {
                    continue;
                }
                // Example: on TEMPLATE_P_1 with a vertical ad and template
                // "incentiveVideoVertical_P1_E2", the second candidate matches and TEMPLATE_E_2 is
                // returned.
                if (TextUtils.equals(tag + "_" + eType.getName(), templateName)) {
                    return eType;
                }
            }
        }
        // A name built from another constant's tag never matches here, so it falls back to the E
        // default for the ad's orientation.
        return ad.isVerticalAd() ? RewardTemplateEType.TEMPLATE_E_DEFAULT : RewardTemplateEType.TEMPLATE_E_DEFAULT_HORIZONTAL;
    }
}
