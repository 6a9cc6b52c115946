/*
 * Points the page's "iframeap" iframe at the URL given in the "src" custom parameter. For URLs
 * under one of the Qing paths, it first appends the page id, theme skin, title and account
 * parameters. Before the form opens, the same "title" parameter becomes the form caption.
 */
package kd.bos.qing.plugin;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.IFrame;
import kd.bos.form.events.PreOpenFormEventArgs;

public class QingFramePlugin extends AbstractQingSharedPlugin {

    private static final String TITLE = "title";
	
    @Override
    public void beforeBindData(EventObject e) {
        IFormView view = getView();
        String pageId = view.getPageId();
        
        IFrame iframe = (IFrame) view.getControl("iframeap");
        FormShowParameter parameter = view.getFormShowParameter();
        
        // 取得标签页的标题
        String title = (String) parameter.getCustomParam(TITLE);
        // A missing "src" parameter is null, so the contains check below would throw.
        String src = (String) parameter.getCustomParam("src");
        // Only URLs containing one of these path segments get the extra query parameters; any
        // other URL is set unchanged.
        if (src.contains("/qing/") || src.contains("/qing_rpt/") || src.contains("/qing_modeler/") || src.contains("/qinganalysis/")) {
            src = QingUtil.appendParamToUrl(src, "pageId", pageId);
            src = QingUtil.appendParamToUrl(src, "skin", QingUtil.getQingTheme());
            src = QingUtil.appendParamToUrl(src, TITLE, title);
            // 增加二方账套支持
            src = QingUtil.appendAccountParamToUrl(src);
        }
        QingUtil.setQingIframeSrc(view, iframe, src);
	}

	@Override
	public void preOpenForm(PreOpenFormEventArgs e) {
		super.preOpenForm(e);
        FormShowParameter parameter = (FormShowParameter) e.getSource();
        // 使用自定义参数中的标题作为表单标题
        String title = (String) parameter.getCustomParam(TITLE);
        // A missing "title" sets a null caption.
        parameter.setCaption(title);
	}
    
}
