/*
 * Builds the published analysis menu entries the current user may see under one app or a set of
 * apps, as AppMenuInfo objects. The public methods read the user id and roles from the request
 * context and delegate to a private query builder; any exception becomes a logged error and a null
 * result. Each builder unions up to three row sources: grants to the user or their roles, entries
 * the user created, and entries the preset user created, binding values in placeholder order.
 * Preset-role membership and a permission check decide the third source. Each row becomes a menu
 * item parented through its FPATH JSON.
 */
package kd.bos.qing.plugin.appmenu;

import com.alibaba.fastjson.JSONObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.plugin.support.util.CollectionUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.qing.plugin.util.StringUtils;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class PublishedAppMenuUtil {

    /**
     * Form ids assigned to each item: the report form for rows whose FSOURCE is extreport, and the
     * analysis form for all other rows.
     */
    public static final String QING_ANALYSIS_APP_MENU = "qing_analysis_app_menu"; // 分析应用中间页
    public static final String QING_REPORT_APP_MENU = "qing_rpt_app_menu"; // 简报应用中间页
    // 管理分组[总是使用预制ID，不受环境影响]
    public static final String QING_PRESET_ROLE_ID = "0/IWII0D06HW";
    /**
     * Creator id matched by the third union branch; it is bound as a string parameter.
     */
    public static final String QING_PRESET_USER_ID = "100000";

    /**
     * Concatenated into the SQL as p.FTYPE='0', which limits the grant branch to published entries
     * of this type.
     */
    public static final int TYPE_APPMENU = 0x00;

    /**
     * App number whose metadata id is passed to the preset-management permission check.
     */
    private static String APPID = "qing_rpt";
    private static final String QING_RPT_PRESETMANAGE = "qing_rpt_apphome"; // 预置管理权限项对应的app
    /**
     * Permission item checked on the QING_RPT_PRESETMANAGE app in checkPresetManagePermission.
     */
    private static final String MANAGE_PRESET_GROUP_PERMITEMID = "37=775XZ9K5N"; // 预置管理分组
    private static final Log logger = LogFactory.getLog(PublishedAppMenuUtil.class);

    /**
     * 根据应用id列表获取已发布的轻分析应用菜单集合
     * @param appIds 应用id列表
     */
    public static List<AppMenuInfo> getPublishedAppQingMenuListByAppIds(ArrayList<String> appIds) {
        // Roles are fetched here for the grant placeholders, and fetched again inside isInRole for
        // the preset-role test.
        RequestContext requestContext = RequestContext.get();
        String userId = Long.toString(requestContext.getCurrUserId());
        Set<String> userRoleIds = PermissionServiceHelper.getRolesByUser(Long.valueOf(userId));

        // Stays null when the query throws, so callers get null on failure; an empty list means
        // the query ran but matched nothing.
        List<AppMenuInfo> result = null;
        try {
            result = getPublishedAppQingMenuByAppIds(appIds, userId, userRoleIds);
        } catch (Exception e) {
            logger.error("getPublishedAPPQingMenu error.", e);
        }
        return result;
    }

    /**
     * 根据应用id获取已发布的轻分析应用菜单集合
     * @param appId 应用id
     */
    public static List<AppMenuInfo> getPublishedAppQingMenuList(String appId) {
        // Same flow as the multi-app variant, but for a single app id that is bound as one scalar
        // value per branch.
        RequestContext requestContext = RequestContext.get();
        String userId = Long.toString(requestContext.getCurrUserId());
        Set<String> userRoleIds = PermissionServiceHelper.getRolesByUser(Long.valueOf(userId));

        List<AppMenuInfo> result = null;
        try {
            result = getPublishedAppQingMenu(appId, userId, userRoleIds);
        } catch (Exception e) {
            logger.error("getPublishedAPPQingMenu error.", e);
        }
        return result;
    }

    /**
     * Runs the visibility query for one app and maps each row to an AppMenuInfo; the placeholder
     * text and the bound values are built in two separate passes that must stay aligned.
     */
    private static List<AppMenuInfo> getPublishedAppQingMenu(String appId, String userId, Set<String> roleIds) {
        // One ? per role, so three roles give ?,?,?; with no roles the literal null is used
        // instead, IN (null) matches no row, and only direct user grants apply.
        String sqlInQuestion = "null";
        if (roleIds != null && !roleIds.isEmpty()) {
            StringBuilder sqlInQuestionBuilder = new StringBuilder();
            sqlInQuestionBuilder.append("?");
            for (int i = 1; i < roleIds.size(); i++) {
                sqlInQuestionBuilder.append(",?");
            }
            sqlInQuestion = sqlInQuestionBuilder.toString();
        }

        // FSOURCE filter for the preset user's branch: the preset role without the permission
        // excludes extreport rows, and the permission without the role keeps only extreport rows.
        // Having both keeps all rows, and having neither drops that branch entirely.
        String typeStr = "";
        boolean isInRole = isInRole(userId);
        if (isInRole && !checkPresetManagePermission()) {
            typeStr = " AND p.FSOURCE != 'extreport'";
        } else if (!isInRole && checkPresetManagePermission()) {
            typeStr = " AND p.FSOURCE = 'extreport'";
        }

        // DISTINCT removes rows returned by more than one branch, such as an entry the user both
        // created and was granted; branch 1 matches user grants with FTYPE 0 and role grants with
        // FTYPE 1.
        String sql =
            "SELECT DISTINCT FID, FNAME, FPUBLISHID, FSOURCE, FIMGURL, FSCHEMAID, FPATH FROM ("
                + // 1.查出有授权的数据
                " SELECT am.FID, p.FNAME, p.FSCHEMAID, P.FSOURCE, p.FPATH, am.FPUBLISHID, am.FIMGURL"
                + " FROM T_QING_PERMPUBLISH perm"
                + " INNER JOIN T_QING_PUBLISH p ON perm.FPUBLISHID=p.FID"
                + " LEFT JOIN T_QING_PUB_APP_MENU am ON am.FPUBLISHID=p.FID"
                + " WHERE p.FTYPE='" + TYPE_APPMENU + "'"
                + " AND ((perm.FVIEWERID=? AND perm.FTYPE='0') OR (perm.FVIEWERID IN (" + sqlInQuestion + ") AND perm.FTYPE='1'))"
                + " AND am.FAPPID=?"

                + " UNION" + // 2.查出当前用户的数据
                " SELECT am.FID, p.FNAME, p.FSCHEMAID, P.FSOURCE, p.FPATH, am.FPUBLISHID, am.FIMGURL" + " FROM T_QING_PUBLISH p"
                + " LEFT JOIN T_QING_PUB_APP_MENU am ON am.FPUBLISHID = p.FID"
                + " WHERE p.FCREATORID=? AND am.FAPPID=?";

        // Must use the same condition as the binding below, or the placeholder count and the bound values
        // disagree. checkPresetManagePermission is evaluated again at each call, so both calls
        // must return the same result.
        if (isInRole || checkPresetManagePermission()) {
            sql +=
                " UNION" + // 3.所有人(预置人)的数据
                    " SELECT am.FID, p.FNAME, p.FSCHEMAID, P.FSOURCE, p.FPATH, am.FPUBLISHID, am.FIMGURL" + " FROM T_QING_PUBLISH p"
                    + " LEFT JOIN T_QING_PUB_APP_MENU am ON am.FPUBLISHID = p.FID" + " WHERE p.FCREATORID=? AND am.FAPPID=?" + typeStr;
        }
        // Rows with a null menu id are dropped, and the ascending FNAME order decides the seq
        // values assigned in the handler.
        sql += " ) t WHERE t.FID IS NOT NULL ORDER BY t.FNAME ASC";

        // Values are bound in placeholder order: user, roles, app, user, app, and then the preset
        // user and app for branch 3. With two roles that is six values, or eight with branch 3.
        ArrayList<Object> queryValue = new ArrayList<>();
        queryValue.add(userId);
        if (roleIds != null && !CollectionUtils.isEmpty(roleIds)) {
            queryValue.addAll(roleIds);
        }
        queryValue.add(appId);
        queryValue.add(userId);
        queryValue.add(appId);

        if (isInRole || checkPresetManagePermission()) {
            queryValue.add(QING_PRESET_USER_ID);
            queryValue.add(appId);
        }
        // Runs on the qing database route, and the handler builds one item per returned row.
        return DB.query(DBRoute.qing, sql, queryValue.toArray(), new ResultSetHandler<List<AppMenuInfo>>() {
            @Override
            public List<AppMenuInfo> handle(ResultSet rs) throws SQLException {
                List<AppMenuInfo> list = new ArrayList<>(10);
                int i = 0;
                while (rs.next()) {
                    AppMenuInfo appMenuInfo = new AppMenuInfo();

                    // FPATH holds a JSON object whose appNumber becomes the item's app id; its key
                    // names match those posted by the callback in OpenAppMenuFormActionHandler.
                    String fPath = rs.getString("FPATH");
                    JSONObject fPathObject = JSONObject.parseObject(fPath);
                    appMenuInfo.setAppId(fPathObject.getString("appNumber"));

                    // The parent is the deepest menu id present: with no appMenuId the item hangs
                    // off appId, with appMenuId but no appMenuId2 it hangs off appMenuId, and
                    // otherwise off appMenuId2.
                    if (StringUtils.isEmpty(fPathObject.getString("appMenuId"))) {// 一级菜单
                        appMenuInfo.setParentId(fPathObject.getString("appId"));
                    } else if (StringUtils.isEmpty(fPathObject.getString("appMenuId2"))) {// 二级菜单
                        appMenuInfo.setParentId(fPathObject.getString("appMenuId"));
                    } else {// 三级菜单
                        appMenuInfo.setParentId(fPathObject.getString("appMenuId2"));
                    }

                    appMenuInfo.setId(rs.getString("FID"));

                    // seq counts up from 0 in row order, so it follows FNAME ascending.
                    appMenuInfo.setSeq((short)i++); // 应用菜单排序
                    appMenuInfo.setParamType("ListShowParameter");
                    appMenuInfo.setParams(null);
                    appMenuInfo.setOpenType("MainNewTabPage");
                    appMenuInfo.setPermission(null);
                    appMenuInfo.setNaviVector(rs.getString("FIMGURL"));
                    // The data string is assembled by hand, with FIMGURL embedded as returned.
                    appMenuInfo
                        .setData("{\"naviVector\":\"" + rs.getString("FIMGURL") + "\",\"shortcutIcon\":\"/icons/pc/entrance/zjy_ppgz_48_48.png\"}");

                    // Only a zh_CN entry is set, and the same name map feeds name, description and
                    // form name.
                    Map<String, String> name = new HashMap<>();
                    name.put("zh_CN", rs.getString("FNAME"));
                    appMenuInfo.setName(LocaleString.fromMap(name));
                    appMenuInfo.setDescription(LocaleString.fromMap(name));
                    appMenuInfo.setFormName(LocaleString.fromMap(name));

                    // This JSON replaces the null params set above, carrying the publish id,
                    // caption and schema id from the row.
                    Map<String, String> params = new HashMap<>();
                    params.put("publishId", rs.getString("FPUBLISHID"));
                    params.put("caption", rs.getString("FNAME"));
                    params.put("schemaId", rs.getString("FSCHEMAID"));
                    params.put("userId", rs.getString("FID"));
                    appMenuInfo.setParams(JSONObject.toJSONString(params));

                    // extreport rows open the report form with a fixed icon; all other rows open
                    // the analysis form, with the icon chosen by whether FIMGURL equals kdfont
                    // kdfont-yibiaoban.
                    if ("extreport".equals(rs.getString("FSOURCE"))) { // 接口同步
                        appMenuInfo.setFormId(QING_REPORT_APP_MENU);
                        appMenuInfo.setEntityNumber(QING_REPORT_APP_MENU);
                        appMenuInfo.setShortcutIcon("/icons/pc/application/sjfwy_qbb_48_48.png");
                    } else {
                        appMenuInfo.setFormId(QING_ANALYSIS_APP_MENU);
                        appMenuInfo.setEntityNumber(QING_ANALYSIS_APP_MENU);
                        if ("kdfont kdfont-yibiaoban".equals(rs.getString("FIMGURL"))) {
                            appMenuInfo.setShortcutIcon("/icons/pc/application/qdy_qdyy_48_48.png");
                        } else {
                            appMenuInfo.setShortcutIcon("/icons/pc/application/qingfenxi_48_48.png");
                        }
                    }

                    list.add(appMenuInfo);// 添加应用
                }
                return list;

            }

        });

    }

    /**
     * Multi-app variant: it uses the same three branches, but each app filter is an IN list over
     * appIds, so the whole appIds list is bound once per branch.
     */
    private static List<AppMenuInfo> getPublishedAppQingMenuByAppIds(ArrayList<String> appIds, String userId, Set<String> roleIds) {
        String sqlInQuestion = "null";
        // Empty appIds give the literal null, so every IN matches nothing, no app values are bound
        // and the result is an empty list.
        String appIdParams = getListParamStrInSQL(appIds);

        if (roleIds != null && !roleIds.isEmpty()) {
            StringBuilder sqlInQuestionBuilder = new StringBuilder();
            sqlInQuestionBuilder.append("?");
            for (int i = 1; i < roleIds.size(); i++) {
                sqlInQuestionBuilder.append(",?");
            }
            sqlInQuestion = sqlInQuestionBuilder.toString();
        }

        String typeStr = "";
        boolean isInRole = isInRole(userId);
        if (isInRole && !checkPresetManagePermission()) {
            typeStr = " AND p.FSOURCE != 'extreport'";
        } else if (!isInRole && checkPresetManagePermission()) {
            typeStr = " AND p.FSOURCE = 'extreport'";
        }

        String sql =
            "SELECT DISTINCT FID, FNAME, FPUBLISHID, FSOURCE, FIMGURL, FSCHEMAID, FPATH FROM ("
                + // 1.查出有授权的数据
                " SELECT am.FID, p.FNAME, p.FSCHEMAID, P.FSOURCE, p.FPATH, am.FPUBLISHID, am.FIMGURL"
                + " FROM T_QING_PERMPUBLISH perm"
                + " INNER JOIN T_QING_PUBLISH p ON perm.FPUBLISHID=p.FID"
                + " LEFT JOIN T_QING_PUB_APP_MENU am ON am.FPUBLISHID=p.FID"
                + " WHERE p.FTYPE='" + TYPE_APPMENU + "'"
                + " AND ((perm.FVIEWERID=? AND perm.FTYPE='0') OR (perm.FVIEWERID IN (" + sqlInQuestion + ") AND perm.FTYPE='1'))"
                + " AND am.FAPPID IN (" + appIdParams + ")"

                + " UNION" + // 2.查出当前用户的数据
                " SELECT am.FID, p.FNAME, p.FSCHEMAID, P.FSOURCE, p.FPATH, am.FPUBLISHID, am.FIMGURL" + " FROM T_QING_PUBLISH p"
                + " LEFT JOIN T_QING_PUB_APP_MENU am ON am.FPUBLISHID = p.FID"
                + " WHERE p.FCREATORID=? AND am.FAPPID IN (" + appIdParams + ")";

        if (isInRole || checkPresetManagePermission()) {
            sql +=
                " UNION" + // 3.所有人(预置人)的数据
                    " SELECT am.FID, p.FNAME, p.FSCHEMAID, P.FSOURCE, p.FPATH, am.FPUBLISHID, am.FIMGURL" + " FROM T_QING_PUBLISH p"
                    + " LEFT JOIN T_QING_PUB_APP_MENU am ON am.FPUBLISHID = p.FID" + " WHERE p.FCREATORID=? AND am.FAPPID IN (" + appIdParams
                    + ")" + typeStr;
        }
        sql += " ) t WHERE t.FID IS NOT NULL ORDER BY t.FNAME ASC";

        // Binding example: two roles and three apps with branch 3 give 1+2+3+1+3+1+3 = 14 values,
        // matching the ? count in the SQL.
        ArrayList<Object> queryValue = new ArrayList<>();
        queryValue.add(userId);
        if (roleIds != null && !CollectionUtils.isEmpty(roleIds)) {
            queryValue.addAll(roleIds);
        }
        queryValue.addAll(appIds);
        queryValue.add(userId);
        queryValue.addAll(appIds);

        if (isInRole || checkPresetManagePermission()) {
            queryValue.add(QING_PRESET_USER_ID);
            queryValue.addAll(appIds);
        }
        return DB.query(DBRoute.qing, sql, queryValue.toArray(), new ResultSetHandler<List<AppMenuInfo>>() {
            @Override
            public List<AppMenuInfo> handle(ResultSet rs) throws SQLException {
                List<AppMenuInfo> list = new ArrayList<>(10);
                int i = 0;
                // The row mapping is identical, field for field, to the single-app handler.
                while (rs.next()) {
                    AppMenuInfo appMenuInfo = new AppMenuInfo();

                    String fPath = rs.getString("FPATH");
                    JSONObject fPathObject = JSONObject.parseObject(fPath);
                    appMenuInfo.setAppId(fPathObject.getString("appNumber"));

                    if (StringUtils.isEmpty(fPathObject.getString("appMenuId"))) {// 一级菜单
                        appMenuInfo.setParentId(fPathObject.getString("appId"));
                    } else if (StringUtils.isEmpty(fPathObject.getString("appMenuId2"))) {// 二级菜单
                        appMenuInfo.setParentId(fPathObject.getString("appMenuId"));
                    } else {// 三级菜单
                        appMenuInfo.setParentId(fPathObject.getString("appMenuId2"));
                    }

                    appMenuInfo.setId(rs.getString("FID"));

                    appMenuInfo.setSeq((short)i++); // 应用菜单排序
                    appMenuInfo.setParamType("ListShowParameter");
                    appMenuInfo.setParams(null);
                    appMenuInfo.setOpenType("MainNewTabPage");
                    appMenuInfo.setPermission(null);
                    appMenuInfo.setNaviVector(rs.getString("FIMGURL"));
                    appMenuInfo
                        .setData("{\"naviVector\":\"" + rs.getString("FIMGURL") + "\",\"shortcutIcon\":\"/icons/pc/entrance/zjy_ppgz_48_48.png\"}");

                    Map<String, String> name = new HashMap<>();
                    name.put("zh_CN", rs.getString("FNAME"));
                    appMenuInfo.setName(LocaleString.fromMap(name));
                    appMenuInfo.setDescription(LocaleString.fromMap(name));
                    appMenuInfo.setFormName(LocaleString.fromMap(name));

                    Map<String, String> params = new HashMap<>();
                    params.put("publishId", rs.getString("FPUBLISHID"));
                    params.put("caption", rs.getString("FNAME"));
                    params.put("schemaId", rs.getString("FSCHEMAID"));
                    params.put("userId", rs.getString("FID"));
                    appMenuInfo.setParams(JSONObject.toJSONString(params));

                    if ("extreport".equals(rs.getString("FSOURCE"))) { // 接口同步
                        appMenuInfo.setFormId(QING_REPORT_APP_MENU);
                        appMenuInfo.setEntityNumber(QING_REPORT_APP_MENU);
                        appMenuInfo.setShortcutIcon("/icons/pc/application/sjfwy_qbb_48_48.png");
                    } else {
                        appMenuInfo.setFormId(QING_ANALYSIS_APP_MENU);
                        appMenuInfo.setEntityNumber(QING_ANALYSIS_APP_MENU);
                        if ("kdfont kdfont-yibiaoban".equals(rs.getString("FIMGURL"))) {
                            appMenuInfo.setShortcutIcon("/icons/pc/application/qdy_qdyy_48_48.png");
                        } else {
                            appMenuInfo.setShortcutIcon("/icons/pc/application/qingfenxi_48_48.png");
                        }
                    }

                    list.add(appMenuInfo);// 添加应用
                }
                return list;
            }

        });
    }

    /**
     * True only when the user's roles include QING_PRESET_ROLE_ID; a null role set counts as not
     * in the role.
     */
    private static boolean isInRole(String userID) {
        boolean isInRole = false;
        Set<String> roleIds = PermissionServiceHelper.getRolesByUser(Long.valueOf(userID));
        if (roleIds != null) {
            isInRole = roleIds.contains(QING_PRESET_ROLE_ID);
        }
        return isInRole;
    }

    /**
     * Returns n comma-separated ? marks for n elements (for example, 3 gives ?,?,?), or the
     * literal null for a null or empty collection.
     */
    private static String getListParamStrInSQL(Collection<String> paramList) {
        String sqlInParam = "null";
        if (paramList == null || paramList.isEmpty()) {
            return sqlInParam;
        }
        StringBuilder sqlInParamBuilder = new StringBuilder();
        sqlInParamBuilder.append("?");
        for (int i = 1; i < paramList.size(); i++) {
            sqlInParamBuilder.append(",?");
        }
        sqlInParam = sqlInParamBuilder.toString();
        return sqlInParam;
    }

    /**
     * Checks the current user against the preset-management permission item on the app found
     * through APPID's metadata; any exception is logged and read as no permission. The check runs
     * up to three times per query, once when the user holds the preset role and three times
     * otherwise, and it asks the permission service each time.
     */
    private static boolean checkPresetManagePermission() {
        boolean hasPermission = false;
        try {
            AppInfo app = AppMetadataCache.getAppInfo(APPID);
            RequestContext requestContext = RequestContext.get();
            String userId = Long.toString(requestContext.getCurrUserId());

            hasPermission =
                PermissionServiceHelper.checkPermission(Long.valueOf(userId), app.getId(), QING_RPT_PRESETMANAGE, MANAGE_PRESET_GROUP_PERMITEMID);
        } catch (Exception e) {
            logger.error("获取预置管理权限异常", e);
        }
        return hasPermission;
    }

}
