/*
 * Tests QingUtil's URL building, its tab and form opening, and Messages. TestHost.open first sets
 * up the request context, domain and app data; each result is read from the returned URL, the
 * thrown exception or the view's records.
 */
package kd.bos.qing.plugin;

import static kd.bos.qing.plugin.TestHost.param;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.kingdee.bos.qing.common.context.QingContext;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.lang.Lang;
import kd.bos.mservice.qingshared.common.context.QingIntegratedContext;
import kd.bos.mvc.FormView;
import kd.bos.mvc.SessionManager;
import kd.bos.qing.plugin.i18n.Messages;

class QingUtilTest {

    /**
     * Replaces the request context with user 7, tenant t9 and the given language, then builds the
     * URL for /qing.
     */
    private static String urlIn(Lang lang) {
        RequestContext.set(new RequestContext(7L, "t9", null, lang, null));
        return QingUtil.getQingURL("/qing");
    }

    @Test
    void qingUrlCarriesLanguageSkinPathAndAccount() throws ReflectiveOperationException {
        TestHost.open();
        // The domain's trailing slash is trimmed, so the URL has a single slash before qing, and
        // path is the trimmed domain percent-encoded; the skin and kdcdc come from user 1001's
        // theme and account 2001.
        assertEquals("http://localhost:8080/ierp/qing/a.html?language=zh_CN&skin=ierp_%23FF6600"
                + "&path=http%3A%2F%2Flocalhost%3A8080%2Fierp&kdcdc=2001", QingUtil.getQingURL("/qing/a.html"));
    }

    @Test
    void qingUrlLanguageFollowsTheUsersLang() throws ReflectiveOperationException {
        TestHost.open(",'domainContextUrl':'http://h/ierp'", "");
        // en_US becomes just "en", while zh_TW and ja_JP keep their full tags; user 7 gets a
        // different skin and no kdcdc.
        assertEquals("http://h/ierp/qing?language=en&skin=ierp_%235582F3&path=http%3A%2F%2Fh%2Fierp", urlIn(Lang.en_US));
        assertTrue(urlIn(Lang.zh_TW).contains("language=zh_TW&"));
        assertTrue(urlIn(Lang.ja_JP).contains("language=ja_JP&"));
    }

    @Test
    void qingUrlWithoutADomainThrows() throws ReflectiveOperationException {
        TestHost.open(",'domainContextUrl':null", "");
        // With a null domain, building the URL fails with a KDException that carries the
        // zookeepConfiguration code.
        KDException e = assertThrows(KDException.class, () -> QingUtil.getQingURL("/qing"));
        assertEquals(BosErrorCode.zookeepConfiguration, e.getErrorCode());
        assertEquals("zk未配置domain.contextUrl", e.getMessage());
    }

    @Test
    void iframePageOpensInATabThroughTheApp() throws ReflectiveOperationException {
        FormView view = TestHost.open().getView();
        QingUtil.openQingIFramePageInTab("qing_rpt", "/qing_rpt/r.html", "R", view);
        QingUtil.openQingIFramePageInTabWithMarkId("fi_ap", "/qing/a.html", "A", view, "m1");

        List<Map<String, Object>> records = view.getRecords();
        // The first record's parameters start with the app number and the Base64 of the src; the
        // third describes the tab.
        assertEquals(Arrays.asList("qing_rpt", Base64.getEncoder().encodeToString("/qing_rpt/r.html".getBytes())), ((List<?>) records.get(0).get("p")).subList(0, 2));
        // Because the app is qing_rpt, the tab uses qing_rpt_iframe_page; the app name Report and
        // the home form qing_rpt_home come from its homeId H1 through formMetas.
        assertEquals(JSON.parseObject("{'formnumber':'qing_rpt_iframe_page','parametertype':'FormShowParameter','appname':'Report',"
                + "'appmainnumber':'qing_rpt_home','parameter':'{\"formId\":\"qing_rpt_iframe_page\",\"src\":\"/qing_rpt/r.html\",\"title\":\"R\"}'}"),
                param(records.get(0), 2));
        // The mark-id variant passes "m1" as the second parameter and keeps the default iframe
        // page for fi_ap.
        assertEquals("m1", param(records.get(1), 1));
        assertEquals("qing_iframe_page", ((Map<?, ?>) param(records.get(1), 2)).get("formnumber"));
    }

    @Test
    void aMissingAppHomePageOrHomePageMetaStopsWithANotification() throws ReflectiveOperationException {
        FormView view = TestHost.open().getView();
        // Three failures: "nope" matches no app; "no_home" has a blank homeId; "5MNO" is the id of
        // no_meta, whose homeId H9 has no entry in formMetas.
        QingUtil.openTab("nope", "m", "f", "FormShowParameter", new HashMap<>(), view);
        QingUtil.openTab("no_home", "m", "f", "FormShowParameter", new HashMap<>(), view);
        QingUtil.openTab("5MNO", "m", "f", "FormShowParameter", new HashMap<>(), view);

        // Flattening each record's action and parameters shows exactly one notification per call
        // and nothing else.
        assertEquals(Arrays.asList("showErrorNotification", Collections.singletonList("应用 nope 获取不到运行期信息，可能应用未启用或不可见！"),
                "showTipNotification", Arrays.asList("应用首页没有配置，请配置后再试！", 3000),
                "showTipNotification", Arrays.asList("应用首页页面不存在！", 3000)),
                Arrays.asList(view.getRecords().stream().flatMap(r -> r.values().stream()).toArray()));
    }

    @Test
    void showFormOpensTheAppThenTheBillInANewTab() throws ReflectiveOperationException {
        FormView view = TestHost.open().getView();
        QingUtil.showForm("fi_ap", "1001", "ap_bill", "FormShowParameter", Collections.singletonMap("Status", OperationStatus.EDIT), view);
        QingUtil.showForm("fi_ap", "1002", "ap_bill", "FormShowParameter", new HashMap<>(), view);

        List<Map<String, Object>> records = view.getRecords();
        // Each showForm call records two entries, openApp with the app number and a null second
        // parameter and then the bill, so the second call's bill is the fourth record.
        assertEquals(Arrays.asList("openApp", "fi_ap", null), Arrays.asList(records.get(0).get("a"), param(records.get(0), 0), param(records.get(0), 1)));
        BillShowParameter bill = (BillShowParameter) param(records.get(1), 0);
        // The Status entry in the map sets the bill to EDIT; the bill opens in a new main tab.
        assertEquals(Arrays.asList("1001", "ap_bill", OperationStatus.EDIT, ShowType.MainNewTabPage),
                Arrays.asList(bill.getPkId(), bill.getFormId(), bill.getStatus(), bill.getOpenStyle().getShowType()));
        // Without a Status entry, the bill opens in VIEW.
        assertEquals(OperationStatus.VIEW, ((BillShowParameter) param(records.get(3), 0)).getStatus());
    }

    @Test
    void linkageWithoutAMainViewLooksAtTheRootPage() throws ReflectiveOperationException {
        TestHost.open();
        FormShowParameter home = new FormShowParameter();
        home.setFormId("home_page");
        // The view has no main view, but its root page id names a registered home_page view, so
        // the linkage goes through openApp as it does in the main console.
        SessionManager.getCurrent().addView(new FormView("home1", home));
        FormShowParameter parameter = new FormShowParameter();
        parameter.setRootPageId("home1");
        FormView view = new FormView("p9", parameter);

        QingUtil.openLinkageListTab("fi_ap", "m", "ap_bill", "ListShowParameter", new HashMap<>(), view);
        assertEquals("openApp", view.getRecords().get(0).get("a"));
    }

    @Test
    void messagesComeFromTheCurrentContextCreatedWhenAbsent() {
        // With no current QingContext, Messages creates a QingIntegratedContext, and because there
        // is no translation for "key", the given default text comes back.
        QingContext.setCurrent(null);
        assertEquals("默认", Messages.getMLS("key", "默认", Messages.ProjectName.BOS_QING_PLUGIN));
        assertTrue(QingContext.getCurrent() instanceof QingIntegratedContext);
    }
}
