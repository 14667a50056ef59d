package com.baidu.hi.mdc.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.baidu.hi.mdc.annotation.communication.Caller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * One module calls another through a @Caller interface; the call reaches the provider registered
 * under the interface's name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MdcManagerTest {

    @Caller("MdcTestEcho")
    public interface EchoService {
        String echo(String text);

        int count();
    }

    @Caller("MdcTestNobody")
    public interface UnservedService {
        String echo(String text);

        int count();
    }

    public interface NotACaller {
        void call();
    }

    public static class EchoProvider implements EchoService {
        int calls;

        @Override
        public String echo(String text) {
            calls++;
            return text + "!";
        }

        @Override
        public int count() {
            return calls;
        }
    }

    @Test
    public void callReachesTheProviderOfTheCallersName() {
        EchoProvider provider = new EchoProvider();
        MdcManager.getInstance().registerProvider("MdcTestEcho", provider);

        EchoService service = MdcManager.getInstance().getProtocolInterpreter().create(EchoService.class);

        assertEquals("hi!", service.echo("hi"));
        assertEquals(1, service.count());
    }

    @Test
    public void withNoProviderTheCallAnswersNothing() {
        UnservedService service = MdcManager.getInstance().getProtocolInterpreter().create(UnservedService.class);

        assertNull(service.echo("hi"));
        assertEquals(0, service.count());
    }

    @Test(expected = IllegalArgumentException.class)
    public void interfaceWithoutCallerIsRefused() {
        MdcManager.getInstance().getProtocolInterpreter().create(NotACaller.class);
    }
}
