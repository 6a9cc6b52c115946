// Stand-in for the host platform's form view. It serves as its own client proxy and page cache, and records,
// in order, every call that shows or sends something, so that the host can print what the page did.
package kd.bos.mvc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;

public class FormView implements IFormView, IClientViewProxy, IPageCache {
    private final String pageId;
    private final FormShowParameter formShowParameter;
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, String> pageCache = new LinkedHashMap<>();
    private final List<Map<String, Object>> records = new ArrayList<>();
    private IFormView mainView;

    public FormView(String pageId, FormShowParameter formShowParameter) {
        this.pageId = pageId;
        this.formShowParameter = formShowParameter;
    }

    public void addControl(Control control) {
        controls.put(control.getKey(), control);
    }

    public void setMainView(IFormView mainView) {
        this.mainView = mainView;
    }

    public Map<String, String> getPageCacheEntries() {
        return pageCache;
    }

    public List<Map<String, Object>> getRecords() {
        return records;
    }

    /**
     * Records an action as {"a": action, "p": [params]}, the form of the client actions the host sends.
     */
    public void record(String action, Object... params) {
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("a", action);
        record.put("p", Arrays.asList(params));
        records.add(record);
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public Control getControl(String key) {
        return controls.get(key);
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    @Override
    public <T> T getService(Class<T> serviceType) {
        // Only the interfaces this class implements can be returned here, and any other type
        // throws ClassCastException, whereas the platform's view looks the requested service up
        // among those registered on it.
        return serviceType.cast(this);
    }

    @Override
    public void activate() {
        record("activate");
    }

    @Override
    public IFormView getMainView() {
        return mainView;
    }

    @Override
    public IFormView getView(String pageId) {
        return SessionManager.getCurrent().getView(pageId);
    }

    @Override
    public IPageCache getPageCache() {
        return this;
    }

    @Override
    public String get(String key) {
        return pageCache.get(key);
    }

    @Override
    public void put(String key, String value) {
        pageCache.put(key, value);
    }

    @Override
    public void executeClientCommand(String command, Object... args) {
        record(command, args);
    }

    @Override
    public void invokeControlMethod(String key, String methodName, Object... args) {
        record("invokeControlMethod", key, methodName, args);
    }

    @Override
    public void addAction(String actionName, Object param) {
        record(actionName, param);
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        record("showForm", parameter);
    }

    @Override
    public void setClientReturnData(Object returnData) {
        record("setReturnData", returnData);
    }

    @Override
    public void showTipNotification(String message) {
        record("showTipNotification", message);
    }

    @Override
    public void showTipNotification(String message, Integer delay) {
        record("showTipNotification", message, delay);
    }

    @Override
    public void showErrorNotification(String message) {
        record("showErrorNotification", message);
    }

    @Override
    public void showErrMessage(String message, String detail) {
        record("showErrMessage", message, detail);
    }
}
