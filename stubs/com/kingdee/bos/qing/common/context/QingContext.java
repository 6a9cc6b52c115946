// Stand-in for the embedded analysis product's context: this thread's current context. Its language manager
// answers the default text.
package com.kingdee.bos.qing.common.context;

public class QingContext {
    private static final ThreadLocal<QingContext> CURRENT = new ThreadLocal<>();

    private final I18nContext i18nContext = new I18nContext();

    public static QingContext getCurrent() {
        return CURRENT.get();
    }

    public static void setCurrent(QingContext context) {
        CURRENT.set(context);
    }

    public I18nContext getIi18nContext() {
        return i18nContext;
    }

    public static class I18nContext {
        private final LanManager lanManager = new LanManager();

        public LanManager getLanManager() {
            return lanManager;
        }
    }

    public static class LanManager {

        public String getLangMessage(String key, String project, String defaultText) {
            return defaultText;
        }
    }
}
