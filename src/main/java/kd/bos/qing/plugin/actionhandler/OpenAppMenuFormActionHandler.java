/*
 * Opens the form with id bos_devp_choosemenu as a modal, view-only dialog and relays the user's
 * pick back to the page's embedded frame. handle only builds the show parameters and registers
 * OpenAppMenuFormClosedCallBack by class name, so that callback runs later, when the dialog
 * closes, and shares no fields with the handler. The callback turns the dialog's return map into
 * camel-case keys according to the returned level. It tags the result with the page id and posts
 * it through the client view proxy to the iframeap control.
 */
package kd.bos.qing.plugin.actionhandler;

import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.IFrameMessage;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.qing.plugin.i18n.Messages;

public class OpenAppMenuFormActionHandler implements IQingActionHandler {

    @Override
    public String getActionName() {
        // Returned as this handler's action name; the close callback reuses the same string as the
        // type of the message it posts.
        return "openAppMenuForm";
    }

    @Override
    public void handle(CustomEventArgs e, IFormView view) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setStatus(OperationStatus.VIEW);
        parameter.setFormId("bos_devp_choosemenu");

        // The callback is registered by class name rather than as an instance, so no state from
        // handle reaches it; the second argument is the close action id.
        CloseCallBack callBack = new CloseCallBack(OpenAppMenuFormClosedCallBack.class.getName(), "bos_devp_choosemenu");
        parameter.setCloseCallBack(callBack);
        view.showForm(parameter);
    }

    /**
     * Lowercase constants are the keys read from the dialog's return map, and the camel-case
     * constants are the keys written into the posted message.
     */
    public static class OpenAppMenuFormClosedCallBack implements ICloseCallBack {

        private static final String APPNUMBER = "appnumber";
        private static final String CLOUDNAME = "cloudname";
        private static final String CLOUDNUMBER = "cloudnumber";
        private static final String CLOUDID = "cloudid";
        private static final String APP_NAME = "appName";
        private static final String APP_NUMBER = "appNumber";
        private static final String APP_ID = "appId";
        private static final String CLOUD_NAME = "cloudName";
        private static final String CLOUD_NUMBER = "cloudNumber";
        private static final String CLOUD_ID = "cloudId";

        private static final String APPNAME = "appname";
        private static final String APPID = "appid";
        private static final String LEVEL = "level";

        @Override
        public void closedCallBack(ClosedCallBackEvent event) {
            IFormView view = event.getView();
            String pageId = view.getPageId();

            IFrameMessage message = new IFrameMessage();
            message.setType("openAppMenuForm");

            // When the dialog returns no data, the method ends quietly: no message is posted and
            // no tip is shown.
            Map<String, Object> rs = (Map<String, Object>) event.getReturnData();
            if (null != rs) {
                // 简化处理上送的值
                Map<String, String> result = new HashMap<>(16);
                // Only level, appid and appname are checked up front; the cloud and menu keys read
                // in each level branch are expected to be present as well.
                if (rs.containsKey(LEVEL) && rs.containsKey(APPID) && rs.containsKey(APPNAME)) {
                    String level = rs.get(LEVEL).toString();
                    // The levels nest: appnode carries the cloud and app fields, firmenunode adds
                    // the first menu triple, and secmenunode adds a second triple with the 2
                    // suffix; the match ignores case, but level is stored exactly as received.
                    if ("appnode".equalsIgnoreCase(level)) {
                        // 是应用节点
                        result.put(LEVEL, level);
                        result.put(CLOUD_ID, rs.get(CLOUDID).toString());
                        result.put(CLOUD_NUMBER, rs.get(CLOUDNUMBER).toString());
                        result.put(CLOUD_NAME, rs.get(CLOUDNAME).toString());
                        result.put(APP_ID, rs.get(APPID).toString());
                        result.put(APP_NUMBER, rs.get(APPNUMBER).toString());
                        result.put(APP_NAME, rs.get(APPNAME).toString());
                    } else if ("firmenunode".equalsIgnoreCase(level)) {
                        // 是应用下的主导航节点
                        result.put(LEVEL, level);
                        result.put(CLOUD_ID, rs.get(CLOUDID).toString());
                        result.put(CLOUD_NUMBER, rs.get(CLOUDNUMBER).toString());
                        result.put(CLOUD_NAME, rs.get(CLOUDNAME).toString());
                        result.put(APP_ID, rs.get(APPID).toString());
                        result.put(APP_NUMBER, rs.get(APPNUMBER).toString());
                        result.put(APP_NAME, rs.get(APPNAME).toString());
                        result.put("appMenuId", rs.get("menuid").toString());
                        result.put("appMenuNumber", rs.get("menunumber").toString());
                        result.put("appMenuName", rs.get("menuname").toString());
                    } else if ("secmenunode".equalsIgnoreCase(level)) {
                        // 是应用下的二级菜单节点
                        result.put(LEVEL, level);
                        result.put(CLOUD_ID, rs.get(CLOUDID).toString());
                        result.put(CLOUD_NUMBER, rs.get(CLOUDNUMBER).toString());
                        result.put(CLOUD_NAME, rs.get(CLOUDNAME).toString());
                        result.put(APP_ID, rs.get(APPID).toString());
                        result.put(APP_NUMBER, rs.get(APPNUMBER).toString());
                        result.put(APP_NAME, rs.get(APPNAME).toString());
                        result.put("appMenuId", rs.get("menuid").toString());
                        result.put("appMenuNumber", rs.get("menunumber").toString());
                        result.put("appMenuName", rs.get("menuname").toString());
                        result.put("appMenuId2", rs.get("menuid2").toString());
                        result.put("appMenuNumber2", rs.get("menunumber2").toString());
                        result.put("appMenuName2", rs.get("menuname2").toString());
                    } else {
                        // Any other level shows a tip and returns before posting, so the frame
                        // receives no reply.
                        view.showTipNotification(Messages.getMLS("QingUtil_6", "获取应用菜单失败，返回的level不在协议范围内。", Messages.ProjectName.BOS_QING_PLUGIN_SHARED));
                        return;
                    }
                    // pageId is added after the branch, so every posted result carries the id of
                    // the page that opened the dialog.
                    result.put("pageId", pageId);
                    message.setContent(result);
                    IClientViewProxy proxy = view.getService(IClientViewProxy.class);
                    // Calls the postMessage method of the control keyed iframeap on the client,
                    // passing the message as the only argument.
                    proxy.invokeControlMethod("iframeap", "postMessage", new Object[] { message });
                } else {
                    view.showTipNotification(Messages.getMLS("QingUtil_7", "获取应用菜单失败，返回的数据为空。", Messages.ProjectName.BOS_QING_PLUGIN_SHARED));
                }
            }
        }
    }
}
