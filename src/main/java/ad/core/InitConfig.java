/*
 * Carries the app id, debug flag and custom controller into SdkInitializer.init. Values are
 * gathered on the Builder and copied once by build(). Fields never set keep their defaults of null
 * or false.
 */
package ad.core;

import controller.CustomController;

public class InitConfig {
    public boolean debug;
    public CustomController customController;
    public String appId;

    /**
     * Copies field by field, so later changes to the builder do not affect this config, though the
     * controller object itself is shared.
     */
    public InitConfig(Builder builder) {
        this.appId = builder.appId;
        this.debug = builder.debug;
        this.customController = builder.customController;
    }

    public static class Builder {
        public boolean debug;
        public CustomController customController;
        public String appId;


        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setCustomController(CustomController customController) {
            this.customController = customController;
            return this;
        }


        public InitConfig build() {
            return new InitConfig(this);
        }
    }

    public boolean isDebug() {
        return debug;
    }

    public CustomController getCustomController() {
        return customController;
    }

    public String getAppId() {
        return appId;
    }


}
