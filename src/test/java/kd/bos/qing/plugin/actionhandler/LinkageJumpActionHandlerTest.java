/*
 * Tests the linkageJump handler through custom events. Payloads are put in the "qing" cache under
 * session gs1, TestHost's globalSessionId, with the event's cacheId. Each test checks what the
 * view records and that the handler removes the entries it read.
 */
package kd.bos.qing.plugin.actionhandler;

import static kd.bos.qing.plugin.TestHost.custom;
import static kd.bos.qing.plugin.TestHost.open;
import static kd.bos.qing.plugin.TestHost.param;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.form.ShowType;
import kd.bos.host.HostRunner;
import kd.bos.list.ListShowParameter;

class LinkageJumpActionHandlerTest {
    /**
     * Entries are addressed by session id and cache id, as the handler reads them.
     */
    private static final DistributeSessionlessCache CACHE = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("qing");

    /**
     * The first %s adds UI_ flags to the bill info for app fi_ap and form ap_bill; the second %s
     * is the cacheId.
     */
    private static final String BILL_INFO = "{'rptBillInfo':{'UI_APPID':'fi_ap','UI_ID':'ap_bill'%s},'cacheId':'%s'}";

    private static List<Map<String, Object>> jump(HostRunner host, String args) throws ReflectiveOperationException {
        return custom(host, "linkageJump", args);
    }

    @Test
    void customTargetGetsTheCachedParamsAndTheView() throws ReflectiveOperationException {
        CACHE.put("gs1", "t1", "{'region':{'value':'East'}}");
        // A target class whose simple name starts with QingRpt is instantiated and receives the
        // cached JSON; its record shows what it got.
        List<Map<String, Object>> records = jump(open(), "{'customTargetClass':'kd.bos.host.QingRptSampleTarget','cacheId':'t1'}");

        assertEquals("QingRptSampleTarget received {\"region\":{\"value\":\"East\"}}", param(records.get(0), 0));
        assertNull(CACHE.get("gs1", "t1"));
    }

    @Test
    void customTargetOutsideQingRptOrFailingShowsTheError() throws ReflectiveOperationException {
        CACHE.put("gs1", "t2", "{}");
        HostRunner host = open();
        // Without the QingRpt prefix, the rule is shown as an error, and the cache entry is still
        // removed.
        List<Map<String, Object>> records = jump(host, "{'customTargetClass':'kd.bos.host.SampleTarget','cacheId':'t2'}");
        assertEquals("showErrMessage", records.get(0).get("a"));
        assertEquals("自定义联查目标类须以“QingRpt”开头", param(records.get(0), 1));
        assertNull(CACHE.get("gs1", "t2"));

        records = jump(host, "{'customTargetClass':'kd.bos.host.QingRptMissing','cacheId':'t3'}");
        // A class that cannot be found gives the linkage error title with the class name.
        assertEquals(Arrays.asList("单据联查出错", "kd.bos.host.QingRptMissing"), records.get(0).get("p"));
    }

    @Test
    void billDetailOpensTheFirstBillByReadOnly() throws ReflectiveOperationException {
        CACHE.put("gs1", "b1", "[1001, 1002]");
        CACHE.put("gs1", "b2", "[1003]");
        // With mainFormId bos_portal, forms open modally on this view; the default host goes
        // through openApp instead.
        HostRunner host = open("", ",'mainFormId':'bos_portal'");
        // UI_DETAIL opens only the first id, 1001 of [1001, 1002], in EDIT.
        BillShowParameter bill = (BillShowParameter) param(jump(host, String.format(BILL_INFO, ",'UI_DETAIL':'true'", "b1")).get(0), 0);
        assertEquals("1001", bill.getPkId());
        assertEquals(OperationStatus.EDIT, bill.getStatus());
        assertEquals(ShowType.Modal, bill.getOpenStyle().getShowType());
        assertNull(CACHE.get("gs1", "b1"));

        bill = (BillShowParameter) param(jump(host, String.format(BILL_INFO, ",'UI_DETAIL':'true','UI_READ_ONLY':'true'", "b2")).get(0), 0);
        // Adding UI_READ_ONLY switches the bill to VIEW.
        assertEquals(OperationStatus.VIEW, bill.getStatus());
    }

    @Test
    void billListShowsTheCachedNumbersOrStringsModally() throws ReflectiveOperationException {
        CACHE.put("gs1", "b3", "[1001, 1002]");
        CACHE.put("gs1", "b4", "[A-1, B-2]");
        HostRunner host = open("", ",'mainFormId':'bos_portal'");
        // Without UI_DETAIL, all cached ids are listed; numbers become Longs, while unquoted text
        // such as A-1 stays as strings.
        ListShowParameter list = (ListShowParameter) param(jump(host, String.format(BILL_INFO, "", "b3")).get(0), 0);
        assertEquals(Arrays.asList(1001L, 1002L), list.getLinkQueryPkIdCollection());
        assertEquals("ap_bill", list.getBillFormId());
        assertEquals(ShowType.Modal, list.getOpenStyle().getShowType());

        list = (ListShowParameter) param(jump(host, String.format(BILL_INFO, "", "b4")).get(0), 0);
        assertEquals(Arrays.asList("A-1", "B-2"), list.getLinkQueryPkIdCollection());
    }

    @Test
    void billLinkageInTheMainConsoleOpensThroughTheApp() throws ReflectiveOperationException {
        CACHE.put("gs1", "b5", "[1001]");
        CACHE.put("gs1", "b6", "[1002]");
        HostRunner host = open();
        List<Map<String, Object>> records = jump(host, String.format(BILL_INFO, "", "b5"));
        assertEquals(Arrays.asList("openApp", "fi_ap"), Arrays.asList(records.get(0).get("a"), param(records.get(0), 0)));
        // In the main console, openApp opens the app, and the ids are passed as linkQueryPkIds in
        // the parameter JSON.
        assertEquals("{\"linkQueryPkIds\":[1001]}", ((Map<?, ?>) param(records.get(0), 2)).get("parameter"));

        records = jump(host, String.format(BILL_INFO, ",'UI_DETAIL':'true'", "b6"));
        // For a detail in the main console, openApp gets a null second parameter, and then the
        // bill opens in a new main tab.
        assertNull(param(records.get(0), 1));
        assertEquals(ShowType.MainNewTabPage, ((BillShowParameter) param(records.get(1), 0)).getOpenStyle().getShowType());
    }

    @Test
    void localAnalysisControlShowsTheLinkageOnThisPage() throws ReflectiveOperationException {
        // qa1 is a QingAnalysis control on this form, so the list opens here, with the inline
        // members as string ids.
        List<Map<String, Object>> records = jump(open(),
                "{'bizUiId':{'CtrKey':'qa1','FormId':'ap_bill','AppId':'fi_ap'},'foreignKeyMembersCachedId':{'members':'[1001,1002]'}}");
        ListShowParameter list = (ListShowParameter) param(records.get(0), 0);
        assertEquals(Arrays.asList("1001", "1002"), list.getLinkQueryPkIdCollection());
        assertEquals(Arrays.asList("ap_bill", "fi_ap"), Arrays.asList(list.getBillFormId(), list.getAppId()));
    }

    @Test
    void otherControlFiresTheLinkageThroughTheFormServiceOfItsPage() throws ReflectiveOperationException {
        // qa9 is a control of the shared page srv1, so the list record comes through that page's
        // form service.
        List<Map<String, Object>> records = jump(open(), "{'bizUiId':{'CtrKey':'qa9','FormId':'ar_bill','AppId':'fi_ar'},"
                + "'foreignKeyMembersCachedId':{'members':'[2001]'},'pageId':'srv1','appId':'bos'}");
        ListShowParameter list = (ListShowParameter) param(records.get(0), 0);
        assertEquals(Collections.singletonList("2001"), list.getLinkQueryPkIdCollection());
        assertEquals("ar_bill", list.getBillFormId());
    }

    @Test
    void ierpLinkageListsTheStoredMembersAsLongIdsOfTheMasterApp() throws ReflectiveOperationException {
        // With isStoredMember, members names a cache entry; app 3GHI has masterId 2DEF, so fi_ap
        // opens.
        CACHE.put("gs1", "m1", "['1234567890123456789','1234567890123456790']");
        List<Map<String, Object>> records = jump(open(),
                "{'bizUiId':{'System':'IERP','FormId':'ap_bill','AppId':'3GHI'},'foreignKeyMembersCachedId':{'members':'m1','isStoredMember':'true'}}");

        assertEquals("fi_ap", param(records.get(0), 0));
        // The 19-digit ids come through exactly as longs, beyond the exact range of a double.
        assertEquals("{\"linkQueryPkIds\":[1234567890123456789,1234567890123456790]}", ((Map<?, ?>) param(records.get(0), 2)).get("parameter"));
        assertNull(CACHE.get("gs1", "m1"));

        // Without isStoredMember, members is read as inline JSON, and no cache lookup happens.
        records = jump(open(), "{'bizUiId':{'System':'IERP','FormId':'ap_bill','AppId':'fi_ap'},'foreignKeyMembersCachedId':{'members':'[1001,1002]'}}");
        assertEquals("{\"linkQueryPkIds\":[1001,1002]}", ((Map<?, ?>) param(records.get(0), 2)).get("parameter"));
    }

    @Test
    void ierpEditUiOpensTheFirstStringIdForEdit() throws ReflectiveOperationException {
        HostRunner host = open("", ",'mainFormId':'bos_portal'");
        // With bEditUi and String keys, only the first id opens, as the string "1001", in EDIT
        // under app fi_ap.
        BillShowParameter bill = (BillShowParameter) param(jump(host, "{'bizUiId':{'System':'IERP','FormId':'ap_bill','AppId':'fi_ap'},"
                + "'foreignKeyMembersCachedId':{'members':'[1001,1002]'},'pkDataType':'String','bEditUi':true}").get(0), 0);
        assertEquals(Arrays.asList("1001", OperationStatus.EDIT, "fi_ap"), Arrays.asList(bill.getPkId(), bill.getStatus(), bill.getAppId()));

        // An EAS system records nothing.
        assertEquals(Collections.emptyList(), jump(host, "{'bizUiId':{'System':'EAS'},'foreignKeyMembersCachedId':{'members':'[1]'}}"));
    }
}
