// Stand-in for the host platform's client proxy: what a view sends to the browser.
package kd.bos.form;

public interface IClientViewProxy {

    void invokeControlMethod(String key, String methodName, Object... args);

    void addAction(String actionName, Object param);
}
