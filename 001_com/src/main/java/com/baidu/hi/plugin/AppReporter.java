/*
 * Turns a JSON alarm string from a plugin into a log entry of type 11 and forwards it. The
 * constructor reads agentId, ecode, emsg and param, then fills name and lm from the local app
 * record for that agentId. prepareContent adds an "app_alarm" action header and these six body
 * fields. Call report only after construction.
 */
package com.baidu.hi.plugin;

import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.eapp.database.EappDao;
import com.baidu.hi.eapp.entity.EappEntity;
import com.baidu.hi.entity.LocalLog;
import com.baidu.hi.utils.LocalLogForwarder;

public class AppReporter extends LocalLog {
    private long agentId;
    private String name;
    private int ecode;
    private String emsg;
    private long lm;
    private String param;

    public AppReporter(String reporter) {
        super();
        setLogType(11);
        JSONObject object = JSONObject.parseObject(reporter);
        if (object.containsKey("agentId")) {
            agentId = object.getLong("agentId");
        }
        if (object.containsKey("ecode")) {
            ecode = object.getInteger("ecode");
        }
        if (object.containsKey("emsg")) {
            emsg = object.getString("emsg");
        }
        if (object.containsKey("param")) {
            param = object.getString("param");
        }

        // When the JSON had no agentId, this lookup still runs with 0.
        EappEntity entity = (EappEntity) EappDao.getInstance().get(agentId);
        if (entity != null) {
            name = entity.getName();
            lm = entity.getLm();
        }
    }

    @Override
    protected void prepareContent() {
        super.prepareContent();
        addHeader("action", "app_alarm");
        addBody("name", name);
        addBody("agent_id", agentId);
        addBody("ecode", ecode);
        addBody("emsg", emsg);
        addBody("lm", lm);
        addBody("param", param);
    }

    public void report() {
        // The report is dropped when the JSON lacked agentId, no app record was found (name stays
        // null), or that record's lm is 0.
        if (agentId == 0 || name == null || lm == 0) {
            return;
        }
        LocalLogForwarder.getInstance().report(this);
    }
}
