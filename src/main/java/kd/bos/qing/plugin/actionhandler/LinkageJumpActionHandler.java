/*
 * Handles a Qing report's "linkageJump" event by parsing its JSON arguments and opening the target
 * business forms. doJumpAction picks one route in a fixed order: a custom accessor class, a report
 * bill link, a dynamic bill link when the bizUiId JSON carries a control key, or otherwise a
 * general link. Key ids arrive either inline or parked in the distributed "qing" cache under the
 * global session id plus a cache id, and each route that reads the cache removes the entry so it
 * is used once. The bill and general routes build a parameter map and open either an edit tab for
 * one record or a list tab filtered by every id.
 */
package kd.bos.qing.plugin.actionhandler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.kingdee.bos.qing.api.customtable.interfaces.CustomHyperLinkAccessor;
import com.kingdee.bos.qing.api.customtable.model.CustomHyperParam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.bill.OperationStatus;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.entity.AppMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.IQingAnalysis;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.qing.plugin.QingUtil;
import kd.bos.qing.plugin.i18n.Messages;
import kd.bos.qing.plugin.util.StringUtils;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;

/**
 * 联查处理器（外部实现）
 */
public class LinkageJumpActionHandler implements IQingActionHandler {
	/**
	 * Entries are scoped by the caller's global session id; this class only reads and removes
	 * them.
	 */
	private static final DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(
			"qing");

	private static final Log logger = LogFactory.getLog(LinkageJumpActionHandler.class);

	// 仪表板执行结果返回参数
	private static final String MEMBER = "members";
	/**
	 * Key inside the members map whose boolean string says "members" holds a cache key rather than
	 * an inline JSON array; see getKeyMembers.
	 */
	private static final String IS_STORED_MEMBER = "isStoredMember";

	private static final String PAGE_ID = "pageId";// 传给服务端pageId
	/**
	 * Top-level "appId" used only for the service call in dynamicBillLink, distinct from "AppId"
	 * inside the bizUiId JSON.
	 */
	private static final String APP_ID = "appId";// 传给服务端appId

	private static final String KEY_CUSTOM_CLASS = "customTargetClass";// 自定义跳转相关
	private static final String KEY_CACHEID = "cacheId";// 自定义跳转相关

	private static final String KEY_BIZUIID = "bizUiId";

	private static final String KEY_FOREIGN_CACHEDID = "foreignKeyMembersCachedId";
	private static final String KEY_SYSTEM = "System";
	private static final String KEY_CTRKEY = "CtrKey";
	private static final String KEY_FORMID = "FormId";
	private static final String KEY_APPID = "AppId";
	private static final String KEY_BEDITUI = "bEditUi";// 是否打开详单界面
	/**
	 * Only the exact value "String" gives String ids in generalLink; any other value, including
	 * none, gives Long ids.
	 */
	private static final String PK_DATA_TYPE = "pkDataType"; //关联度量列表值时，物理表主键类型

	//单据联查相关
	private static final String KEY_BILLINFO = "rptBillInfo";
	// Gson
	private static final Gson gson = new Gson();


	/**
	 * Keys of the rptBillInfo JSON; UI_DETAIL and UI_READ_ONLY go through Boolean.parseBoolean, so
	 * only "true" (any case) switches them on.
	 */
	private static final String KEY_UI_DETAIL = "UI_DETAIL";
	private static final String KEY_UI_APPID = "UI_APPID";
	private static final String KEY_UI_FID = "UI_FID";
	private static final String KEY_UI_ID = "UI_ID";
	private static final String KEY_UI_READ_ONLY = "UI_READ_ONLY";

	@Override
	public String getActionName() {
		return "linkageJump";
	}

	@Override
	public void handle(CustomEventArgs e, IFormView view) {
		// Events from this handler always count as not coming from the embedded designer.
		this.doJumpAction(e.getEventArgs(), view, false);
	}


	/**
	 * 执行联查
	 *
	 * @param eventArgs
	 * @param view
	 * @param fromEmbededDesigner 是否嵌入式设计器传入联查请求
	 */
	public void doJumpAction(String eventArgs, IFormView view, boolean fromEmbededDesigner){
		// The first non-empty route wins: customTargetClass before rptBillInfo, and rptBillInfo
		// before a CtrKey in bizUiId.
		JSONObject jsonObject = JSON.parseObject(eventArgs);

		// 自定义跳转
		String customTargetClass = jsonObject.getString(KEY_CUSTOM_CLASS);
		if (StringUtils.isNotEmpty(customTargetClass)){
			String cacheId = jsonObject.getString(KEY_CACHEID);
			customLink(view, customTargetClass, cacheId);
			return;
		}

		// 单据联直
		String billInfoStr = jsonObject.getString(KEY_BILLINFO);
		if (StringUtils.isNotEmpty(billInfoStr)){
			String cacheId = jsonObject.getString(KEY_CACHEID);
			rptBillLink(view, billInfoStr, cacheId);
			return;
		}

		// 外连调用相关数据
		String bizUiId = jsonObject.getString(KEY_BIZUIID);
		String foreignKeyMembersCachedId = jsonObject.getString(KEY_FOREIGN_CACHEDID);
		// foreignKeyMembersCachedId is itself a JSON object string carrying "members" and
		// "isStoredMember", read later by getKeyMembers.
		Map<String, String> linkageDataMap = JSON.parseObject(foreignKeyMembersCachedId, HashMap.class);
		String system = null;
		String ctrKey = null;
		String formId = null;
		String appId = null;
		// Without bizUiId all four stay null, so ctrKey is empty and generalLink gets a null
		// system, which makes it do nothing.
		if(bizUiId != null)
		{
			JSONObject bizUiIdJson = JSON.parseObject(bizUiId);
			system = bizUiIdJson.getString(KEY_SYSTEM);
			ctrKey = bizUiIdJson.getString(KEY_CTRKEY);
			formId = bizUiIdJson.getString(KEY_FORMID);
			appId = bizUiIdJson.getString(KEY_APPID);
		}

		if(StringUtils.isNotEmpty(ctrKey))
		{
			dynamicBillLink(view, jsonObject, linkageDataMap, ctrKey, formId, appId, fromEmbededDesigner);
			return;
		}

		// pkDataType and bEditUi matter only for the general route.
		String pkDataType = jsonObject.getString(PK_DATA_TYPE);
		Boolean bEditUi = jsonObject.getBoolean(KEY_BEDITUI);
		generalLink(view, bEditUi, linkageDataMap, system, formId, appId, pkDataType);
	}

	/**
	 * 用户自定义联查
	 *
	 * @param view
	 * @param customTargetClass
	 */
	private static void customLink(
			IFormView view,
			String customTargetClass,
			String cacheId) {
		RequestContext requestContext = RequestContext.get();
		try {
			String[] classNames = customTargetClass.split("\\.");
			// Only the simple name after the last dot is checked, and indexOf must be 0:
			// "a.b.QingRptJump" passes, "a.b.MyQingRpt" throws into the catch below and shows the
			// error.
			if (classNames[classNames.length - 1].indexOf("QingRpt") != 0) {// 自定义联查目标类名必须以"QingRpt"开头
				String message = Messages.getMLS("linkClassError", "自定义联查目标类须以“QingRpt”开头", Messages.ProjectName.BOS_QING_PLUGIN_SHARED);
				throw new IllegalArgumentException(message);
			}
			// Loaded without static initialisation through this class's loader; asSubclass throws
			// ClassCastException unless the class implements CustomHyperLinkAccessor, and
			// newInstance needs a public no-argument constructor.
			Class<?> target = Class.forName(customTargetClass, false, LinkageJumpActionHandler.class.getClassLoader());
			Class<? extends CustomHyperLinkAccessor> accessorClass = target.asSubclass(CustomHyperLinkAccessor.class);
			CustomHyperLinkAccessor accessor = accessorClass.newInstance();
			Map<String, Object> context = new HashMap<String, Object>(1);
			context.put("view", view);
			Map<String, CustomHyperParam> params = new HashMap<String, CustomHyperParam>(4);
			// The cached value is a JSON map from key to an object convertible to
			// CustomHyperParam; with no entry params stays empty and the accessor still runs.
			String sMap = (String) cache.get(requestContext.getGlobalSessionId(), cacheId);
			if(sMap != null) {
				Map<String, JSONObject> temps = JSON.parseObject(sMap, Map.class);
				if (!temps.isEmpty()) {
					for (Map.Entry<String, JSONObject> entry : temps.entrySet()) {
						JSONObject customJsonObj = entry.getValue();
						params.put(entry.getKey(), customJsonObj.toJavaObject(CustomHyperParam.class));
					}
				}
			}

			accessor.jump(params, context);
		} catch (Exception e) {
			view.showErrMessage(Messages.getMLS("billLinkageError", "单据联查出错", Messages.ProjectName.BOS_QING_PLUGIN_SHARED),
					e.getMessage());
			logger.error("customHyper execute error, customTargetClass:" + customTargetClass, e);
		} finally {
			// Removing in finally consumes the cache entry even when class loading or the jump
			// fails.
			cache.remove(requestContext.getGlobalSessionId(), cacheId);
		}
	}

	/**
	 * 单据联直
	 * @param view
	 * @param billInfo
	 */
	private void rptBillLink(IFormView view, String billInfo, String cacheId) {
		try {

			//参数
			RequestContext requestContext = RequestContext.get();
			HashMap<String, String> billInfoMap = JSON.parseObject(billInfo, HashMap.class);
			String appId = billInfoMap.get(KEY_UI_APPID);// 应用编码
			String formId = billInfoMap.get(KEY_UI_ID); //form id; for example "manu_"

			String cachedJson = (String) cache.get(requestContext.getGlobalSessionId(), cacheId);
			// An empty entry returns here, yet the finally block still clears the cache id.
			if(StringUtils.isEmpty(cachedJson))
				return;

			List<?> idList;
			// The first element decides the type for all ids: "[1,2]" gives first item "1", which
			// is numeric, so a Long list; otherwise brackets and spaces are stripped and the text
			// split on commas into strings.
			boolean isNum = isNum(this.getFirstItem(cachedJson));
			if(isNum)
			{
				JSONArray cachedArray = JSONArray.parseArray(cachedJson);
				idList = cachedArray.toJavaList(Long.class);
			}
			else
			{
				cachedJson = cachedJson.replace("[", "").replace("]", "").replace(" ", "");
				idList = new ArrayList<>(Arrays.asList(cachedJson.split(",")));
			}

			Map<String, Object> parameter = new HashMap<String, Object>(3);
			// Detail mode opens one record using only the first id; otherwise a list tab with a
			// fresh random page id is filtered by all ids.
			if (Boolean.parseBoolean(billInfoMap.get(KEY_UI_DETAIL))){//明细撤加UI_DETAIL键值
				//详单类界面.
				parameter.put("formId", formId);
				parameter.put("pkId", String.valueOf(idList.get(0)));
				boolean readOnly = Boolean.parseBoolean(billInfoMap.get(KEY_UI_READ_ONLY));
				parameter.put("Status", (readOnly ? OperationStatus.VIEW : OperationStatus.EDIT));
				QingUtil.openLinkageEditTab(appId, String.valueOf(idList.get(0)), formId, "FormShowParameter", parameter, view);
			}else{
				//列表类界面
				String markID = UUID.randomUUID().toString();//pageId
				parameter.put("linkQueryPkIds", idList);
				QingUtil.openLinkageListTab(appId, markID, formId, "ListShowParameter",parameter,view);
			}

		} catch (Exception e) {
			logger.error("bill linkage error:" + e.getMessage(), e);
			view.showErrMessage(Messages.getMLS("billLinkageError", "单据联查出错",
					Messages.ProjectName.BOS_QING_PLUGIN_SHARED), e.getMessage());
		}finally {
			cache.remove(RequestContext.get().getGlobalSessionId(), cacheId);//离开这里，清除固化的缓存
		}
	}

	/**
	 * "[12,34]" has a comma at 3, so substring(1,3) gives "12"; "[12]" has no comma, so the
	 * brackets are stripped to "12".
	 */
	private String getFirstItem(String json) {
		int i = json.indexOf(",");
		if(i < 0)
		{
			return json.replace("[", "").replace("]", "");
		}
		return json.substring(1, i);
	}

	/**
	 * matches() tests the whole string, so only an optional minus followed by digits passes: "12"
	 * and "-5" are true, "1.5" and "" are false.
	 */
	private boolean isNum(String val) {
		Pattern pattern = Pattern.compile("^-?[0-9]+");
		return pattern.matcher(val).matches();
	}

	/**
	 * 常规外部联查
	 *
	 * @param view
	 * @param bEditUi
	 * @param linkageDataMap
	 * @param system
	 * @param formId
	 * @param appId
	 */
	private void generalLink(IFormView view, Boolean bEditUi, Map<String, String> linkageDataMap, String system, String formId, String appId, String pkDataType) {
		// 外部联查
		if ("IERP".equals(system)) {
			// Only the "IERP" system is handled; any other system value leaves this method without
			// effect.
			appId = this.validateAppId(appId);
			Map<String, Object> parameter = new HashMap<>();
			JSONArray keyMembers = this.getKeyMembers(linkageDataMap);
			// 单据联查
			List<?> linkQueryPkIds;
			if("String".equals(pkDataType))
			{				
				linkQueryPkIds = toStringPkIds(keyMembers);
			}
			else
			{				
				linkQueryPkIds = this.toLongPkIds(keyMembers);
			}
			// The first id is the record opened in edit mode; list mode passes the whole id list.
			String linkagePkId = String.valueOf(linkQueryPkIds.get(0));

			// A null bEditUi counts as false and opens the list tab.
			if (bEditUi != null && bEditUi) {
				//详单类界面
				String parameterType = "FormShowParameter";
				parameter.put("formId", formId);
				parameter.put("pkId", linkagePkId);
				parameter.put("Status", OperationStatus.EDIT);
				QingUtil.openLinkageEditTab(appId, linkagePkId, formId, parameterType , parameter, view);
			}
			else
			{
				//列表类界面
				String markID = UUID.randomUUID().toString();//pageId
				String parameterType = "ListShowParameter";
				parameter.put("linkQueryPkIds", linkQueryPkIds);
				QingUtil.openLinkageListTab(appId, markID, formId, parameterType,parameter,view);
			}

		}
	}

	/**
	 * 如果bizUiParams中存在CtrKey，说明是动态单据，走服务端调用
	 *
	 * @param view
	 * @param jsonObject
	 * @param linkageDataMap
	 * @param ctrKey
	 * @param formId
	 * @param appId
	 * @param fromEmbededDesigner   是否由嵌入式仪表板产生的联查动作
	 */
	private void dynamicBillLink(IFormView view, JSONObject jsonObject, Map<String, String> linkageDataMap,
								 String ctrKey, String formId, String appId, boolean fromEmbededDesigner) {
		// pageId and appId here name the remote page and its service app, not the target form.
		String pageId = jsonObject.getString(PAGE_ID);//服务端pageId
		// 动态单据联查
		String mserviceAppId = jsonObject.getString(APP_ID);
		JSONArray keyMembers = this.getKeyMembers(linkageDataMap);
		List<String> linkQueryPkIds = toStringPkIds(keyMembers);
		// 若控件为本地qing控件，直接调用控件联查方法，不调用服务端
		try {
			// A control on this view implementing IQingAnalysis is fired locally after setting the
			// page-cache flag to "true", and the return skips the service call; an exception from
			// getControl or the local fire falls through to the service path below.
			Control control = view.getControl(ctrKey);
			if (control instanceof IQingAnalysis) {
				view.getPageCache().put(QingUtil.FIRE_QING_LINKAGE_BY_METHOD_INVOKE, Boolean.TRUE.toString());
				((IQingAnalysis) control).fireLinkageInfo(linkQueryPkIds, view.getPageId(), formId, appId);
				return;
			}
		} catch (Exception e) {

		}

		try {
			Object[] paramList = new Object[] { linkQueryPkIds, view.getPageId(), formId, appId };
			// Calls FormService.invokeAction on the remote page's control with method
			// "fireLinkageInfo" and the same arguments as the local call; the returned string is
			// an action list read by showFormByActionResult.
			Object actionResult = DispatchServiceHelper.invokeBOSService(mserviceAppId, "FormService", "invokeAction",
					new Object[] { pageId, ctrKey, "fireLinkageInfo", paramList, null });
			// 后处理，将actionRsult中返回给closeCallback的数据传递给view
			this.showFormByActionResult((String) actionResult, view);
		} catch (Exception exception) {
			logger.error("Fire qing linkage error, appId:" + mserviceAppId + ", pageId:" + pageId, exception);
		}
	}


	/**
	 * 校验应用id，必要时转换为应用编码
	 *
	 * @param appId
	 * @return
	 */
	private String validateAppId(String appId) {
		// Null or empty ids are returned unchanged; a found master id replaces the input first.
		if (StringUtils.isNotEmpty(appId)) {
			AppMetadata appMetadata = AppMetaServiceHelper.loadAppMetadataById(appId);
			if (appMetadata != null && StringUtils.isNotEmpty(appMetadata.getMasterId())) {
				appId = appMetadata.getMasterId();
			}
			if (StringUtils.isNotEmpty(appId)) {
				Pattern pattern = Pattern.compile("[a-z]");
				Matcher matcher = pattern.matcher(appId);
				// A value longer than 10 characters or without a lowercase letter is taken as an
				// internal id and swapped for the app number when one is found, e.g. "12345"
				// becomes its number while "fi" stays.
				if (appId.length() > 10 || !matcher.find()) {
					String number = AppMetadataCache.getAppNumberById(appId);
					if (StringUtils.isNotEmpty(number)) {
						appId = number;
					}
				}
			}
		}
		return appId;
	}

	/**
	 * 获取联查主键成员，已缓存的成员从缓存中读取并清除
	 *
	 * @param linkageDataMap
	 * @return
	 */
	private JSONArray getKeyMembers(Map<String, String> linkageDataMap) {
		// When isStoredMember is "true", members holds a cache key; the array is read and then
		// removed, so a second read of the same key gets nothing.
		boolean isStored = Boolean.parseBoolean(linkageDataMap.get(IS_STORED_MEMBER));
		String foreignKeyData = linkageDataMap.get(MEMBER);
		JSONArray keyMembers;
		if (isStored) {
			RequestContext requestContext = RequestContext.get();
			keyMembers = JSONArray.parseArray(
					(String) cache.get(requestContext.getGlobalSessionId(), foreignKeyData));
			cache.remove(requestContext.getGlobalSessionId(), foreignKeyData);
		} else {
			keyMembers = JSONArray.parseArray(foreignKeyData);
		}
		return keyMembers;
	}

	/**
	 * 转换成Long类型主键id集合
	 *
	 * @param keyMembers
	 * @return
	 */
	private List<Long> toLongPkIds(JSONArray keyMembers) {
		List<Long> linkQueryPkIds = new ArrayList<>(10);
		// The first element's type decides parsing for the whole array: strings go through
		// Long.valueOf and unparsable ones are logged and skipped, so ["7","x","9"] gives [7, 9];
		// other elements are cast to Number.
		Object member = keyMembers.get(0);
		boolean isStringMember = member instanceof String;

		for (int index = 0; index < keyMembers.size(); index++) {
			member = keyMembers.get(index);
			if (isStringMember) {
				try {
					Long foreignKeyMemberLong = Long.valueOf((String) member);
					linkQueryPkIds.add(foreignKeyMemberLong);
				} catch (NumberFormatException exception) {
					logger.error("foreignKeyMember:" + member, exception);
				}
			} else {
				linkQueryPkIds.add(((Number) member).longValue());
			}
		}
		return linkQueryPkIds;
	}


	/**
	 * 转换成String类型主键id集合
	 *
	 * @param keyMembers
	 * @return
	 */
	private static List<String> toStringPkIds(JSONArray keyMembers) {
		List<String> linkQueryPkIds = new ArrayList<>(10);
		// A null array gives an empty list; each element goes through String.valueOf, so 7 becomes
		// "7".
		if (keyMembers != null) {
			for (int index = 0; index < keyMembers.size(); index++) {
				linkQueryPkIds.add(String.valueOf(keyMembers.get(index)));
			}
		}
		return linkQueryPkIds;
	}

	/**
	 * 按照动态字段联查服务端执行结果进行前端联查操作
	 *
	 * @param actionResult
	 * @param view
	 */
	private void showFormByActionResult(String actionResult, IFormView view) {
		logger.info("Fire qing linkage acrion result:" + actionResult);
		try {
			// Gson turns each untyped action into a LinkedTreeMap; only entries whose "a" is
			// "setReturnData" are used, their "p" list holding FormShowParameter JSON strings that
			// are each shown, and any parse or cast error is logged.
			List<Object> resultList = gson.fromJson(actionResult, ArrayList.class);
			if (resultList != null) {
				for (Object rs : resultList) {
					// 由于T为未定，gson默认使用LinkedTreeMap进行转化
					LinkedTreeMap rsMap = (LinkedTreeMap) rs;
					if ("setReturnData".equals(rsMap.get("a"))) {
						List<String> rsDatas = (List<String>) rsMap.get("p");
						for (String rsData : rsDatas) {
							FormShowParameter formShowParameter = FormShowParameter.fromJsonString(rsData);
							view.showForm(formShowParameter);
						}
					}
				}
			}
		} catch (Exception e) {
			logger.error("Show form by action result error!", e);
		}
	}
}
