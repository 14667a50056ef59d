/*
 * Asks `MdcManager`'s protocol interpreter for a proxy of a `@Caller` interface whose name no
 * provider serves. Calls through it must return default values: null for an object return, 0 for
 * an int. `create` must reject an interface without `@Caller` by throwing
 * `IllegalArgumentException`.
 */
package com.baidu.hi.mdc.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.baidu.hi.mdc.annotation.communication.Caller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * One module calls another through a @Caller interface: with no provider registered under its
 * name the call answers nothing, and an interface that is no @Caller is refused. (A call that
 * reaches its provider: QrServiceTest.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MdcManagerTest {

    /**
     * No provider in this test registers this name, so calls through the proxy have nowhere to go.
     */
    @Caller("MdcTestNobody")
    public interface UnservedService {
        String echo(String text);

        int count();
    }

    public interface NotACaller {
        void call();
    }

    @Test
    public void withNoProviderTheCallAnswersNothing() {
        UnservedService service = MdcManager.getInstance().getProtocolInterpreter().create(UnservedService.class);

        assertNull(service.echo("hi"));
        // An int return cannot be null, so the unserved call is expected to give 0.
        assertEquals(0, service.count());
    }

    @Test(expected = IllegalArgumentException.class)
    public void interfaceWithoutCallerIsRefused() {
        MdcManager.getInstance().getProtocolInterpreter().create(NotACaller.class);
    }
}
