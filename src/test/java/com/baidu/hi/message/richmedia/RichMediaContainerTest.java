/*
 * Checks that a rich-media bar container, fed start tags by parseBar, keeps the placeholders that
 * carry an id and is then filled by refreshItems from the content nodes built by parseContents.
 * The two helpers run as two separate parse passes over separate XML strings, and only matching id
 * attributes link them. So refreshItems must run after both parses, and removeEmptyActions only
 * after refreshItems.
 */
package com.baidu.hi.message.richmedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParser;

/**
 * A rich message's action bar: its tags name placeholders by id, and the message's parsed contents
 * fill them in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RichMediaContainerTest {

    /** Hands every start tag of the bar to the container, as an engine does. */
    private static RichMediaContainer parseBar(String xml) throws Exception {
        RichMediaContainer bar = new RichMediaContainer();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        // Each start tag, the outer bar tag included, goes to parseTag with the parser still
        // positioned on it, so the container can read the tag's attributes. End tags and text are
        // never passed on.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                bar.parseTag(parser, parser.getName());
            }
        }
        return bar;
    }

    /** Parses content tags into nodes the way the message body parser reads its contents. */
    private static List<RichMediaNode> parseContents(String xml) throws Exception {
        List<RichMediaNode> nodes = new ArrayList<>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            RichMediaNode node = null;
            // Only these four tag names become nodes. The outer contents tag and any other name
            // fall to default and add nothing.
            switch (parser.getName()) {
                case "text":
                    node = new RichMessageTextItem();
                    break;
                case "url":
                    node = new ActionItem();
                    break;
                case "func_info":
                    node = new FuncInfoItem();
                    break;
                case "app_info":
                    node = new AppInfoItem();
                    break;
                // A selector is not a node of its own: it is attached to the node added last, so
                // it must follow the url it belongs to. A selector before any node, or after a
                // node that isn't an ActionItem, would throw.
                case "selector":
                    ((ActionItem) nodes.get(nodes.size() - 1)).parseSelector(parser);
                    break;
                default:
                    break;
            }
            if (node != null) {
                // parse runs while the parser still sits on the start tag, so each node reads its
                // own attributes before the loop moves on.
                node.parse(parser);
                nodes.add(node);
            }
        }
        return nodes;
    }

    @Test
    public void barTakesItsActionsAndFunctionFromTheContents() throws Exception {
        // Three action_url placeholders, the middle one without an id. The title names both an id
        // and a type, func_info.
        RichMediaContainer bar = parseBar("<actions_bar>"
                + "<title id=\"t1\" type=\"func_info\"/>"
                + "<action_url id=\"a1\"/>"
                + "<action_url/>"
                + "<action_url id=\"a2\"/>"
                + "</actions_bar>");
        List<RichMediaNode> contents = parseContents("<contents>"
                + "<text id=\"t1\" c=\"not the function\"/>"
                + "<func_info id=\"t1\" func_id=\"42\" name=\"Approve\"/>"
                + "<url id=\"a1\" c=\"Yes\"><selector platform=\"8\" ref=\"http://yes.example\"/></url>"
                + "<url id=\"a2\" c=\"Later\"/>"
                + "</contents>");

        // removeEmptyActions has to follow refreshItems, since which actions have no target is
        // known only once the contents have been applied.
        bar.refreshItems(contents);
        bar.removeEmptyActions();

        // the action without an id was never kept, the one without a target is dropped
        assertEquals(1, bar.getItemCount());
        assertEquals("Yes", bar.getItem(0).getContent());
        assertEquals("http://yes.example", bar.getItem(0).getSelector().ref);
        // Index 1 gives null rather than throwing, so getItem tolerates an index past the items
        // kept.
        assertNull(bar.getItem(1));
        // a text that shares the title's id does not take the function's place
        assertTrue(bar.getAppInfo() instanceof FuncInfoItem);
        assertEquals(42L, ((FuncInfoItem) bar.getAppInfo()).getFuncId());
        assertEquals("Approve", bar.getAppInfo().getName());
    }

    @Test
    public void appInfoTagNamesTheAppThatSentTheMessage() throws Exception {
        // A bottom bar holding only an app_info placeholder; its content node supplies the app id
        // and the name that getAppInfo then exposes.
        RichMediaContainer bar = parseBar("<bottom_bar><app_info id=\"app\"/></bottom_bar>");

        bar.refreshItems(parseContents(
                "<contents><app_info id=\"app\" app_id=\"7\" app_name=\"Calendar\"/></contents>"));

        assertEquals(7L, ((AppInfoItem) bar.getAppInfo()).getAppId());
        assertEquals("Calendar", bar.getAppInfo().getName());
    }
}
