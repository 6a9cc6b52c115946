// Stand-in for the host platform's analysis control: it shows the linkage list of the pk ids through QingUtil.
package kd.bos.form.control;

import java.util.List;

import kd.bos.list.LinkQueryPkIdCollection;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.FormView;
import kd.bos.qing.plugin.QingUtil;

public class QingAnalysis extends Control implements IQingAnalysis {

    public QingAnalysis(String key, FormView view) {
        super(key, view);
    }

    @Override
    public void fireLinkageInfo(List<String> pkIds, String pageId, String formId, String appId) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(formId);
        parameter.setAppId(appId);
        LinkQueryPkIdCollection pkIdCollection = new LinkQueryPkIdCollection();
        pkIds.forEach(pkIdCollection::addLinkQueryPkId);
        parameter.setLinkQueryPkIdCollection(pkIdCollection);
        QingUtil.showForm(pageId, view, parameter);
    }
}
