// Stand-in for the host platform's analysis control interface: a control that fires a linkage itself.
package kd.bos.form.control;

import java.util.List;

public interface IQingAnalysis {

    void fireLinkageInfo(List<String> pkIds, String pageId, String formId, String appId);
}
