/*
 * Drives QingFramePlugin end to end through TestHost: each test opens the form on the shared data,
 * sends open, custom, close or release steps, and checks the returned JSON, the view's records or
 * the "qing" cache. Each record is a map whose "a" holds the client action and "p" its parameter
 * list, read through param.
 */
package kd.bos.qing.plugin;

import static kd.bos.qing.plugin.TestHost.custom;
import static kd.bos.qing.plugin.TestHost.open;
import static kd.bos.qing.plugin.TestHost.param;
import static kd.bos.qing.plugin.TestHost.postedContent;
import static kd.bos.qing.plugin.TestHost.step;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.cache.CacheFactory;
import kd.bos.host.HostRunner;

class QingFramePluginTest {

    /**
     * Returns the second parameter of the first record that the open step makes, which the first
     * test shows to be the iframe src.
     */
    private static String openedSrc(HostRunner host) throws ReflectiveOperationException {
        return (String) param(step(host, "{'event':'open'}").get(0), 1);
    }

    /**
     * Opens with the extra form keys and returns the id of the first custom control meta, which
     * shows the iframe page form that was chosen.
     */
    private static String controlMeta(String form) throws ReflectiveOperationException {
        JSONObject opened = open("", form).run(JSON.parseObject("{'event':'open'}"));
        return opened.getJSONArray("customControlMetas").getJSONObject(0).getString("id");
    }

    @Test
    void openEmbedsTheQingPageWithItsParams() throws ReflectiveOperationException {
        HostRunner host = open();
        JSONObject opened = host.run(JSON.parseObject("{'event':'open'}"));
        List<Map<String, Object>> records = host.getView().getRecords();

        assertEquals("Sales", opened.getString("caption"));
        assertEquals("[{\"noLoading\":true,\"id\":\"qing_iframe_page\"}]", opened.getJSONArray("customControlMetas").toJSONString());
        // Worked example: pageId p1, skin from user 1001's theme "#FF6600" with '#'
        // percent-encoded as %23, the title from customParams, and kdcdc taken from the context's
        // accountId 2001.
        assertEquals("/qing/a.html?pageId=p1&skin=ierp_%23FF6600&title=Sales&kdcdc=2001", param(records.get(0), 1));
        assertEquals("{\"allowfullscreen\":true,\"webkitAllowFullScreen\":true,\"k\":\"iframeap\",\"mozAllowFullScreen\":true}",
                JSON.toJSONString(param(records.get(1), 0)));
        assertEquals("loadThirdPartyJS", records.get(2).get("a"));
    }

    @Test
    void reportAppOrReportMenuFormGetsTheReportPage() throws ReflectiveOperationException {
        // Either the qing_rpt app or the qing_rpt_app_menu form switches to the report page;
        // another app keeps the default page.
        assertEquals("qing_rpt_iframe_page", controlMeta(",'appId':'qing_rpt'"));
        assertEquals("qing_rpt_iframe_page", controlMeta(",'formId':'qing_rpt_app_menu'"));
        assertEquals("qing_iframe_page", controlMeta(",'appId':'qing_modeler'"));
    }

    @Test
    void srcParamsFollowTheSrcThemeAndSession() throws ReflectiveOperationException {
        // User 7 has no entry in the shared themes, so the skin differs from the one in the first
        // test; the space in the title is encoded as %20, and with this context no kdcdc is
        // appended.
        assertEquals("/qinganalysis/b.html?pageId=p1&skin=ierp_%235582F3&title=My%20report",
                openedSrc(open(",'context':{'userId':7,'tenantId':'t9'}", ",'customParams':{'src':'/qinganalysis/b.html','title':'My report'}")));
        // A /bos src comes back unchanged, with no params added.
        assertEquals("/bos/other.html", openedSrc(open("", ",'customParams':{'src':'/bos/other.html','title':'Other'}")));
    }

    @Test
    void customEventsReachOnlyTheNamedHandler() throws ReflectiveOperationException {
        HostRunner host = open();
        // An unknown action name records nothing, and because the dirty flag never reached its
        // handler, the close that follows is not cancelled.
        assertEquals(Collections.emptyList(), custom(host, "unknownAction", "{'dirty':true}"));
        assertEquals(false, host.run(JSON.parseObject("{'event':'close'}")).get("cancel"));
    }

    @Test
    void closingADirtyTabIsCancelledAndTold() throws ReflectiveOperationException {
        HostRunner host = open("", ",'mainPageCache':{'homepage_tabap_count':'2'}");
        custom(host, "setTabDirtyStatus", "{'dirty':true}");
        // This is the view's live record list. It is empty now because no open step has run and
        // setTabDirtyStatus only writes the page cache, so it fills with what close records.
        List<Map<String, Object>> records = host.getView().getRecords();
        JSONObject closed = host.run(JSON.parseObject("{'event':'close'}"));

        // When the tab is dirty, close is cancelled and the tab count stays at 2; the tab is
        // activated and a postMessage tells the iframe page p1.
        assertEquals(true, closed.get("cancel"));
        assertEquals("{\"homepage_tabap_count\":\"2\"}", JSON.toJSONString(closed.get("mainPageCache")));
        assertEquals("activate", records.get(0).get("a"));
        assertEquals("postMessage", param(records.get(1), 1));
        assertEquals(Collections.singletonMap("pageId", "p1"), postedContent(records.get(1)));
    }

    @Test
    void closingACleanTabCountsDownTheHomePageTabs() throws ReflectiveOperationException {
        HostRunner host = open("", ",'mainPageCache':{'homepage_tabap_count':'2'}");
        custom(host, "setTabDirtyStatus", "{'dirty':true}");
        // Setting false after true clears the flag, so close goes ahead and the tab count drops
        // from 2 to 1.
        custom(host, "setTabDirtyStatus", "{'dirty':false}");
        JSONObject closed = host.run(JSON.parseObject("{'event':'close'}"));

        assertEquals(false, closed.get("cancel"));
        assertEquals("{\"homepage_tabap_count\":\"1\"}", JSON.toJSONString(closed.get("mainPageCache")));
        // Without a homepage_tabap_count entry, close leaves mainPageCache empty instead of
        // creating the key.
        assertEquals("{}", JSON.toJSONString(open().run(JSON.parseObject("{'event':'close'}")).get("mainPageCache")));
    }

    @Test
    void releasingThePageClosesItsClients() throws ReflectiveOperationException {
        // Release stores p7 in the closed-clients map, which the test checks through the cache's
        // text form.
        step(open("", ",'pageId':'p7'"), "{'event':'release'}");
        assertTrue(CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("qing").toString()
                .contains("\"p7\":\"true\""));
    }
}
