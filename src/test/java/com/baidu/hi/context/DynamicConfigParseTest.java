/*
 * XmlHelper.parseXml turns config text into a DataBus tree. The tests read children by element
 * name, values by attribute name through typed getters, and repeated elements through getList. The
 * first test stores the bus in the DataBusManager singleton and reads it back from there. Null
 * text gives null, and a clone must copy its child lists so that editing the copy leaves the
 * original's value at 7.
 */
package com.baidu.hi.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The dynamic configuration the server sends is parsed into a DataBus and read section by section,
 * as ConfigManager does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DynamicConfigParseTest {

    private static final String CONFIG = "<config>"
            + "<msg_cancel time_limit=\"120\"/>"
            + "<relay pic_due_days=\"30\"/>"
            + "</config>";

    @Test
    public void sectionsOfTheConfigAreReadByName() throws Exception {
        DataBusManager.getInstance().setDataBus(new XmlHelper().parseXml(CONFIG));

        DataBus bus = DataBusManager.getInstance().getDataBus();
        // The attribute text "120" comes back from getInt as the number 120.
        assertEquals(120, bus.getChild("msg_cancel").getInt("time_limit"));
        assertEquals(30, bus.getChild("relay").getInt("pic_due_days"));
        // A section missing from the text gives null, not an empty bus, so callers must check
        // before reading it.
        assertNull(bus.getChild("luckymoney"));
    }

    @Test
    public void repeatedEntriesFormAListInTheirOrder() throws Exception {
        DataBus bus = new XmlHelper().parseXml("<cfgs><cfg id=\"7\"/><cfg id=\"9\"/></cfgs>");

        DataBusList list = bus.getList("cfg");
        assertEquals(2, list.size());
        assertEquals(7L, list.getAt(0).getLong("id"));
        assertEquals(9L, list.getAt(1).getLong("id"));
    }

    @Test
    public void nullTextGivesNoBus() {
        assertNull(new XmlHelper().parseXml(null));
    }

    @Test
    public void cloneCopiesChildListsSoChangesStayApart() throws Exception {
        DataBus bus = new XmlHelper().parseXml("<cfgs><cfg id=\"7\"/></cfgs>");
        DataBus copy = (DataBus) bus.clone();

        // putString replaces the id text on the copy's only entry, and getLong then reads that
        // text as 8.
        copy.getList("cfg").getAt(0).putString("id", "8");

        assertNotSame(bus.getList("cfg"), copy.getList("cfg"));
        assertEquals(7L, bus.getList("cfg").getAt(0).getLong("id"));
        assertEquals(8L, copy.getList("cfg").getAt(0).getLong("id"));
    }
}
