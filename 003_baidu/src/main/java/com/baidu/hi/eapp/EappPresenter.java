/*
 * Builds the flat list the enterprise-app screen shows from app and category records, made of app
 * entities, category headers, separators and placeholders. It also snapshots the list before an
 * edit and sends the before/after difference through EappManager2. Otto @Subscribe handlers pass
 * bus events on to the EappView returned by getTarget(). queryEapp starts the shared query task,
 * whose results go to QueryCallback, and cancelAll stops it. In the edit flow,
 * saveViewDataSourceBeforeEdit has to run before editEappsFinished, because the difference is
 * computed against beforeEditDataSource, which is still null until the first save.
 */
package com.baidu.hi.eapp;

import android.app.Dialog;

import com.baidu.hi.BasePresenter;
import com.baidu.hi.beep.event.RefreshEapp;
import com.baidu.hi.dataload.EappQueryTask;
import com.baidu.hi.eapp.viewtype.EappViewType;
import com.baidu.hi.eapp.entity.EappCategory;
import com.baidu.hi.eapp.entity.EappEntity;
import com.baidu.hi.eapp.entity.EappSeparatorEntity;
import com.baidu.hi.eapp.entity.json.EappCategoryJsonEntity;
import com.baidu.hi.eapp.entity.json.EappPlaceholderEntity;
import com.baidu.hi.eapp.event.ChangeStateEvent;
import com.baidu.hi.eapp.event.DeleteEappEvent;
import com.baidu.hi.eapp.event.EappShowHidedEvent;
import com.baidu.hi.eapp.event.GetAllEappEvent;
import com.baidu.hi.eapp.event.GetCorpEvent;
import com.baidu.hi.eapp.event.StartEditmodeEvent;
import com.baidu.hi.eapp.event.UpdateEappViewEvent;
import com.baidu.hi.eapp.event.UpdateProgressEvent;
import com.baidu.hi.eapp.event.UpdateUnreadCountEvent;
import com.baidu.hi.eapp.logic.EappManager;
import com.baidu.hi.eapp.logic.EappManager2;
import com.baidu.hi.ui.EappFragment;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.utils.UIEvent;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EappPresenter extends BasePresenter<EappView> {

    private static final String TAG = "EappPresenter";
    /**
     * One task per presenter, so cancelAll reaches every query that queryEapp started on this
     * instance.
     */
    private final EappQueryTask queryTask = new EappQueryTask();

    /**
     * 查询应用时传入的刷新标记
     */
    boolean refreshFlag = true;

    /**
     * Snapshot filled by saveViewDataSourceBeforeEdit and read by editEappsFinished as the
     * "before" side of the edit difference; it stays null until the first save.
     */
    List<EappViewType> beforeEditDataSource = null;
    /**
     * Snapshot of the suggested list, filled by saveSuggestedViewDataSourceBeforeEdit; it stays
     * null until the first save.
     */
    List<EappViewType> suggestedBeforeEditDataSource = null;
    Dialog dialog = null;

    public EappPresenter () {
        beforeEditDataSource=null;
        suggestedBeforeEditDataSource=null;
    }

    
    /**
     * Casts the target to EappFragment, so the target must be that fragment type. Returns true
     * only when a target exists and its view is visible, and the progress and view-update handlers
     * drop events otherwise.
     */
    private boolean isViewAttached () {
        EappFragment fragment=(EappFragment)getTarget ();
        return fragment != null && fragment.isViewVisible ();
    }
    /**
     * 取列表开头的常用应用与常用分类，遇到第一个非常用项即停止
     * @param eappListItems
     *          展示数据List
     * @return 常用列表
     */
    public List<EappViewType> getCommonEapps(final List<EappViewType> eappListItems) {
        final List<EappViewType> commonItems = new ArrayList<>();
        if (eappListItems == null || eappListItems.size() == 0) {
            return commonItems;
        }

        // Collects the leading run of common items and stops at the first non-common app or
        // category. Items of any other type, such as separators, are passed over without stopping
        // the scan. For example, [common app A, common category C, app B, common app D] gives [A,
        // C], because D is never reached.
        for (EappViewType item : eappListItems) {
            if (item instanceof EappEntity) {
                if (((EappEntity)item).isCommon()) {
                    commonItems.add(item);
                } else {
                    break;
                }
            } else if (item instanceof EappCategory) {
                if (((EappCategory)item).isCommon()) {
                    commonItems.add(item);
                } else {
                    break;
                }
            }
        }

        // An empty result is only logged, and callers still receive an empty list.
        if (commonItems.size() == 0) {
            LogUtil.e(TAG, "getCommonEappsFromNormalMode :: the count of common eapp is 0.");
        }

        return commonItems;
    }

    /**
     * 取首位的分类与全部应用，只有分类时返回空列表
     * @param eappListItems
     *          展示数据List
     * @return 建议列表
     */
    public List<EappViewType> getSuggestedEapps(final List<EappViewType> eappListItems) {
        if (eappListItems == null || eappListItems.size() == 0) {
            return new ArrayList<>();
        }
        final List<EappViewType> suggestedItems = new ArrayList<>();
        
        // A list holding just one category has no apps to suggest, so it returns empty at once.
        if(eappListItems.size()==1&&
        		eappListItems.get(0) instanceof EappCategory){
           return suggestedItems;
        }

        // Only a category at index 0 is kept, and later categories are dropped. Every app entity
        // is kept whether or not it is common.
        for (int i = 0; i < eappListItems.size(); i++) {
            final EappViewType item = eappListItems.get(i);
            if (item instanceof EappCategory && i==0) {
                suggestedItems.add(item);
            }
            if (item instanceof EappEntity) {
                suggestedItems.add(item);
            }
        }

        // Fewer than two collected items return an empty list. For example, [Category, App]
        // returns both items, [App] returns empty, and [Category, Separator] collects only the
        // category, so it returns empty.
        if(suggestedItems.size()>1){
           return suggestedItems;
        }else{
        	return new ArrayList<>();
        }
    }

    

    /**
     * 保存编辑之前建议列表展示的数据
     * @param original
     *          展示的数据
     */
    public void saveSuggestedViewDataSourceBeforeEdit(final List<EappViewType> original) {
    	// A fresh list is made on every call, so a null or empty input replaces the earlier
    	// snapshot with an empty list rather than null.
    	suggestedBeforeEditDataSource = new ArrayList<>();
        if (original == null || original.size() == 0) {
            return;
        }

        for (int i = 0; i < original.size(); i++) {
            EappViewType item = original.get(i);
            if (item instanceof EappEntity) {
                // Entities are copied so that later edits to the live list cannot change the
                // snapshot, while other item types are shared by reference. If copy throws, that
                // item is left out and the snapshot comes out shorter than the input.
                try {
                	suggestedBeforeEditDataSource.add(((EappEntity) item).copy());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            } else {
            	suggestedBeforeEditDataSource.add(item);
            }
        }

        LogUtil.I(TAG, "saveSuggestedViewDataSourceBeforeEdit:: suggestedBeforeEdit.size()->" + suggestedBeforeEditDataSource.size());
    }
    
    
    /**
     * 保存编辑之前数据展示的数据
     * @param original
     *          展示的数据
     */
    public void saveViewDataSourceBeforeEdit(final List<EappViewType> original) {
        // Like the suggested snapshot: a new list on every call, with entities copied and other
        // items shared.
        beforeEditDataSource = new ArrayList<>();
        if (original == null || original.size() == 0) {
            return;
        }

        for (int i = 0; i < original.size(); i++) {
            EappViewType item = original.get(i);
            if (item instanceof EappEntity) {
                try {
                    beforeEditDataSource.add(((EappEntity) item).copy());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            } else {
                beforeEditDataSource.add(item);
            }
        }

        LogUtil.I(TAG, "saveViewDataSourceBeforeEdit:: beforeEdit.size()->" + beforeEditDataSource.size());
    }
    
    
    /**
     * Builds the edit parameters from the snapshot and the edited list. For a non-empty edited
     * list, a missing or empty "agent_ids" array returns false without sending anything. A
     * JSONException is only printed, and the request is still sent. Otherwise the request goes out
     * with an EditCallback holding this presenter and the edited list, and the method returns
     * true. For example, after = [] skips the check and sends.
     */
    public boolean editEappsFinished(List<EappViewType> after) {
        JSONObject obj = EappManager2.getInstance().buildEditParams(beforeEditDataSource, after);
        LogUtil.I(TAG, "editEappsFinished:: jsonObject->" + obj.toString());

        // 编辑后的列表为空时不检查agent_ids，直接发送
        if (after != null && after.size() != 0) {
            try {
                if (!obj.has("agent_ids")) {
                    return false;
                } else {
                    JSONArray array = obj.getJSONArray("agent_ids");

                    int size = array.length();

                    if (size == 0) {
                        return false;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        LogUtil.I(TAG, "editEappsFinished:: 准备发送请求");
        EappManager2.getInstance().requestEdit(obj, new EditCallback(this, after));
        return true;
    }


   
    public void cancelAll () {
        queryTask.cancelAll ();
    }
    
    
    /**
     * 展示公司应用数据
     * @param eappEntities
     *          全部的应用数据
     * @param classEntities
     *          全部的分类数据
     * @return 按照展示规则处理后的全部数据
     */
    List<EappViewType> classifyEappAfterSearchFromDB(List<EappEntity> eappEntities, List<EappCategoryJsonEntity> classEntities) {
        List<EappViewType> result = new ArrayList<>();
        // With no apps the result is empty, even if categories exist.
        if (eappEntities == null || eappEntities.size() == 0) {
            return result;
        }

        // 如果分类Bean列表为null或0,则直接展示全部的应用,并返回
        if (classEntities == null || classEntities.size() == 0) {
            // With no categories, all apps are shown in their input order. A trailing separator is
            // added only when separators are enabled and category mode is off.
            result.addAll(eappEntities);
            if(EappManager.getInstance().isSeparatorEnabled()&&!EappManager.getInstance().isCategoryMode()){
                EappSeparatorEntity entity=new EappSeparatorEntity ();
                result.add (entity);
            }
            return result;
        }

        // 对全部的分类进行排序
        List<EappCategory> categoryEntities =EappManager2.getInstance(). toCategories(classEntities);
        // Sorting uses EappCategory's natural ordering, and that ordering decides the order of
        // headers in the result.
        Collections.sort(categoryEntities);

        // 保存classId与应用的映射关系,(自开通应用单独处理)
        Map<Integer, List<EappEntity>> classId2Apps = new LinkedHashMap<Integer, List<EappEntity>>();

        // 保存有效的classId
        Set<Integer> classInUIs = new HashSet<>();

        // Each class id from the category records becomes a map key. An app whose resolved id is
        // not a key is left out of every list and out of classInUIs.
        for (EappCategoryJsonEntity classJsonEntity: classEntities) {
            classId2Apps.put(classJsonEntity.getClassId(), new ArrayList<EappEntity>());
        }

        // 对应用完成分类
        for (EappEntity eapp: eappEntities) {
            int theClassId;
            int categoryType = eapp.getCategory();
            // Apps of category type 1 are filed under class id 1. If their own classId is also a
            // key, they are added there too, so one app can sit in two lists.
            if (categoryType == 1) { // 自开通应用
                theClassId = 1;
            } else {
                theClassId = eapp.getClassId();
            }

            if (classId2Apps.containsKey(theClassId)) {
                List<EappEntity> tempList = classId2Apps.get(theClassId);
                tempList.add(eapp);
                classId2Apps.put(theClassId, tempList);
                if (theClassId != 1) { // 非自开通
                    classInUIs.add(theClassId);
                } else {
                    int classId = eapp.getClassId();
                    tempList = classId2Apps.get(classId);
                    if (tempList != null) {
                        tempList.add(eapp);
                        classId2Apps.put(classId, tempList);
                    }
                    // For type-1 apps, class 1 is counted as the shown class, not the app's own
                    // classId.
                    classInUIs.add(theClassId);
                }
            }

        }

        // 列表展示数量：即：应用展示的类别数量
        int count = classInUIs.size();

        // 针对每个常用或建议分类，过滤对应的应用
        if (EappManager.getInstance().isCategoryMode()) {
            // Only common or recommended categories produce output, in sorted order.
            for (EappCategory category: categoryEntities) {
                if (category.isCommon() || category.isRecommended()) {
                    LogUtil.I(TAG, "classifyEappAfterSearchFromDB1:: categoryEntity->" + category);
                    // Narrows the apps of the category's class to the agent ids the category
                    // lists.
                    List<EappEntity> categoryApps = EappManager2.getInstance().filterByAgentIds(classId2Apps.get(category.getClassId()), category.getAgentIds());
                    LogUtil.I(TAG, "classifyEappAfterSearchFromDB1:: temp->" + categoryApps);
                    if (categoryApps.size() > 0) {
                        // A recommended category's header appears only when at least one class
                        // matched an app, while a common category's header always appears. Only
                        // common categories add their apps here, followed by a separator.
                        if (count >= 1 || category.isCommon()) {
                            result.add(category);
                        }

                        LogUtil.I(TAG, "classifyEappAfterSearchFromDB1:: eapps->" + classId2Apps.get(category.getClassId()));

                        if (category.isCommon()) {
                            result.addAll(categoryApps);
                            EappSeparatorEntity entity=new EappSeparatorEntity ();
                            result.add (entity);
                        }
                    } else {
                        // An empty common category still shows its header, followed by a
                        // placeholder.
                        if (category.isCommon()) {
                            result.add(category);
                            EappPlaceholderEntity entity=new EappPlaceholderEntity ();
                            result.add (entity);
                        }
                    }
                }
            }
        }

        // This runs in both modes. For example, when categories exist but no app resolved to a
        // known class, count is 0 and every non-common app is listed flat. Outside category mode
        // with at least one matched class, nothing is added, so the result stays empty.
        if (count == 0) { // 没有可展示的分类时，直接加入非常用的应用
            for (int i = 0; i < eappEntities.size(); i++) {
                EappEntity item = eappEntities.get(i);
                if (!item.isCommon()) { // 非常用的应用
                    result.add(item);
                }
            }
        }
        return result;
    }
    
    /**
     * 展示建议应用
     * @param eappEntities
     *          全部的应用数据
     * @param classEntities
     *          全部的分类数据
     * @return 按照展示规则处理后的全部数据
     */
    List<EappViewType> classifySuggestedEappAfterSearchFromDB(List<EappEntity> eappEntities, List<EappCategoryJsonEntity> classEntities) {
        List<EappViewType> result = new ArrayList<>();
        if (eappEntities == null || eappEntities.size() == 0) {
            return result;
        }

        // 如果分类Bean列表为null或0,则返回空列表
        if (classEntities == null || classEntities.size() == 0) {
            return result;
        }

        // 对全部的分类进行排序
        List<EappCategory> categoryEntities = EappManager2.getInstance().toCategories(classEntities);
        Collections.sort(categoryEntities);

        // 保存classId与应用的映射关系
        Map<Integer, List<EappEntity>> classId2Apps = new LinkedHashMap<Integer, List<EappEntity>>();

        for (EappCategoryJsonEntity classJsonEntity: classEntities) {
            classId2Apps.put(classJsonEntity.getClassId(), new ArrayList<EappEntity>());
        }

        // 对应用完成分类
        for (EappEntity eapp: eappEntities) {
            // Apps are filed by their own classId only, with no type-1 rerouting.
            int theClassId= eapp.getClassId();

            if (classId2Apps.containsKey(theClassId)) {
                List<EappEntity> tempList = classId2Apps.get(theClassId);
                tempList.add(eapp);
                classId2Apps.put(theClassId, tempList);
            }
        }

        // 针对每个建议分类，过滤对应的应用
        for (EappCategory category : categoryEntities) {
            // Only recommended categories add to the result, and they add just their filtered apps
            // with no headers or separators.
            if (category.isRecommended()) {
                LogUtil.I(TAG, "classifySuggestedEappAfterSearchFromDB:: categoryEntity->" + category);
                List<EappEntity> categoryApps = EappManager2.getInstance().filterByAgentIds(classId2Apps.get(category.getClassId()), category.getAgentIds());
                LogUtil.I(TAG, "classifySuggestedEappAfterSearchFromDB:: temp->" + categoryApps);
                if (categoryApps.size() > 0) {
                    result.addAll(categoryApps);
                    LogUtil.I(TAG, "classifySuggestedEappAfterSearchFromDB:: eapps->" + classId2Apps.get(category.getClassId()));
                }
            }
        }
        return result;
    }
    



    @Subscribe
    public void onChangeStateEvent(ChangeStateEvent event) {
        LogUtil.d(TAG, "otto_event::onChangeStateEvent");
        if (event == null) {
            return;
        }

        EappView view = getTarget();
        // -1 in either the agent id or the state marks a value to ignore, and the view is not
        // touched.
        if (view != null && event.getAngentId() != -1 && event.getState() != -1) {
            view.setEappState(event.getAngentId(), event.getState());
        }
    }

    /**
     * After the view removes the app, edit mode is exited.
     */
    @Subscribe
    public void onDeleteEappEvent(DeleteEappEvent event) {
        LogUtil.I(TAG, "onDeleteEappEvent:: event->" + event);
        if (event == null) {
            return;
        }

        EappView view = getTarget();
        if (view != null) {
            view.onDeleteEapp(event);
            view.exitEditMode();
        }
    }

    /**
     * Only successful events act: the agent id and this presenter are handed to ShowHidedTask,
     * which runs through TaskExecutor.
     */
    @Subscribe
    public void onEappShowHidedEvent(EappShowHidedEvent event) {
        LogUtil.I(TAG, "onEappShowHidedEvent:: event->" + event);
        if (event.isSuccess()) {
            final long agentId = event.getAgentId();
            TaskExecutor.getInstance().execute(new ShowHidedTask(this, agentId));
        }
    }

    /**
     * Posts a UIEvent, then re-initialises the view if one is attached.
     */
    @Subscribe
    public void onGetAllEappEvent(GetAllEappEvent event) {
        LogUtil.d(TAG, "otto_event::onGetAllEappEvent");
        if (event != null) {
            UIEvent.getInstance().send(131110);
            EappView view = getTarget ();
            if (view != null) {
                view.init();
            }
        }
    }

    @Subscribe
    public void onGetCorpEvent(GetCorpEvent event) {
        LogUtil.d(TAG, "otto_event::onGetCorpEvent");
        EappView view = getTarget();
        if (view != null && event != null) {
            view.init();
        }
    }

    /**
     * Hidden views skip the update. Otherwise the single agent's entry is refreshed, and then the
     * whole view is updated.
     */
    @Subscribe
    public void onGetUpdateEappViewEvent(UpdateEappViewEvent event) {
        LogUtil.d(TAG, "otto_event::onGetUpdateEappViewEvent");
        if (!isViewAttached()) {
            return;
        }

        EappView view = getTarget();
        if (view != null && event != null) {
            view.updateEappView(event.getAgentId());
            view.update();
        }
    }

    @Subscribe
    public void onRefreshEapp (RefreshEapp event) {
        LogUtil.d(TAG, "otto_event::onGetCorpEvent");
        EappView view = getTarget();
        if (view != null && event != null) {
            view.init();
        }
    }

    @Subscribe
    public void onStartEditModeEvent(StartEditmodeEvent event) {
        LogUtil.I(TAG, "onStartEditModeEvent::");
        EappView view = getTarget ();
        if (view != null && event != null) {
            view.startEditMode();
        }
    }

    /**
     * Progress updates are dropped while the view is not visible.
     */
    @Subscribe
    public void onUpdateProgressEvent(UpdateProgressEvent event) {
        LogUtil.d(TAG, "otto_event::onUpdateProgressEvent");
        if (!isViewAttached()) {
            return;
        }

        EappView view = getTarget ();
        if (view != null && event != null) {
            view.setProgress(event.getAgentId(), event.getProgress ());
        }
    }

    /**
     * The view is updated only when at least one of the two agent ids is non-zero.
     */
    @Subscribe
    public void onUpdateUnreadCountEvent(UpdateUnreadCountEvent event) {
        LogUtil.d(TAG, "otto_event::onUpdateUnreadCountEvent");
        if (event == null) {
            return;
        }
        EappView view = getTarget();
        if (view != null && (event.agentId != 0 || event.appAgentId != 0)) {
            view.setUnreadCount(event.agentId, event.appAgentId, event.unreadCount);
        }
    }
    
    
    /**
     * Passes the current refreshFlag, and results arrive in a QueryCallback that holds this
     * presenter.
     */
    public void queryEapp() {
        LogUtil.I(TAG, "queryEapp::");
        queryTask.query(new QueryCallback(this), refreshFlag);
    }

    /**
     * Returns the current target, which may be null.
     */
    EappView getEappView() {
        return getTarget();
    }

    /**
     * Never returns null. When set, it returns the field's own list rather than a copy, so a
     * caller's changes alter the snapshot.
     */
    public List<EappViewType> getBeforeEditDataSource() {
        if (beforeEditDataSource == null) {
            return new ArrayList<>();
        }
        return beforeEditDataSource;
    }
    
    
    /**
     * Same contract as getBeforeEditDataSource, for the suggested snapshot.
     */
    public List<EappViewType> getSuggestedBeforeEditDataSource() {
        if (suggestedBeforeEditDataSource == null) {
            return new ArrayList<>();
        }
        return suggestedBeforeEditDataSource;
    }
}
