/*
 * Tests PublishedAppMenuUtil against an in-memory H2 qing database built from a schema script and
 * a menus scenario. Before each test, TestHost sets user 1001 in the request context and the
 * permission stub is cleared. Each test then sets the user's roles, and optionally a manage
 * permission, before the query.
 */
package kd.bos.qing.plugin.appmenu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DBRoute;
import kd.bos.entity.AppMenuInfo;
import kd.bos.qing.plugin.TestHost;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

class PublishedAppMenuUtilTest {

    @BeforeEach
    void feed() throws ReflectiveOperationException {
        TestHost.open();
        // The escaped semicolon lets one INIT run both scripts; DB_CLOSE_DELAY=-1 keeps the
        // database alive between connections.
        DBRoute.qing.setUrl("jdbc:h2:mem:qing;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:db/qing.sql'\\;RUNSCRIPT FROM 'stubs/scenarios/menus.sql'");
        // Only PERMISSIONS is cleared here; each test puts its own USER_ROLES entry for user 1001.
        PermissionServiceHelper.PERMISSIONS.clear();
    }

    private static List<String> names(List<AppMenuInfo> menus) {
        // A menu's name is a LocaleString, read in the current locale.
        return menus.stream().map(menu -> ((LocaleString) menu.get("name")).getLocaleValue()).collect(Collectors.toList());
    }

    private static List<String> menusWith(boolean presetRole, boolean managePermission) {
        PermissionServiceHelper.USER_ROLES.put(1001L, new HashSet<>(presetRole ? Arrays.asList("0/IWII0D06HW") : Arrays.asList()));
        if (managePermission) {
            // Grants user 1001 the given permission on app 1ABC's qing_rpt_apphome form.
            PermissionServiceHelper.PERMISSIONS.add(Arrays.asList(1001L, "1ABC", "qing_rpt_apphome", "37=775XZ9K5N"));
        }
        return names(PublishedAppMenuUtil.getPublishedAppQingMenuList("1ABC"));
    }

    @Test
    void menusGrantedToTheUserOrARoleOrCreatedByTheUserSortedByName() {
        PermissionServiceHelper.USER_ROLES.put(1001L, new HashSet<>(Arrays.asList("R1", "R2")));
        List<AppMenuInfo> menus = PublishedAppMenuUtil.getPublishedAppQingMenuList("1ABC");

        // Menus granted to the user, to role R1 or R2, or created by the user come back sorted by
        // name.
        assertEquals(Arrays.asList("Aging", "Budget", "Cash flow"), names(menus));
        // Each menu keeps its own parent, form id and icon, in the same sorted order.
        assertEquals(Arrays.asList("M2", "1ABC", "M1"), menus.stream().map(menu -> menu.get("parentId")).collect(Collectors.toList()));
        assertEquals(Arrays.asList("qing_rpt_app_menu", "qing_analysis_app_menu", "qing_analysis_app_menu"),
                menus.stream().map(menu -> menu.get("formId")).collect(Collectors.toList()));
        assertEquals(Arrays.asList("/icons/pc/application/sjfwy_qbb_48_48.png", "/icons/pc/application/qdy_qdyy_48_48.png",
                "/icons/pc/application/qingfenxi_48_48.png"), menus.stream().map(menu -> menu.get("shortcutIcon")).collect(Collectors.toList()));
        // Budget belongs to fi_ap, its seq is a short, and params holds schema, caption, user and
        // publish ids as JSON.
        assertEquals(Arrays.asList("fi_ap", (short) 1, "{\"schemaId\":\"S1\",\"caption\":\"Budget\",\"userId\":\"AM1\",\"publishId\":\"P1\"}"),
                Arrays.asList(menus.get(1).get("appId"), menus.get(1).get("seq"), menus.get(1).get("params")));
    }

    @Test
    void presetUsersMenusFollowThePresetRoleAndTheManagePermission() {
        // The preset dashboard follows the preset role and the preset report follows the manage
        // permission; each can appear without the other.
        assertEquals(Arrays.asList("Aging", "Budget"), menusWith(false, false));
        assertEquals(Arrays.asList("Aging", "Budget", "Preset dashboard"), menusWith(true, false));
        assertEquals(Arrays.asList("Aging", "Budget", "Preset report"), menusWith(false, true));
        assertEquals(Arrays.asList("Aging", "Budget", "Preset dashboard", "Preset report"), menusWith(true, true));
    }

    @Test
    void menusOfSeveralApps() {
        PermissionServiceHelper.USER_ROLES.put(1001L, new HashSet<>(Arrays.asList("R1")));
        // Menus of several apps are merged into one list sorted by name.
        assertEquals(Arrays.asList("Aging", "Budget", "Cash flow", "Other app"),
                names(PublishedAppMenuUtil.getPublishedAppQingMenuListByAppIds(new ArrayList<>(Arrays.asList("1ABC", "2DEF")))));
    }

    @Test
    void aFailingQueryGivesNull() {
        // An empty database has no menu tables, so both methods return null instead of throwing.
        DBRoute.qing.setUrl("jdbc:h2:mem:empty");
        assertNull(PublishedAppMenuUtil.getPublishedAppQingMenuList("1ABC"));
        assertNull(PublishedAppMenuUtil.getPublishedAppQingMenuListByAppIds(new ArrayList<>(Arrays.asList("1ABC"))));
    }
}
