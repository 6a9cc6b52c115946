package kd.bos.qing.plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.host.HostRunner;

/**
 * Opens the form of QingFramePlugin through the host runner, on data that all tests share.
 */
public final class TestHost {
    private static final String DATA = "'context':{'userId':1001,'tenantId':'t1','accountId':'2001','lang':'zh_CN','globalSessionId':'gs1'},"
            + "'accountTenants':['t1'],'domainContextUrl':'http://localhost:8080/ierp/','themes':{'1001':'#FF6600'},"
            + "'apps':[{'id':'1ABC','number':'qing_rpt','name':'Report','homeId':'H1'},"
            + "{'id':'2DEF','number':'fi_ap','name':'Payables','homeId':'H2'},"
            + "{'id':'3GHI','number':'fi_ap_ext','name':'Payables ext','homeId':'H2','masterId':'2DEF'},"
            + "{'id':'4JKL','number':'no_home','name':'No home','homeId':' '},"
            + "{'id':'5MNO','number':'no_meta','name':'No meta','homeId':'H9'}],"
            + "'formMetas':{'H1':'qing_rpt_home','H2':'fi_ap_home'},"
            + "'pages':[{'pageId':'srv1','formId':'bos_report','controls':{'qa9':'QingAnalysis'}}]";

    /**
     * @param data scenario keys that replace the shared ones
     * @param form form keys that replace the default form's
     */
    public static HostRunner open(String data, String form) throws ReflectiveOperationException {
        return new HostRunner(JSON.parseObject("{" + DATA + data + ",'form':{'pageId':'p1','formId':'qing_iframe_page','appId':'qing',"
                + "'plugin':'kd.bos.qing.plugin.QingFramePlugin','customParams':{'src':'/qing/a.html','title':'Sales'},"
                + "'controls':{'iframeap':'IFrame','qa1':'QingAnalysis'}" + form + "}}"));
    }

    public static HostRunner open() throws ReflectiveOperationException {
        return open("", "");
    }

    /**
     * Runs a step and returns what the view recorded during it.
     */
    public static List<Map<String, Object>> step(HostRunner host, String step) throws ReflectiveOperationException {
        List<Map<String, Object>> records = host.getView().getRecords();
        int recorded = records.size();
        host.run(JSON.parseObject(step));
        return new ArrayList<>(records.subList(recorded, records.size()));
    }

    public static List<Map<String, Object>> custom(HostRunner host, String name, String args) throws ReflectiveOperationException {
        return step(host, "{'event':'custom','name':'" + name + "','args':\"" + args + "\"}");
    }

    /**
     * The i-th param of a record.
     */
    public static Object param(Map<String, Object> record, int i) {
        return ((List<?>) record.get("p")).get(i);
    }

    /**
     * The content of the message that a postMessage record sends.
     */
    public static Map<?, ?> postedContent(Map<String, Object> record) {
        return (Map<?, ?>) ((kd.bos.entity.IFrameMessage) ((Object[]) param(record, 2))[0]).getContent();
    }
}
