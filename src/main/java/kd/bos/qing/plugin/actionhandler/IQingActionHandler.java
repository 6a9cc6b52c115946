/*
 * Contract for a custom-event handler: the dispatcher calls handle only when getActionName equals
 * the event's name.
 */
package kd.bos.qing.plugin.actionhandler;

import kd.bos.form.IFormView;
import kd.bos.form.events.CustomEventArgs;

/**
 * 轻量iframe页面自定义事件处理器
 */
public interface IQingActionHandler {

    /**
     * 处理器对应的自定义事件名
     */
    String getActionName();

    void handle(CustomEventArgs e, IFormView view);
}
