// A sample of a user's custom linkage target (the user's part, not the platform's): it shows a tip naming the
// params it received.
package kd.bos.host;

import java.util.Map;
import java.util.TreeMap;

import com.alibaba.fastjson.JSON;
import com.kingdee.bos.qing.api.customtable.interfaces.CustomHyperLinkAccessor;
import com.kingdee.bos.qing.api.customtable.model.CustomHyperParam;

import kd.bos.form.IFormView;

public class QingRptSampleTarget implements CustomHyperLinkAccessor {

    @Override
    public void jump(Map<String, CustomHyperParam> params, Map<String, Object> context) {
        IFormView view = (IFormView) context.get("view");
        view.showTipNotification("QingRptSampleTarget received " + JSON.toJSONString(new TreeMap<>(params)));
    }
}
