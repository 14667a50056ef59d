package com.baidu.hi.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.baidu.hi.entity.AgentInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The public accounts chats show: one not stored yet is fetched from the public account server
 * and stored (as the plugin help does), and the server's list of the user's accounts keeps the
 * listed ones and drops the others from the table and the cache.
 */
@RunWith(RobolectricTestRunner.class)
public class AgentInfoLogicTest {

    /**
     * Signs in a fresh FakeCore per test and signs it out after, so stored data and the core do
     * not leak between tests.
     */
    @Before
    public void setUp() throws Exception {
        FakeCore.signIn();
    }

    @After
    public void tearDown() {
        FakeCore.signOut();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void fetchedAccountIsStoredForTheChats() throws Exception {
        // Every request gets the same one-account answer, whatever its URL; the requests are still
        // recorded for checking.
        LocalHttp http = LocalHttp.install(new LocalHttp.Server() {
            @Override
            public String answer(String url, String body) {
                return "{\"contacts\":[{\"puid\":9001,\"name\":\"Help desk\",\"corp_id\":3,\"agent_id\":77}]}";
            }
        });
        // Stays null until the callback runs, which is what the wait below polls for.
        final Object[] result = new Object[1];

        AgentInfoLogic.getInstance().fetchAgentInfos(new Long[]{9001L}, new AgentInfoLogic.Callback() {
            @Override
            public void doInEnd(Object obj) {
                for (AgentInfo info : (List<AgentInfo>) obj) {
                    AgentInfoLogic.getInstance().saveAgentInfo(info);
                }
                result[0] = obj;
            }
        });
        // The fetch completes off the test thread, so the test polls until the callback has filled
        // the result.
        FakeCore.waitFor(new FakeCore.Check() {
            @Override
            public boolean done() {
                return result[0] != null;
            }
        });

        String[] request = http.requests.get(0);
        assertTrue(request[0], request[0].endsWith("pubaccount/get_public_account_info"));
        // The request body is JSON with the asked puids under "puids".
        assertEquals(9001L, new JSONObject(request[1]).getJSONArray("puids").getLong(0));
        AgentInfo stored = AgentInfoLogic.getInstance().getAgentInfo(9001L);
        assertNotNull(stored);
        assertEquals("Help desk", stored.getName());
        assertEquals(3L, stored.getCorpId());
    }

    @Test
    public void accountsTheServerNoLongerListsAreDropped() {
        AgentInfoLogic logic = AgentInfoLogic.getInstance();
        for (long puid : new long[]{9001L, 9002L}) {
            AgentInfo info = new AgentInfo();
            info.setId(puid);
            info.setName("account " + puid);
            logic.saveAgentInfo(info);
            assertNotNull(logic.getAgentInfo(puid));
        }

        // The server's list names 9001 only.
        logic.markAllInvalid();
        logic.setInvalidate(9001L, 0);
        logic.deleteInvalid();

        assertEquals("account 9001", logic.getAgentInfo(9001L).getName());
        // getAgentInfo returning null shows the cache entry was dropped.
        assertNull(logic.getAgentInfo(9002L));
        // loadAgentInfo returning null shows the row was deleted from the table too.
        assertNull(logic.loadAgentInfo(9002L));
    }
}
