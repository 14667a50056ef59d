/*
 * Drives ConfigManager through a signed-in FakeCore. requestLogIfStale makes the manager send a
 * get_dynamic_config command, which the test finds among the sent commands. The test answers it
 * with a reply that echoes the command's sequence number and carries only a voip section. The
 * timeouts are applied to VoiceConfig off the test thread, so the test polls until they appear.
 * Each timeout arrives in seconds and is stored in milliseconds.
 */
package com.baidu.hi.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.baidu.hi.voice.utils.VoiceConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The dynamic configuration the server answers to get_dynamic_config is applied: a config with
 * no group-file or storage section still sets the call timeouts it carries.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {

    private FakeCore core;

    @Before
    public void setUp() throws Exception {
        core = FakeCore.signIn();
    }

    @After
    public void tearDown() {
        FakeCore.signOut();
    }

    @Test
    public void aConfigWithoutFileSectionsStillSetsTheCallTimeouts() throws Exception {
        ConfigManager.getInstance().requestLogIfStale(1L);
        // The latest sent command containing this method name; the assertion message prints all
        // sent commands if none matched.
        String request = core.lastSent("get_dynamic_config");
        assertNotNull(core.sent.toString(), request);

        // The reply echoes the request's sequence number so the core matches it to the pending
        // request; code 200 marks success.
        core.serverAnswers("config 1.97 A " + FakeCore.seqOf(request) + "\r\nmethod:get_dynamic_config\r\ncode:200",
                "<config><voip dual_voip_outcoming_timeout=\"45\" multi_voip_outcoming_timeout=\"60\""
                        + " voip_forward_pstn_wait_timeout=\"20\" pstn_outcoming_timeout=\"50\""
                        + " dual_voip_incoming_timeout=\"45\" multi_voip_incoming_timeout=\"60\""
                        + " multi_voip_onlyone_timeout=\"90\" wait_calling_receipt_timeout=\"10\""
                        + " udp_ping_pkg_timeout_ms=\"300\" udp_ping_pkg_max_num=\"5\" udp_ping_port_list=\"8000\""
                        + " client_media_timeout=\"30\" media_server_ip_list=\"10.0.0.1\"/></config>");
        // The config is applied asynchronously; polling on one converted value shows it has
        // landed.
        FakeCore.waitFor(new FakeCore.Check() {
            @Override
            public boolean done() {
                return VoiceConfig.dualVoipOutcomingTimeout == 45000;
            }
        });

        // 45 seconds in the reply is stored as 45 × 1000 = 45000 ms.
        assertEquals(45000, VoiceConfig.dualVoipOutcomingTimeout);
        // multi_voip_onlyone_timeout 90 becomes 90000 ms, showing more than one attribute was
        // applied.
        assertEquals(90000, VoiceConfig.multiVoipOnlyOneTimeout);
    }
}
