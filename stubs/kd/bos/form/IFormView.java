// Stand-in for the host platform's form view interface: the members the plug-in calls.
package kd.bos.form;

import kd.bos.form.control.Control;

public interface IFormView {

    String getPageId();

    Control getControl(String key);

    FormShowParameter getFormShowParameter();

    <T> T getService(Class<T> serviceType);

    void activate();

    IFormView getMainView();

    IFormView getView(String pageId);

    IPageCache getPageCache();

    void executeClientCommand(String command, Object... args);

    void showForm(FormShowParameter parameter);

    void setClientReturnData(Object returnData);

    void showTipNotification(String message);

    void showTipNotification(String message, Integer delay);

    void showErrorNotification(String message);

    void showErrMessage(String message, String detail);
}
