/*
 * Exposes the JS bridge methods of the service.character module, which let a web page open the
 * contact or session picker and receive the chosen targets. choose sends a non-empty data payload
 * to chooseForEmployee, which adds preselected users and a VIP section and hands off to
 * ServiceAppModule. Without data, choose reads an options object and opens the picker through
 * showShareTargetSelect. analysisType turns a list of type names into the integer flag that both
 * paths pass on. When the picker is hosted by a SelectActivity, its callback reaches selectFinish,
 * which answers the page with the chosen list, optionally after a confirmation dialog.
 */
package com.baidu.hi.webapp.core.webview.module.service;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.activities.SelectActivity;
import com.baidu.hi.entity.SelectParameters;
import com.baidu.hi.jsbridge.module.JBMap;
import com.baidu.hi.jsbridge.module.JSBridgeMethod;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.share.SelectCallback;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.IntentUtil;
import com.baidu.hi.utils.StringUtil2;
import com.baidu.hi.utils.ShareUtils;
import com.baidu.hi.webapp.utils.HiModule;
import com.baidu.hi.webapp.utils.BridgeCallHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * @ClassName ServiceCharacterModule
 * @Package com.baidu.hi.webapp.core.webview.module.service
 * @Description: 业务选人，webapp封装jsbridge
 */
public class ServiceCharacterModule extends HiModule {

    @Override
    public String[] getMultiModule() {
        return new String[]{"service", "character"};
    }

    /**
     * 选择会话或者人
     */
    @JSBridgeMethod
    public void choose(JBMap params) {
        final BridgeCallHelper helper = new BridgeCallHelper(params);
        try {
            // A non-empty data payload selects the employee flow, and the options entry is then
            // ignored.
            String data = helper.getDataString();
            if (!TextUtils.isEmpty(data)) {
                chooseForEmployee(data, helper);
                return;
            }
            // Without data, the request is read from the options entry; a value that cannot be
            // parsed into an object ends in the catch below.
            JSONObject object = JSON.parseObject(params.getString("options"));
            int types = analysisType("chooseTypes", object, helper);
            // The file helper entry is shown unless the options explicitly set supportFileHelper
            // to false.
            boolean isShowFileHelper = true;
            if (object.containsKey("supportFileHelper")) {
                isShowFileHelper = object.getBooleanValue("supportFileHelper");
            }
            // -1 is analysisType's error sentinel, and analysisType has already sent its own
            // numeric failure code by then.
            if (types != -1) {
                showShareTargetSelect(helper, types, isShowFileHelper, getContext());
            } else {
                helper.fail(new Object[]{"parameter error"});
            }
        } catch (Exception e) {
            // Any exception, including a non-string entry in the type list, is reported as code 3,
            // the same code analysisType uses for a missing key.
            helper.fail(new Object[]{String.valueOf(3)});
        }
    }

    private void chooseForEmployee(@NonNull String data, @NonNull BridgeCallHelper helper) {
        JSONObject object = JSON.parseObject(data);
        if (object != null) {
            LogUtil.d("ffffff", "data: " + data);
            int types = analysisType("types", object, helper);
            // analysisType has already replied with a failure code, so this path just stops.
            if (types == -1) {
                return;
            }
            boolean singleSelect = object.getBooleanValue("multipleChoice");
            List<String> selectedUserIds = new ArrayList<>();
            if (object.containsKey("selectedUserids")) {
                selectedUserIds = JSONArray.parseArray(object.getString("selectedUserids"), String.class);
            }
            // getBooleanValue yields false when the key is absent, so the file helper is off by
            // default here, unlike in the options path of choose.
            boolean supportFileHelper = object.getBooleanValue("supportFileHelper");

            String vipPersonTitle = "";
            List<Long> vipPersonIds = new ArrayList<>();
            Map<Long, String> vipPersonInfos = new HashMap<>();
            if (object.containsKey("vipPersonTitle")) {
                vipPersonTitle = object.getString("vipPersonTitle");
            }
            // Falls back to the localized default title when the page gives none or StringUtil2
            // does not accept it as non-empty.
            if (!StringUtil2.isNotEmpty(vipPersonTitle)) {
                vipPersonTitle = getContext().getString(R.string.share_target_vip_person_title);
            }
            if (object.containsKey("vipPersonIDs")) {
                vipPersonIds = JSONArray.parseArray(object.getString("vipPersonIDs"), Long.class);
            }
            if (object.containsKey("vipPersonInfos")) {
                JSONArray vipInfoArray = object.getJSONArray("vipPersonInfos");
                // Builds an imid to name map; an entry without imid is stored under 0, and a
                // repeated imid keeps the last name.
                for (int i = 0; i < vipInfoArray.size(); i++) {
                    JSONObject vipInfoObject = vipInfoArray.getJSONObject(i);
                    vipPersonInfos.put(vipInfoObject.getLongValue("imid"), vipInfoObject.getString("name"));
                }
            }
            // A non-empty VIP list adds 128 on top of the analysisType flags, whose sum of
            // distinct types stays at most 31; for example, person plus group gives 7, and with
            // VIPs 135.
            if (!vipPersonIds.isEmpty()) {
                types += 128;
            }
            ServiceAppModule.showShareTargetSelect(helper, types, singleSelect, selectedUserIds, supportFileHelper, vipPersonTitle, vipPersonIds, vipPersonInfos, getContext());

        } else {
            // Reached when the data string does not parse to an object.
            helper.fail(new Object[]{"data error"});
        }
    }

    /**
     * 将类型数组转换为选择类型的标志位，出错时返回 -1
     */
    public static int analysisType(String key, JSONObject object, BridgeCallHelper helper) {
        // Starts at -1, so every exit without a recognized list returns the error sentinel: a
        // missing key replies code 3, and a null or empty array replies code 2, both keeping -1.
        int flag = -1;
        if (object.containsKey(key)) {
            JSONArray chooseTypes = object.getJSONArray(key);
            if (chooseTypes != null && chooseTypes.size() != 0) {
                // A valid list starts from 1 and each entry adds its weight (person 2, group 4,
                // topic 8, service 16); for example, [person, topic] gives 1+2+8 = 11. Weights are
                // added rather than OR-ed, so a repeated entry adds its weight again.
                flag = 1;
                int size = chooseTypes.size();
                for (int i = 0; i < size; i++) {
                    // The cast throws for a non-string entry, and that exception is left to the
                    // caller.
                    String value = (String) chooseTypes.get(i);
                    switch (value) {
                        case "person":
                            flag += 2;
                            break;
                        case "group":
                            flag += 4;
                            break;
                        case "topic":
                            flag += 8;
                            break;
                        case "service":
                            flag += 16;
                            break;
                        // Any other name aborts the whole list with code 1, even if earlier
                        // entries were valid.
                        default:
                            // helper may be null, in which case the method only returns the flag
                            // without replying.
                            if (helper != null) {
                                helper.fail(new Object[]{String.valueOf(1)});
                            }
                            return -1;
                    }
                }
            } else {
                if (helper != null) {
                    helper.fail(new Object[]{String.valueOf(2)});
                }
            }
        } else {
            if (helper != null) {
                helper.fail(new Object[]{String.valueOf(3)});
            }
        }
        return flag;
    }

    /**
     * Opens the picker with the given type flags and file helper switch; mode and role limit are
     * fixed values.
     */
    private void showShareTargetSelect(final BridgeCallHelper helper, int selectTypes, boolean isShowFileHelper,
                                       final Context context) {
        SelectParameters mSelectParameters = new SelectParameters();
        mSelectParameters.setMode(0);
        mSelectParameters.setSelectType(selectTypes);
        mSelectParameters.setRoleLimit(1);
        mSelectParameters.setSupportFileHelper(isShowFileHelper);
        mSelectParameters.setTitle(HiApplication.context.getString(R.string.choose));
        // Only a SelectActivity host gets a callback wired to selectFinish; with any other context
        // the picker is started without routing its result back to this helper.
        if (context instanceof SelectActivity) {
            SelectActivity selectActivity = (SelectActivity) context;
            selectActivity.setSelectCallback(new SelectCallback() {
                @Override
                public void onSelectFinish(Activity[] activities, Map<Integer, List<Long>> selectMap) {
                    selectFinish(activities, selectMap, helper);
                }
            });
        }
        IntentUtil.startSelect(context, mSelectParameters, null);
    }

    void selectFinish(Activity[] activities, Map<Integer, List<Long>> selectMap, final BridgeCallHelper helper) {

        // A null list and an empty list both close the picker screens, failing with codes 4 and 5
        // respectively.
        List<Map<String, Object>> data = ShareUtils.buildChooseList(selectMap);
        if (data == null) {
            ShareUtils.finishActivities(activities);
            if (helper != null) {
                helper.fail(new Object[]{String.valueOf(4)});
            }
        } else if (data.size() == 0) {
            ShareUtils.finishActivities(activities);
            if (helper != null) {
                helper.fail(new Object[]{String.valueOf(5)});
            }
        } else {
            // alertToConfirm defaults to true, and a payload that is not valid JSON also keeps the
            // dialog. When reached from the options path of choose the data string is empty, so
            // the dialog is always shown there.
            String ds = helper.getDataString();
            boolean isToConfirm = true;
            if (!TextUtils.isEmpty(ds)) {
                try {
                    org.json.JSONObject json = new org.json.JSONObject(ds);
                    isToConfirm = json.optBoolean("alertToConfirm", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Without confirmation the screens are closed and the list is sent at once.
            if (!isToConfirm) {
                ShareUtils.finishActivities(activities);
                helper.success(new Object[]{JSONObject.toJSON(data)});
                return;
            }
            // The dialog is anchored on the first activity, so activities must be non-empty, and
            // its message shows only the first entry's chooseName.
            DialogManager.getInstance().showConfirmDialog(activities[0], HiApplication.context.getString(R.string.confirm_choose),
                    data.get(0).get("chooseName").toString(),
                    HiApplication.context.getString(R.string.forward_dialog_leftbtn),
                    HiApplication.context.getString(R.string.forward_dialog_rightbtn),
                    new DialogManager.OnConfirmListenerEmpty() {
                        // Cancelling leaves the picker screens open and sends no reply for this
                        // selection.
                        @Override
                        public void onLeftBtnClick() {
                        }

                        // Confirming closes the picker screens and replies with the full list
                        // converted to JSON.
                        @Override
                        public void onRightBtnClick() {
                            ShareUtils.finishActivities(activities);
                            helper.success(new Object[]{JSONObject.toJSON(data)});
                        }
                    });
        }
    }
}
