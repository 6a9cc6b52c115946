/*
 * Tests the app and menu chooser handlers. A custom event opens the chooser form, then a
 * closeCallBack step simulates its return data, and the test checks the postMessage sent to the
 * iframe page or the tip shown for bad data.
 */
package kd.bos.qing.plugin.actionhandler;

import static kd.bos.qing.plugin.TestHost.custom;
import static kd.bos.qing.plugin.TestHost.open;
import static kd.bos.qing.plugin.TestHost.param;
import static kd.bos.qing.plugin.TestHost.postedContent;
import static kd.bos.qing.plugin.TestHost.step;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.host.HostRunner;
import kd.bos.list.ListShowParameter;

class ChooserActionHandlerTest {
    /**
     * Menu chooser return data with lowercase keys for cloud, app and two menu levels; %s fills in
     * the level.
     */
    private static final String MENU_NODE = "{'event':'closeCallBack','returnData':{'level':'%s','cloudid':'C1','cloudnumber':'fi',"
            + "'cloudname':'Finance','appid':'2DEF','appnumber':'fi_ap','appname':'Payables','menuid':'M1','menunumber':'bills',"
            + "'menuname':'Bills','menuid2':'M2','menunumber2':'open','menuname2':'Open bills'}}";

    /**
     * Runs the callback for a level and returns the content of the first postMessage that it
     * records.
     */
    private static Map<?, ?> chosenMenu(HostRunner host, String level) throws ReflectiveOperationException {
        return postedContent(step(host, String.format(MENU_NODE, level)).get(0));
    }

    @Test
    void appChooserOpensWithTheCurrentAppAndPostsTheChosenApp() throws ReflectiveOperationException {
        HostRunner host = open();
        // For appId qing_rpt, the modal app chooser preselects row 1ABC, which is qing_rpt's id in
        // the shared apps.
        ListShowParameter chooser = (ListShowParameter) param(custom(host, "openAppChooseForm", "{'appId':'qing_rpt'}").get(0), 0);
        assertEquals(Arrays.asList("bos_devp_apptreelistf7", "1ABC", ShowType.Modal),
                Arrays.asList(chooser.getFormId(), chooser.getSelectedRow(), chooser.getOpenStyle().getShowType()));

        List<Map<String, Object>> records = step(host, "{'event':'closeCallBack','returnData':[{'primaryKeyValue':'2DEF','number':'fi_ap'}]}");
        // The chosen row's number fi_ap gives the name Payables from the shared apps, and the
        // page's id p1 is added.
        assertEquals(JSON.parseObject("{'appId':'2DEF','appName':'Payables','appNumber':'fi_ap','pageId':'p1'}"), postedContent(records.get(0)));
        // An empty selection records nothing.
        assertEquals(Collections.emptyList(), step(host, "{'event':'closeCallBack','returnData':[]}"));
    }

    @Test
    void menuChooserPostsEachLevelWithThePageId() throws ReflectiveOperationException {
        HostRunner host = open();
        FormShowParameter chooser = (FormShowParameter) param(custom(host, "openAppMenuForm", "{}").get(0), 0);
        assertEquals("bos_devp_choosemenu", chooser.getFormId());

        // The lowercase keys become camelCase; the level keeps its text, and pageId is added.
        assertEquals(JSON.parseObject("{'level':'AppNode','cloudId':'C1','cloudNumber':'fi','cloudName':'Finance','appId':'2DEF',"
                + "'appNumber':'fi_ap','appName':'Payables','pageId':'p1'}"), chosenMenu(host, "AppNode"));
        Map<?, ?> menu = chosenMenu(host, "firmenunode");
        // Worked counts: the app node has 8 keys (level, three cloud, three app, pageId), the
        // first menu level adds three to make 11, and the second adds three more to make 14.
        assertEquals(Arrays.asList(11, "M1", "bills", "Bills"),
                Arrays.asList(menu.size(), menu.get("appMenuId"), menu.get("appMenuNumber"), menu.get("appMenuName")));
        menu = chosenMenu(host, "secmenunode");
        assertEquals(Arrays.asList(14, "M2", "open", "Open bills"),
                Arrays.asList(menu.size(), menu.get("appMenuId2"), menu.get("appMenuNumber2"), menu.get("appMenuName2")));
    }

    @Test
    void menuChooserTipsOnAnOtherLevelOrMissingKeysAndIgnoresNoData() throws ReflectiveOperationException {
        HostRunner host = open();
        custom(host, "openAppMenuForm", "{}");
        List<Map<String, Object>> records = step(host, String.format(MENU_NODE, "thirdmenunode"));
        // A level outside the protocol gives one tip record and no postMessage.
        assertEquals("获取应用菜单失败，返回的level不在协议范围内。", param(records.get(0), 0));
        assertEquals(1, records.size());

        // The lowercase "appnode" passes the level check, but because only appid is given, the
        // data counts as empty.
        records = step(host, "{'event':'closeCallBack','returnData':{'level':'appnode','appid':'2DEF'}}");
        assertEquals(Collections.singletonList("获取应用菜单失败，返回的数据为空。"), records.get(0).get("p"));
        assertEquals(1, records.size());
        // Null return data records nothing.
        assertEquals(Collections.emptyList(), step(host, "{'event':'closeCallBack','returnData':null}"));
    }
}
