/*
 * Handles the setTabDirtyStatus event by storing "true" or "false" in the view's page cache, and
 * isDirtyStatus reads that value back for other code that has the same view.
 */
package kd.bos.qing.plugin.actionhandler;

import com.alibaba.fastjson.JSON;

import kd.bos.form.IFormView;
import kd.bos.form.events.CustomEventArgs;

/**
 * 记录标签页的“dirty”状态，事件参数为{"dirty":true}或{"dirty":false}
 */
public class SetTabDirtyStatusActionHandler implements IQingActionHandler {

    private static final String DIRTY = "dirty";

    private static final String TAB_DIRTY_STATUS = "qingTabDirtyStatus";

    @Override
    public String getActionName() {
        return "setTabDirtyStatus";
    }

    @Override
    public void handle(CustomEventArgs e, IFormView view) {
        // fastjson's getBooleanValue yields false when "dirty" is absent, so {} clears the flag;
        // {"dirty":true} stores the string "true".
        boolean dirty = JSON.parseObject(e.getEventArgs()).getBooleanValue(DIRTY);
        view.getPageCache().put(TAB_DIRTY_STATUS, String.valueOf(dirty));
    }

    /**
     * 没有记录过状态时不是“dirty”
     */
    public static boolean isDirtyStatus(IFormView view) {
        // Any stored text other than "true" (ignoring case) also reads as not dirty.
        return Boolean.parseBoolean(view.getPageCache().get(TAB_DIRTY_STATUS));
    }
}
