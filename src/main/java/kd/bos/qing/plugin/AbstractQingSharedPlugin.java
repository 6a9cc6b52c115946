/*
 * Hosts a Qing page in an iframe inside a form. When controls load, it injects a custom iframe
 * control; the control id is the report iframe page when the page was opened for the report app or
 * the report menu form, and the analysis iframe page otherwise. Every front-end custom event is
 * passed to QingActionDispatcher. On close, a dirty tab refuses to close and tells the iframe so;
 * a clean tab decrements the home page tab counter kept in the main view's page cache. On page
 * release, the clients registered for this page id are closed through ClientManager.
 */
package kd.bos.qing.plugin;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.IFrameMessage;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.qing.plugin.actionhandler.QingActionDispatcher;
import kd.bos.qing.plugin.actionhandler.SetTabDirtyStatusActionHandler;

/**
 * 轻分析和轻报表iframe容器表单插件基类
 */
public class AbstractQingSharedPlugin extends AbstractFormPlugin {

    /**
     * 轻分析应用标识
     */
    public static final String QING_ANALYSIS_APPID = "qing";

    /**
     * 轻报表应用标识
     */
    public static final String QING_REPORT_APPID = "qing_rpt";
    
    /**
     * 轻建模应用标识
     */
    public static final String QING_MODELER_APPID = "qing_modeler";

    /**
     * 轻分析iframe容器表单页面标识
     */
    public static final String QING_ANALYSIS_IFRAME_PAGE = "qing_iframe_page";

    /**
     * 轻报表iframe容器表单页面标识
     */
    public static final String QING_REPORT_IFRAME_PAGE = "qing_rpt_iframe_page";

    /**
     * Form id of the report app menu. loadCustomControlMetas treats a page opened with this form
     * id the same as one opened under the report app id.
     */
    public static final String QING_REPORT_APP_MENU_PAGE = "qing_rpt_app_menu";

    @Override
    public void customEvent(CustomEventArgs e){
        // Which handler runs depends on the event passed in, not on this class.
        QingActionDispatcher.dispatch(e, getView());
    }
    
    /**
     * 标签页处于“dirty”状态时取消关闭，并通知前端该标签页不能关闭；否则减少首页标签页计数
     */
    @Override
    public void beforeClosed(BeforeClosedEvent e){
    	IFormView view = getView();
        // Closing can only be blocked after SetTabDirtyStatusActionHandler has marked this view
        // dirty; otherwise the close goes ahead and the counter branch runs.
        if (SetTabDirtyStatusActionHandler.isDirtyStatus(view)){
            //取消关闭标签页
            e.setCancel(true);
            
            //激活到该标签页
            view.activate();
            
            //通知前端不能关闭标签页
            IFrameMessage message = new IFrameMessage();
            // The message goes to the iframe script through postMessage on the "iframeap" control,
            // and the pageId tells it which tab refused to close.
            message.setType("cannotCloseTab");
            Map<Object,String> rs = new HashMap<>();
            rs.put("pageId", view.getPageId());
            message.setContent(rs);//记录该标签页的pageId
            IClientViewProxy proxy = view.getService(IClientViewProxy.class);
            proxy.invokeControlMethod("iframeap", "postMessage", new Object[]{ message });
        }else{
            //首页标签页计数减一
            IPageCache mainPageCache = getView().getMainView().getService(IPageCache.class);
            // The counter is stored as a string in the main view's cache, and nothing is written
            // when it is absent. For example "3" is written back as "2", and a stored "0" becomes
            // "-1".
            String homepageTabapCount = mainPageCache.get("homepage_tabap_count");
            if(homepageTabapCount != null){
                int count = Integer.parseInt(homepageTabapCount);
                mainPageCache.put("homepage_tabap_count", (--count)+"");
            }
        }
    }
    
    /**
     * 加载自定义控件
     */
    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
        Map<String, Object> mapEntry = new HashMap<>();

        // Uses QingUtil's constants, which hold the same values as this class's. The default is
        // the analysis page, switched only when the source is a FormShowParameter matching the
        // report app id or the report menu form id.
        String iframePage = QingUtil.QING_ANALYSIS_IFRAME_PAGE;
        if (e.getSource() != null && e.getSource() instanceof FormShowParameter) {
            FormShowParameter formShowParameter = (FormShowParameter) e.getSource();
            if (QING_REPORT_APPID.equals(formShowParameter.getAppId())
            		|| QING_REPORT_APP_MENU_PAGE.equals(formShowParameter.getFormId())) {
                iframePage = QingUtil.QING_REPORT_IFRAME_PAGE;
            }
        }

        mapEntry.put("id", iframePage);
        mapEntry.put("noLoading", true);
        // The injected entry is added to the items before the base class handles the event.
        e.getItems().add(mapEntry);

        super.loadCustomControlMetas(e);
    }
    
	/**
	 * 页面释放时关闭该页面上的所有Client
	 */
	@Override
	public void pageRelease(EventObject e) {
		IFormView view = this.getView();
		// The page id is the key handed to ClientManager for closing.
		String pageId = view.getPageId();
		// 关闭当前页面上的所有Client
		ClientManager.setClientsClosed(pageId);
	}
}
