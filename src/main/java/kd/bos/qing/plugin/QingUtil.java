/*
 * Static helpers for building Qing URLs and opening Qing-related pages. The URL builders append
 * URL-encoded query parameters for language, theme skin, context path and account, skipping blank
 * values. Every tab and form opener first calls beforeJump, which resolves the app's runtime info,
 * its home page id and the home page form meta in that order. If any step fails, beforeJump
 * aborts, and the failing step may show a notification. The openers then pack form number,
 * parameter type and JSON-serialized parameters into a map for OpenPageUtils.openApp, and may also
 * show a bill or list form. The linkage openers pick between opening inside the app and a modal
 * dialog, depending on whether the main view is the main console or the home page.
 */
package kd.bos.qing.plugin;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.control.IFrame;
import kd.bos.lang.Lang;
import kd.bos.list.LinkQueryPkIdCollection;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.portal.util.OpenPageUtils;
import kd.bos.qing.plugin.i18n.Messages;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.session.SessionKeys;
import kd.bos.url.UrlService;

public class QingUtil {
    /**
     * Used only by appendAccountParamToUrl, to record failures while reading the request context.
     */
    private static final Log logger = LogFactory.getLog(QingUtil.class);

    // 轻分析回调标识
    public static final String QING_CALLBACK_KEY = "qingCallbackKey";

    /**
     * Compared with the appid in openQingIFramePageInTabWithMarkId to choose the report iframe
     * page over the analysis one.
     */
    public static final String QING_REPORT_APPID = "qing_rpt";

    public static final String QING_ANALYSIS_IFRAME_PAGE = "qing_iframe_page";

    public static final String QING_REPORT_IFRAME_PAGE = "qing_rpt_iframe_page";
    
    /**
     * Page cache key read by showForm(pageId, view, showParameter). The value "true" makes the
     * action view show the form directly instead of returning it to the client.
     */
    public static final String FIRE_QING_LINKAGE_BY_METHOD_INVOKE = "fireQingLinkageByMethodInvoke";

    /**
     * Locales that getLocale returns unchanged through toString. The set is filled once in the
     * static block.
     */
    private static final Set<Locale> SUPPORTED = new HashSet<Locale>();

    static {
        SUPPORTED.add(Locale.SIMPLIFIED_CHINESE);
        SUPPORTED.add(Locale.TRADITIONAL_CHINESE);
        SUPPORTED.add(Locale.ENGLISH);
    }

    /**
     * 获取当前用户的皮肤主题.
     */
    public static String getQingTheme() {
        RequestContext requestContext = RequestContext.get();
        Long userID = requestContext.getCurrUserId();
        // The result is assumed to hold a non-null "content" map. Within it, "theme" may be
        // absent, which selects the default color.
        Map<String, Object> result = UserServiceHelper.getUserThemeNumAndVerNew(userID);
        @SuppressWarnings("unchecked")
        Map<String, Object> content = (Map<String, Object>) result.get("content");
        @SuppressWarnings("unchecked")
        Map<String, Object> theme = (Map<String, Object>) content.get("theme");
        String themeColor;
        if (theme != null && theme.get("@theme-color") != null) {
            themeColor = (String) theme.get("@theme-color");
        } else {
            // 没有设置过主题使用默认主题蓝色
            themeColor = "#5582F3";
        }
        // Surrounding spaces are trimmed, so a color " #112233 " gives "ierp_#112233", and the
        // default gives "ierp_#5582F3".
        return "ierp_" + themeColor.trim();

    }

    /**
     * 检查环境变量的配置，拼装成为一个完整的轻量的URL
     */
    public static String getQingURL(String url) {
        String sParamPathPrefix = UrlService.getDomainContextUrl();
        // Without a configured domain context URL no Qing URL can be built, so this throws instead
        // of returning a relative path.
        if (sParamPathPrefix == null) {
            throw new KDException(BosErrorCode.zookeepConfiguration,
                    Messages.getMLS("QingUtil_0", "zk未配置domain.contextUrl", Messages.ProjectName.BOS_QING_PLUGIN_SHARED));
        }

        if (sParamPathPrefix.endsWith("/")) {
            sParamPathPrefix = sParamPathPrefix.substring(0, sParamPathPrefix.lastIndexOf('/'));
        }

        String sUrl = sParamPathPrefix + url;

        // Parameters are added in this order: language, skin, path, then kdcdc for account
        // sessions. Any null or blank value is skipped by appendParamToUrl.
        sUrl = appendParamToUrl(sUrl, "language", getLocale());
        sUrl = appendParamToUrl(sUrl, "skin", getQingTheme());
        sUrl = appendParamToUrl(sUrl, "path", sParamPathPrefix);
        sUrl = appendAccountParamToUrl(sUrl);
        return sUrl;
    }
    
    /**
     * 增加二方账套的支持
     */
    public static String appendAccountParamToUrl(String url) {
        // Any Throwable while reading the context is logged and the URL is returned unchanged, so
        // callers never see a failure from this step.
        try {
            RequestContext requestContext = RequestContext.get();
            // Only account sessions get the kdcdc parameter with the current account id.
            if (SessionKeys.isAccountSession(requestContext.getTenantId())) {
                url = appendParamToUrl(url, "kdcdc", requestContext.getAccountId());
            }
        } catch (Throwable t) {
            logger.error(t);
        }
        return url;
    }

    /**
     * 参数拼接URL.
     */
    public static String appendParamToUrl(String sUrl, String sParamKey, String sParamValue) {
        // A null or whitespace-only value leaves the URL untouched. The key itself is not encoded.
        if (sParamValue != null && !"".equals(sParamValue.trim())) {
            // "?" starts the query when the URL has none yet; otherwise "&" separates the new
            // parameter.
            sUrl = sUrl + (sUrl.indexOf("?") >= 0 ? "&" : "?");
            sUrl = sUrl + sParamKey;
            sUrl = sUrl + "=";
            try {
                sParamValue = URLEncoder.encode(sParamValue, "utf-8");
                // URLEncoder encodes spaces as "+" and a literal "+" as "%2B", so this replacement
                // affects spaces only. For example "a b+c" becomes "a+b%2Bc" and then "a%20b%2Bc".
                sParamValue = sParamValue.replace("+", "%20");
                sUrl = sUrl + sParamValue;
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support, so this branch is not
                // expected to run.
                throw new KDException(e, BosErrorCode.systemError);
            }
        }
        return sUrl;
    }

    /**
     * 当前语言 简体：zh_CN 繁体：zh_TW 英文：en
     */
    private static String getLocale() {
        RequestContext context = RequestContext.get();
        Lang lang = context.getLang();
        Locale langLocale = lang.getLocale();
        // For example zh_CN returns "zh_CN" and en returns "en".
        if (SUPPORTED.contains(langLocale)) {
            return langLocale.toString();
        } else if (Locale.US.equals(langLocale)) {
            // en_US is not in the set, so it is mapped to plain "en".
            return Locale.ENGLISH.toString();
        }
        // Any other locale falls back to the name of the Lang value.
        return lang.name();
    }

    /**
     * 设置轻量iframe的src
     */
    public static void setQingIframeSrc(IFormView view, IFrame iframe, String src) {
        // 动态修改iframe的src
        iframe.setSrc(src);

        // 允许iframe全屏显示
        IClientViewProxy proxy = view.getService(IClientViewProxy.class);
        // The map holds the iframe control key plus three fullscreen flags, one per attribute
        // spelling.
        Map<String, Object> dataMap = new HashMap<>(); // 4个参数

        dataMap.put("k", iframe.getKey());
        dataMap.put("allowfullscreen", true);
        dataMap.put("webkitAllowFullScreen", true);
        dataMap.put("mozAllowFullScreen", true);
        // The key "k" ties the queued "u" action to this iframe control on the client.
        proxy.addAction("u", dataMap);

        // The proxy script is requested each time a src is set through this method.
        view.executeClientCommand("loadThirdPartyJS", new Object[]{"./qinganalysis/remote/qing-remote-proxy-top.js?version=20240528"});
        
    }
    
    /**
     * 打开轻量iframe模板页
     * 
     * @param appid 指定轻分析或者轻报表的应用id，也支持非轻量应用
     * @param url 要打开的轻量URL
     * @param title 要打开的表单的标题
     * @param view 表单视图
     */
    public static void openQingIFramePageInTab(String appid, String url, String title, IFormView view) {
    	Base64.Encoder encoder = Base64.getEncoder();        	
    	// The markId is the Base64 of the URL bytes in the platform default charset, so the same
    	// URL always yields the same markId. For example "/q" gives "L3E=".
    	String markId = new String(encoder.encode(url.getBytes()));
    	openQingIFramePageInTabWithMarkId(appid, url, title, view, markId);
    }
    
    /**
     * 打开轻量iframe模板页并且使用指定markId，这样，该markId就会变成标签页里面的pkid
     * 
     * @param appid 指定轻分析或者轻报表的应用id，也支持非轻量应用
     * @param url 要打开的轻量URL
     * @param title 要打开的表单的标题
     * @param view 表单视图
     */
    public static void openQingIFramePageInTabWithMarkId(String appid, String url, String title, IFormView view, String markId) {
        // Any appid other than the report app id, including non-Qing apps, uses the analysis
        // iframe page.
        String formId = QING_ANALYSIS_IFRAME_PAGE;
        if (QING_REPORT_APPID.equals(appid)) {
            formId = QING_REPORT_IFRAME_PAGE;
        }

        Map<String, Object> parameter = new HashMap<>();
        // These keys match the "src" and "title" custom parameters read by QingFramePlugin.
        parameter.put("formId", formId);
        parameter.put("src", url);
        parameter.put("title", title);

        openTab(appid, markId, formId, "FormShowParameter", parameter, view);
    }

    /**
     * 
     * 打开标签页.
     * 
     * @param appId 指定轻分析或者轻报表的应用id，也支持非轻量应用
     * @param markID 要打开的表单id
     * @param formnumber 要打开的表单的number
     * @param parametertype 要打开的表单的类型
     * @param parameter 要打开的表单的参数
     * @param view 表单视图
     */
    public static void openTab(String appId, String markID, String formnumber, String parametertype,
            Map<String, Object> parameter, IFormView view) {
        Map<String, Object> map = new HashMap<>();
        // beforeJump adds "appname" and "appmainnumber" to the map. When it returns false, nothing
        // is opened.
        if (!beforeJump(map, appId, view)) {
            return;
        }
        map.put("view", view);
        map.put("formnumber", formnumber);
        map.put("parametertype", parametertype);
        // The parameter map is sent as a JSON string, alongside the view, form number, parameter
        // type and the two app entries added by beforeJump.
        map.put("parameter", SerializationUtils.toJsonString(parameter));

        OpenPageUtils.openApp(appId, markID, map, view);
    }

    
    /**
     * 
     * 打开表单.
     * 
     * @param appId 指定轻分析或者轻报表的应用id，也支持非轻量应用
     * @param markID 要打开的表单id
     * @param formnumber 要打开的表单的number
     * @param parametertype 要打开的表单的类型
     * @param parameter 要打开的表单的参数
     * @param view 表单视图
     */
    public static void showForm(String appId, String markID, String formnumber, String parametertype,
            Map<String, Object> parameter, IFormView view) {
        Map<String, Object> map = new HashMap<>();
        if (!beforeJump(map, appId, view)) {
            return;
        }
        map.put("view", view);
        map.put("formnumber", formnumber);
        map.put("parametertype", parametertype);
        map.put("parameter", SerializationUtils.toJsonString(parameter));
        
        BillShowParameter bsp = new BillShowParameter();
        bsp.setPkId(markID);
        bsp.setBillStatus(BillOperationStatus.VIEW);
        bsp.setFormId(formnumber);
        // A "Status" entry, if present, must be an OperationStatus or the cast throws. A missing
        // entry falls back to VIEW.
        OperationStatus status = (OperationStatus) parameter.get("Status");
        bsp.setStatus((status != null) ? status : OperationStatus.VIEW);
        bsp.setAppId(appId);
        OpenStyle openStyle = new OpenStyle();
        openStyle.setShowType(ShowType.MainNewTabPage);
        openStyle.setClientShowType(ShowType.MainNewTabPage);
        bsp.setOpenStyle(openStyle);

        // The app is opened with a null markID first, and only then is the bill shown in a new
        // main tab.
        OpenPageUtils.openApp(appId, null, map, view);
        view.showForm(bsp);
    }

    /**
     * 
     * 打开联动列表
     * 
     * @param appId 指定轻分析或者轻报表的应用id，也支持非轻量应用
     * @param markID 要打开的表单id
     * @param formnumber 要打开的表单的number
     * @param parametertype 要打开的表单的类型
     * @param parameter 要打开的表单的参数
     * @param view 表单视图
     */
    public static void openLinkageListTab(String appId, String markID, String formnumber, String parametertype,
            Map<String, Object> parameter, IFormView view) {
        Map<String, Object> map = new HashMap<>();
        if (!beforeJump(map, appId, view)) {
            return;
        }
        map.put("view", view);
        map.put("formnumber", formnumber);
        map.put("parametertype", parametertype);
        map.put("parameter", SerializationUtils.toJsonString(parameter));

        // Without a main view, the page named by the root page id of the current show parameter is
        // used instead.
        IFormView mainView = view.getMainView();
        if (mainView == null) {
            String rootPageId = view.getFormShowParameter().getRootPageId();
            mainView = view.getView(rootPageId);
        }
        if (null != mainView && (mainView.getFormShowParameter().getFormId().equals("pc_main_console")
                || mainView.getFormShowParameter().getFormId().equals("home_page"))) {
            // On the main console or home page, the list opens through openApp with markID.
            // Otherwise a modal list is shown from the current view, and the prepared map is not
            // used.
            OpenPageUtils.openApp(appId, markID, map, view);
        } else {

            ListShowParameter lsp = new ListShowParameter();
            lsp.setBillFormId(formnumber);
            lsp.setHasRight(true);
            lsp.setAppId(appId);
            // The raw value is stored as a custom parameter whatever its type. It is also
            // converted to a collection below only when it is a List.
            lsp.setCustomParam("linkQueryPkIds", parameter.get("linkQueryPkIds"));
            lsp.setCustomParam("type", "list");
            lsp.setCustomParam("billFormId", formnumber);
            lsp.setCustomParam("appid", appId);
            
            Object linkQueryPkIdsObj = parameter.get("linkQueryPkIds");
            // A value that is not a List, including null, leaves the link query collection unset.
            if (linkQueryPkIdsObj instanceof List) {
                @SuppressWarnings("unchecked")
                List<Object> pkIds = (List<Object>) linkQueryPkIdsObj;
                LinkQueryPkIdCollection linkPkColl = new LinkQueryPkIdCollection();
                for (Object pkId : pkIds) {
                    linkPkColl.addLinkQueryPkId(pkId);
                }
                lsp.setLinkQueryPkIdCollection(linkPkColl);
            }
            
            OpenStyle openStyle = new OpenStyle();
            openStyle.setShowType(ShowType.Modal);
            openStyle.setClientShowType(ShowType.Modal);
            lsp.setOpenStyle(openStyle);
            view.showForm(lsp);
        }
    }

    /**
     * 
     * 打开联动卡片.
     * 
     * @param appId 指定轻分析或者轻报表的应用id，也支持非轻量应用
     * @param markID 要打开的表单id
     * @param formnumber 要打开的表单的number
     * @param parametertype 要打开的表单的类型
     * @param parameter 要打开的表单的参数
     * @param view 表单视图
     */
    public static void openLinkageEditTab(String appId, String markID, String formnumber, String parametertype,
            Map<String, Object> parameter, IFormView view) {
        Map<String, Object> map = new HashMap<>();
        if (!beforeJump(map, appId, view)) {
            return;
        }
        map.put("view", view);
        map.put("formnumber", formnumber);
        map.put("parametertype", parametertype);
        map.put("parameter", SerializationUtils.toJsonString(parameter));

        BillShowParameter bsp = new BillShowParameter();
        bsp.setPkId(markID);
        bsp.setBillStatus(BillOperationStatus.VIEW);
        bsp.setFormId(formnumber);
        OperationStatus status = (OperationStatus) parameter.get("Status");
        bsp.setStatus((status != null) ? status : OperationStatus.VIEW);
        bsp.setAppId(appId);
        OpenStyle openStyle = new OpenStyle();
        // The bill opens as a new main tab by default and switches to a modal below when the main
        // view is neither the main console nor the home page.
        ShowType showType = ShowType.MainNewTabPage;
        
        IFormView mainView = view.getMainView();
        if (mainView == null) {
            String rootPageId = view.getFormShowParameter().getRootPageId();
            mainView = view.getView(rootPageId);
        }
        if (null != mainView && (mainView.getFormShowParameter().getFormId().equals("pc_main_console")
                || mainView.getFormShowParameter().getFormId().equals("home_page"))) {
            // In this branch the app is opened first with a null markID. The bill form is shown
            // after the if in both cases.
            OpenPageUtils.openApp(appId, null, map, view);
        } else {
            showType = ShowType.Modal;
        }
        openStyle.setShowType(showType);
        openStyle.setClientShowType(showType);
        bsp.setOpenStyle(openStyle);
        view.showForm(bsp);
    }


	
    /**
     * 
     * 通过<code>pageId</code>的动作视图回调显示列表或者单据表单
     * 
     * @param pageId 页面id
     * @param view 表单视图
     * @param showParameter 表单显示参数
     */
    public static void showForm(String pageId, IFormView view, FormShowParameter showParameter) {
    	// The action view is looked up in the current session by pageId and is used only in
    	// method-invoke mode.
    	IFormView actionView = SessionManager.getCurrent().getView(pageId);
        String isMethodInvoke = view.getPageCache().get(FIRE_QING_LINKAGE_BY_METHOD_INVOKE);
        // A missing cache entry parses as false, so the show parameter is returned to the client
        // by default.
        if (Boolean.parseBoolean(isMethodInvoke)) {
            actionView.showForm(showParameter);
        } else {
            // 加入jsonString协议解析
            view.setClientReturnData(FormShowParameter.toJsonString(showParameter));
        }
    }
    
    
    /**
     * 打开标签页前的信息校验
     * 
     * @param map 参数
     * @param appId 指定轻分析或者轻报表的应用id，也支持非轻量应用
     * @param view 表单视图
     * @return boolean
     */
    private static boolean beforeJump(Map<String, Object> map, String appId, IFormView view) {
        // A null result without an exception returns false with no notification. A lookup
        // exception shows an error notification inside getAppInfo.
        AppInfo appInfo = getAppInfo(appId, view);
        if (appInfo == null) {
            return false;
        }

        // Assumes the app name is set, since getLocaleValue is called on it directly.
        map.put("appname", appInfo.getName().getLocaleValue());

        // The steps run in order because the home page id comes from the app info, and the form
        // meta is loaded by that id.
        String mainPageId = getMainPageId(view, appInfo);
        if (mainPageId == null) {
            return false;
        }

        DynamicObject pageObject = getPageObject(view, mainPageId);
        if (pageObject == null) {
            return false;
        }

        String mainPageNumber = pageObject.getString("number");
        map.put("appmainnumber", mainPageNumber);
        return true;
    }

    
    /**
     * 返回use cache的form meta对象
     * 
     * @param view 表单试图
     * @param mainPageId 应用首页的pageId
     * @return DynamicObject
     */
    private static DynamicObject getPageObject(IFormView view, String mainPageId) {
        // The form meta is loaded from cache using the home page id as the key. Of the two
        // requested fields, only "number" is read by beforeJump.
        DynamicObject pageObject = BusinessDataServiceHelper.loadSingleFromCache(mainPageId, "bos_formmeta",
                "number, inheritpath");
        if (pageObject == null) {
            view.showTipNotification(
                    Messages.getMLS("QingUtil_3", "应用首页页面不存在！", Messages.ProjectName.BOS_QING_PLUGIN_SHARED),
                    3000);
            return null;
        }
        return pageObject;
    }

    
    /**
     * 获取应用的首页
     * 
     * @param view 表单视图
     * @param appInfo 应用的运行期
     * @return String
     */
    private static String getMainPageId(IFormView view, AppInfo appInfo) {
        String mainPageId = appInfo.getHomeId();

        // A home id that is empty or whitespace counts as unconfigured, just like null.
        if (mainPageId == null || mainPageId.trim().length() == 0) {
            view.showTipNotification(
                    Messages.getMLS("QingUtil_2", "应用首页没有配置，请配置后再试！", Messages.ProjectName.BOS_QING_PLUGIN_SHARED),
                    3000);
            return null;
        }

        return mainPageId;
    }

   
    /**
     * 返回应用的运行期
     * 
     * @param appId 指定轻分析或者轻报表的应用id，也支持非轻量应用
     * @param view 表单试图
     * @return AppInfo
     */
    private static AppInfo getAppInfo(String appId, IFormView view) {
        AppInfo appInfo = null;
        try {
            appInfo = AppMetadataCache.getAppInfo(appId);
        } catch (Exception e) {

            // The localized message's %s placeholder is filled with the appId that failed.
            view.showErrorNotification(String.format(
                    Messages.getMLS("QingUtil_1", "应用 %s 获取不到运行期信息，可能应用未启用或不可见！",
                            Messages.ProjectName.BOS_QING_PLUGIN_SHARED),
                    appId));
            return null;
        }
        return appInfo;
    }
    
	
}
