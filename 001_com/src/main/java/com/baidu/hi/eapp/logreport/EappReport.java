/*
 * Builds one "business_report" log entry for the app center. Each constructor stores the values
 * its operation code needs and then calls prepare, which reads the code and those values to fill
 * the inherited head and body JSON objects. The code picks a report_key and the small "param"
 * object placed under the body. Fields that no constructor set for a given code keep their
 * defaults and are not read. toString prints only the head and body objects.
 */
package com.baidu.hi.eapp.logreport;

import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.eapp.entity.EappEntity;
import com.baidu.hi.entity.LocalLog;

/**
 * 应用中心统计上报
 */
public class EappReport extends LocalLog {

    // 应用点击时间
    private long entryTime;
    // 应用点击类型
    private int type; 
    // 应用点击入口
    private int entry; 
    // 应用实体信息
    private EappEntity app;
    // 操作码，用于区分是哪种报表
    private final int operation;
    // 搜索入口
    private int clickEntry;
    // 搜索关键词
    private String keyword;
    // 搜索页码
    private int searchPage;
    
    /**
     * 
     * @param operation 上报类型
     */
    public EappReport(final int operation) {
        this.operation = operation;
        // prepare runs last in every constructor because it reads the fields assigned above it.
        // This constructor fits codes whose param is constant, such as 1, which gives report_key
        // app_center_entry with entry 0.
        prepare();
    }
    
    /**
     * 
     * @param operation 上报类型
     * @param entry 搜索入口
     */
    public EappReport(final int operation, final int entry) {
        this.operation = operation;
        // clickEntry is read only by code 8. For example, new EappReport(8, 2) produces report_key
        // app_center_search with param {"click":1,"entry":2}.
        this.clickEntry = entry;
        prepare();
    }
    
    /**
     * 
     * @param operation 上报类型
     * @param page 搜索页码
     * @param l 仅用于区分构造方法
     */
    public EappReport(final int operation, final int page, final boolean l) {
        this.operation = operation;
        // searchPage is read only by code 11, where it becomes the "se_p" value.
        this.searchPage = page;
        prepare();
    }
    
    /**
     * 
     * @param operation 上报类型，用于应用点击
     */
    public EappReport(final int operation, final EappEntity app, final long entryTime,
            final int type, final int entry) {
        this.operation = operation;
        // Only this constructor sets app, so code 2 works only from here. Code 2 from any other
        // constructor leaves app null, and prepare throws IllegalArgumentException.
        this.app = app;
        this.entryTime = entryTime;
        this.type = type;
        this.entry = entry;
        prepare();
    }

    /**
     * @param operation 搜索
     * @param keyword 搜索词
     **/
    public EappReport(final int operation, final String keyword) {
        this.operation = operation;
        // keyword is read by codes 9 and 10, which differ only in is_success being 1 or 0.
        this.keyword = keyword;
        prepare();
    }
    
    /**
     * 准备需要的数据
     */
    private void prepare() {
        // The head action is the same for every code; the body gets its report_key and param
        // below.
        headObject.put("action", "business_report");
        final JSONObject paramJson = new JSONObject();
        // prepareContent is called before the switch, so report_key and param written below
        // replace any same-named keys it may have put.
        super.prepareContent();
        // Codes that share a report_key are told apart by param: 3 to 5 send entry 0 to 2, 12 to
        // 16 send opt 1 to 5, and 17 and 18 send entry 1 and 2.
        switch (operation) {
        case 1:
            bodyObject.put("report_key", "app_center_entry");
            paramJson.put("entry", 0);
            break;
        case 2:
            if (app == null) { // 空指针错误
                throw new IllegalArgumentException("argument error");
            }
            bodyObject.put("report_key", "app_center_app_click");
            paramJson.put("app_id", app.getAgentId());
            paramJson.put("app_name", app.getName());
            paramJson.put("entry_tm", entryTime);
            // The type and entry fields are written to their matching keys: "type" gets the type
            // field and "entry" gets the entry field.
            paramJson.put("type", type);
            paramJson.put("entry", entry);
            break;
        case 3:
            bodyObject.put("report_key", "app_center_mgmt_entry");
            paramJson.put("entry", 0);
            break;
        case 4:
            bodyObject.put("report_key", "app_center_mgmt_entry");
            paramJson.put("entry", 1);
            break;
        case 5:
            bodyObject.put("report_key", "app_center_mgmt_entry");
            paramJson.put("entry", 2);
            break;
        case 6:
            bodyObject.put("report_key", "app_center_add");
            paramJson.put("click", 1);
            paramJson.put("entry", 1);
            break;
        case 7:
            bodyObject.put("report_key", "app_center_add");
            paramJson.put("click", 1);
            paramJson.put("entry", 2);
            break;
        case 8:
            bodyObject.put("report_key", "app_center_search");
            paramJson.put("click", 1);
            paramJson.put("entry", clickEntry);
            break;
        case 9:
            bodyObject.put("report_key", "app_center_search");
            paramJson.put("is_success", 1);
            paramJson.put("kw", keyword);
            break;
        case 10:
            bodyObject.put("report_key", "app_center_search");
            paramJson.put("is_success", 0);
            paramJson.put("kw", keyword);
            break;
        case 11:
            bodyObject.put("report_key", "app_center_search");
            paramJson.put("se_p", searchPage);
            break;
        case 12:
            bodyObject.put("report_key", "app_center_mgmt_opt");
            paramJson.put("opt", 1);
            break;
        case 13:
            bodyObject.put("report_key", "app_center_mgmt_opt");
            paramJson.put("opt", 2);
            break;
        case 14:
            bodyObject.put("report_key", "app_center_mgmt_opt");
            paramJson.put("opt", 3);
            break;
        case 15:
            bodyObject.put("report_key", "app_center_mgmt_opt");
            paramJson.put("opt", 4);
            break;
        case 16:
            bodyObject.put("report_key", "app_center_mgmt_opt");
            paramJson.put("opt", 5);
            break;
        case 17:
            bodyObject.put("report_key", "app_center_detail");
            paramJson.put("entry", 1);
            break;
        case 18:
            bodyObject.put("report_key", "app_center_detail");
            paramJson.put("entry", 2);
            break;
        case 19:
            bodyObject.put("report_key", "app_center_all_list");
            paramJson.put("click", 1);
            break;
        // An unknown code writes no report_key, but param is still added below as an empty object.
        default:
            break;
        }
        bodyObject.put("param", paramJson);
    }

    @Override
    public String toString() {
        // Only the head and body objects are printed; they already carry whatever the fields
        // contributed.
        return "EappReport{" +
                "TAG='EappReposr', " +
                "headObject=" + headObject +
                ", bodyObject=" + bodyObject +
                '}';
    }

}
