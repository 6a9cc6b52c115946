/*
 * Looks up the localized text for a message key in one of two resource projects, first creating
 * and registering an integrated context when none is current, and returns the given default if
 * there is still no context.
 */
package kd.bos.qing.plugin.i18n;

import com.kingdee.bos.qing.common.context.QingContext;

import kd.bos.mservice.qingshared.common.context.QingIntegratedContext;

public class Messages {
	public static enum ProjectName {
		/**
		 * Each constant holds the resource path passed to the language manager as the project
		 * name.
		 */
		BOS_QING_PLUGIN_SHARED("resources/bos-qing-plugin-shared") , BOS_QING_PLUGIN("resources/bos-qing-plugin");
		public final String value;
		ProjectName(String value){
			this.value=value;
		}
		public String getValue() {
			return value;
		}
	}
	
	
	public static String getMLS(String key, String defaultInfo,ProjectName projectName) {
		QingContext qingContext = QingContext.getCurrent();
		if (qingContext == null) {
			createContext();
			// Re-read after registering, since the lookup needs the current context.
			qingContext = QingContext.getCurrent();
		}
		if (qingContext != null) {
			return qingContext.getIi18nContext().getLanManager()
					.getLangMessage(key,projectName.getValue(), defaultInfo);
		}
		return defaultInfo;
	}

	private static void createContext() {
		QingContext qingContext = new QingIntegratedContext();
		QingContext.setCurrent(qingContext);
	}
}
