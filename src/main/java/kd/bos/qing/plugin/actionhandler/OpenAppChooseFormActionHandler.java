/*
 * Opens a modal single-select lookup list of applications and reports the chosen one back to the
 * page. handle builds the list parameters, preselects the app named by appId in the event JSON
 * when it resolves, and registers OpenAppChooseFormClosedCallback. When the dialog closes, the
 * callback resolves the selected row's number to an AppInfo and posts an "openAppChooseForm"
 * message with app id, name, number and page id to the "iframeap" control through postMessage.
 */
package kd.bos.qing.plugin.actionhandler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.IFrameMessage;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.list.ListShowParameter;
import kd.bos.qing.plugin.i18n.Messages;

/**
 * 打开应用选择表单
 */
public class OpenAppChooseFormActionHandler implements IQingActionHandler {

    @Override
    public String getActionName() {
        return "openAppChooseForm";
    }

    @Override
    public void handle(CustomEventArgs e, IFormView view) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setLookUp(true);
        parameter.setBillFormId("bos_devportal_app_layout");// 设置列表index以外的其他单据格式
        parameter.setStatus(OperationStatus.VIEW);
        parameter.getOpenStyle().setShowType(ShowType.Modal);// 以模态框打开

        StyleCss formConfig = new StyleCss();
        formConfig.setWidth("960px");
        formConfig.setHeight("580px");
        parameter.getOpenStyle().setInlineStyleCss(formConfig);// 修改弹出框大小
        FormConfig f = FormMetadataCache.getListFormConfig("bos_devportal_app_layout");

        parameter.setFormId(f.getF7ListFormId());// 设置列表界面（也可以只用这个参数）
        parameter.setMultiSelect(false);// 设置是否多选
        parameter.setShowTitle(false);
        parameter.setHasRight(true);
        parameter.setCaption(Messages.getMLS("QingUtil_8", "应用选择", Messages.ProjectName.BOS_QING_PLUGIN_SHARED));
        parameter.setFormId("bos_devp_apptreelistf7");
        parameter.setCustomParam("runtime", false);

        CloseCallBack callBack = new CloseCallBack(OpenAppChooseFormClosedCallback.class.getName(),
                "bos_devp_apptreelistf7");
        parameter.setCloseCallBack(callBack);
        // Preselection is best effort: bad JSON, a missing appId or an unknown app is swallowed
        // and the dialog still opens without a selected row.
        try {
            String eventArgs = e.getEventArgs();
            JSONObject jsonObject = JSON.parseObject(eventArgs);
            String appId = jsonObject.getString("appId");
            AppInfo appInfo = AppMetadataCache.getAppInfo(appId);
            parameter.setSelectedRow(appInfo.getId());
        }catch (Exception ex){

        }
        view.showForm(parameter);
    }

    /**
     * Registered by class name in the CloseCallBack built in handle.
     */
    public static class OpenAppChooseFormClosedCallback implements ICloseCallBack{

        @Override
        public void closedCallBack(ClosedCallBackEvent event) {
            IFormView view = event.getView();
            String pageId = view.getPageId();
            IFrameMessage message = new IFrameMessage();
            message.setType("openAppChooseForm");
            ListSelectedRowCollection selectedRowCollection = (ListSelectedRowCollection) event.getReturnData();
            // Cancelling or closing with no selection posts nothing.
            if (selectedRowCollection != null && !selectedRowCollection.isEmpty()) {
                // Multi-select is off, so only the first row is read.
                ListSelectedRow listSelectedRow = selectedRowCollection.get(0);
                String appNumber = listSelectedRow.getNumber();
                AppInfo appInfo = AppMetadataCache.getAppInfo(appNumber);
                String appName = appInfo.getName().getLocaleValue();

                Map<String, String> rs = new HashMap<>();
                // appId carries the row's primary key, while appNumber is the row number used
                // above to look up the localized name.
                rs.put("appId", String.valueOf(listSelectedRow.getPrimaryKeyValue()));
                rs.put("appName", appName);
                rs.put("appNumber", appNumber);
                rs.put("pageId", pageId);
                message.setContent(rs);
                IClientViewProxy proxy = view.getService(IClientViewProxy.class);
                proxy.invokeControlMethod("iframeap",
                        "postMessage", new Object[] { message });
            }
        }
    }
}
