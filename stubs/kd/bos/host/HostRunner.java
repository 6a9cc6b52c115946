// Stand-in for the host platform (the start): it reads one scenario file, feeds the stand-ins, opens the form
// with the plug-in class the scenario names, runs the steps, and prints after each step what the page did, as
// JSON lines, and at the end the qing cache. README.md lists the scenario keys and the steps.
package kd.bos.host;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DBRoute;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.lang.Lang;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.mvc.FormView;
import kd.bos.mvc.SessionManager;
import kd.bos.qing.plugin.appmenu.PublishedAppMenuUtil;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.session.SessionKeys;
import kd.bos.url.UrlService;

public class HostRunner {
    private final FormView view;
    private final FormView mainView;
    private final AbstractFormPlugin plugin;

    /**
     * Feeds the stand-ins with the scenario's data and opens its form: the view, its main view, the other pages
     * of the session and the plug-in.
     */
    public HostRunner(JSONObject scenario) throws ReflectiveOperationException {
        feed(scenario);
        JSONObject form = scenario.getJSONObject("form");
        view = openView(form);
        FormShowParameter mainParameter = new FormShowParameter();
        mainParameter.setFormId(form.containsKey("mainFormId") ? form.getString("mainFormId") : "pc_main_console");
        mainView = new FormView("root", mainParameter);
        object(form, "mainPageCache").forEach((key, value) -> mainView.put(key, String.valueOf(value)));
        view.setMainView(mainView);
        for (Object page : array(scenario, "pages")) {
            openView((JSONObject) page);
        }
        plugin = (AbstractFormPlugin) Class.forName(form.getString("plugin")).getDeclaredConstructor().newInstance();
        plugin.setView(view);
    }

    public static void main(String[] args) throws Exception {
        JSONObject scenario = JSON.parseObject(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8));
        HostRunner host = new HostRunner(scenario);
        List<Map<String, Object>> records = host.view.getRecords();
        for (Object step : scenario.getJSONArray("steps")) {
            int recorded = records.size();
            print(host.run((JSONObject) step));
            records.subList(recorded, records.size()).forEach(HostRunner::print);
        }
        print(JSON.parseObject("{\"qingCache\":" + CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("qing") + "}"));
    }

    public FormView getView() {
        return view;
    }

    /**
     * Runs one step on the plug-in as the host does, and returns what the host prints for it besides the view's
     * records.
     */
    public JSONObject run(JSONObject step) throws ReflectiveOperationException {
        String event = step.getString("event");
        JSONObject out = new JSONObject(true);
        out.put("step", event);
        FormShowParameter parameter = view.getFormShowParameter();
        switch (event) {
        // Only preOpenForm, loadCustomControlMetas and beforeBindData run here, in that order. The
        // platform's opening also raises other hooks, such as initialize, registerListener and
        // afterBindData, so a plug-in that relies on those gets no call from this step.
        case "open":
            plugin.preOpenForm(new PreOpenFormEventArgs(parameter));
            LoadCustomControlMetasArgs metas = new LoadCustomControlMetasArgs(parameter);
            plugin.loadCustomControlMetas(metas);
            plugin.beforeBindData(new EventObject(view));
            out.put("caption", parameter.getCaption());
            out.put("customControlMetas", metas.getItems());
            break;
        case "custom":
            plugin.customEvent(new CustomEventArgs(step.getString("name"), step.getString("args")));
            break;
        case "closeCallBack":
            // The callback class is built with its no-argument constructor and taken from the last
            // shown form that set a close callback, and no form is closed first. On the platform,
            // the callback that runs belongs to the form that actually closed.
            ICloseCallBack callBack = (ICloseCallBack) Class.forName(lastCloseCallBack().getClassName())
                    .getDeclaredConstructor().newInstance();
            // The event carries no action id, unlike the platform's ClosedCallBackEvent, whose
            // getActionId lets one handler tell its callbacks apart.
            callBack.closedCallBack(new ClosedCallBackEvent(view, returnData(step.get("returnData"))));
            break;
        case "close":
            BeforeClosedEvent closing = new BeforeClosedEvent();
            // Only the cancel flag is read and printed, and the view stays open either way,
            // whereas the platform closes the form unless a plug-in cancels.
            plugin.beforeClosed(closing);
            out.put("cancel", closing.isCancel());
            out.put("mainPageCache", mainView.getPageCacheEntries());
            break;
        case "release":
            plugin.pageRelease(new EventObject(view));
            break;
        case "appMenus":
            out.put("menus", step.containsKey("appIds")
                    ? PublishedAppMenuUtil.getPublishedAppQingMenuListByAppIds(new ArrayList<>(step.getJSONArray("appIds").toJavaList(String.class)))
                    : PublishedAppMenuUtil.getPublishedAppQingMenuList(step.getString("appId")));
            break;
        default:
            throw new IllegalArgumentException("Unknown step: " + event);
        }
        return out;
    }

    private static void feed(JSONObject scenario) {
        JSONObject context = object(scenario, "context");
        RequestContext.set(new RequestContext(context.getLongValue("userId"), context.getString("tenantId"),
                context.getString("accountId"), Lang.valueOf(context.getOrDefault("lang", "zh_CN").toString()),
                context.getString("globalSessionId")));
        SessionKeys.ACCOUNT_TENANTS.addAll(array(scenario, "accountTenants").toJavaList(String.class));
        UrlService.setDomainContextUrl(scenario.getString("domainContextUrl"));
        object(scenario, "themes").forEach((userId, color) -> UserServiceHelper.THEME_COLORS.put(Long.valueOf(userId), (String) color));
        for (Object item : array(scenario, "apps")) {
            JSONObject app = (JSONObject) item;
            String id = app.getString("id");
            LocaleString name = LocaleString.fromMap(Collections.singletonMap("zh_CN", app.getString("name")));
            AppMetadataCache.APPS.add(new AppInfo(id, app.getString("number"), name, app.getString("homeId")));
            AppMetaServiceHelper.APP_METADATA.put(id, new AppMetadata(app.getString("masterId")));
        }
        object(scenario, "formMetas").forEach((id, number) -> BusinessDataServiceHelper.FORM_META_NUMBERS.put(id, (String) number));
        object(scenario, "roles").forEach((userId, roles) -> PermissionServiceHelper.USER_ROLES.put(Long.valueOf(userId),
                new HashSet<>(((JSONArray) roles).toJavaList(String.class))));
        for (Object item : array(scenario, "permissions")) {
            JSONObject permission = (JSONObject) item;
            PermissionServiceHelper.PERMISSIONS.add(Arrays.asList(permission.getLong("userId"), permission.getString("appId"),
                    permission.getString("entity"), permission.getString("item")));
        }
        for (Object item : array(scenario, "cache")) {
            JSONObject entry = (JSONObject) item;
            CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("qing")
                    .put(entry.getString("type"), entry.getString("key"), entry.getString("value"));
        }
        DBRoute.qing.setUrl(object(scenario, "db").getString("qing"));
    }

    private static FormView openView(JSONObject page) throws ReflectiveOperationException {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(page.getString("formId"));
        parameter.setAppId(page.getString("appId"));
        parameter.getCustomParams().putAll(object(page, "customParams"));
        FormView view = new FormView(page.getString("pageId"), parameter);
        for (Map.Entry<String, Object> control : object(page, "controls").entrySet()) {
            // Controls come from the scenario rather than from form metadata as on the platform.
            // Each one is built by its class name under kd.bos.form.control, through a constructor
            // that takes the key and the view.
            view.addControl((Control) Class.forName("kd.bos.form.control." + control.getValue())
                    .getConstructor(String.class, FormView.class).newInstance(control.getKey(), view));
        }
        SessionManager.getCurrent().addView(view);
        return view;
    }

    private CloseCallBack lastCloseCallBack() {
        List<Map<String, Object>> records = view.getRecords();
        for (int i = records.size() - 1; i >= 0; i--) {
            if ("showForm".equals(records.get(i).get("a"))) {
                CloseCallBack callBack = ((FormShowParameter) ((List<?>) records.get(i).get("p")).get(0)).getCloseCallBack();
                if (callBack != null) {
                    return callBack;
                }
            }
        }
        throw new IllegalStateException("No form was shown with a close callback");
    }

    /**
     * A JSON array becomes the chosen rows of a list, an object stays a map, and null stays null.
     */
    private static Object returnData(Object data) {
        if (!(data instanceof JSONArray)) {
            return data;
        }
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        for (Object item : (JSONArray) data) {
            JSONObject row = (JSONObject) item;
            rows.add(new ListSelectedRow(row.get("primaryKeyValue"), row.getString("number")));
        }
        return rows;
    }

    private static JSONObject object(JSONObject json, String key) {
        return json.containsKey(key) ? json.getJSONObject(key) : new JSONObject();
    }

    private static JSONArray array(JSONObject json, String key) {
        return json.containsKey(key) ? json.getJSONArray(key) : new JSONArray();
    }

    private static void print(Object line) {
        System.out.println(JSON.toJSONString(line, SerializerFeature.DisableCircularReferenceDetect));
    }
}
