/*
 * Routes a custom event from the embedded iframe page to the handler whose action name equals the
 * event name, and silently ignores events that match no handler.
 */
package kd.bos.qing.plugin.actionhandler;

import java.util.Arrays;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.events.CustomEventArgs;

/**
 * 将自定义事件分发给同名的处理器，其他事件不处理
 */
public class QingActionDispatcher {

    /**
     * If two handlers ever shared a name, only the earlier one in this fixed list would run,
     * because dispatch returns after the first match.
     */
    private static final List<IQingActionHandler> HANDLERS = Arrays.asList(new LinkageJumpActionHandler(),
            new OpenAppChooseFormActionHandler(), new OpenAppMenuFormActionHandler(), new SetTabDirtyStatusActionHandler());

    public static void dispatch(CustomEventArgs e, IFormView view) {
        for (IQingActionHandler handler : HANDLERS) {
            if (handler.getActionName().equals(e.getEventName())) {
                handler.handle(e, view);
                return;
            }
        }
    }
}
