/*
 * Builds a recognizer response as JSON, passes it through JsonParser.parseResponse and
 * ResultConverter.convert, and checks the resulting VoiceCommand. The response nests JSON inside
 * strings twice, so content and then json_res must be decoded before the results array is reached.
 * A result from a handled domain is chosen even when an unhandled one comes first, and its object
 * is typed. When no domain is handled, the last result is kept with a null object.
 */
package com.baidu.hi.voicecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.baidu.hi.voicecontrol.model.MessageObject;
import com.baidu.hi.voicecontrol.model.VoiceCommand;
import com.baidu.hi.voicecontrol.parse.JsonParser;
import com.baidu.hi.voicecontrol.parse.ResultConverter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The recognizer's answer for one utterance becomes the voice assistant's command: the words as
 * heard, and the first understood result whose domain the assistant handles.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceResultTest {

    /** The recognizer's answer: json_res is a JSON string inside content, itself a JSON string. */
    private static String answer(String rawText, JSONArray results) throws Exception {
        // raw_text and parsed_text hold the same words, and results is the ordered list of
        // understood results.
        JSONObject jsonRes = new JSONObject()
                .put("raw_text", rawText)
                .put("parsed_text", rawText)
                .put("results", results);
        // item holds the words as a one-element array; json_res goes in as a serialized string,
        // not as an object.
        JSONObject content = new JSONObject()
                .put("item", new JSONArray().put(rawText))
                .put("json_res", jsonRes.toString());
        // content and result are both serialized to strings, and result carries err_no 0.
        return new JSONObject()
                .put("content", content.toString())
                .put("result", new JSONObject().put("err_no", 0).toString())
                .toString();
    }

    /**
     * Every result has score 0.9, so the choice between results cannot come from the score.
     */
    private static JSONObject result(String domain, String intent, JSONObject object) throws Exception {
        return new JSONObject().put("domain", domain).put("intent", intent).put("object", object)
                .put("score", 0.9);
    }

    @Test
    public void messageToSomeoneIsUnderstoodPastAResultOfAnotherDomain() throws Exception {
        // The weather result comes first, so the message result is reached only past it.
        JSONArray results = new JSONArray()
                .put(result("weather", "query", new JSONObject().put("city", "x")))
                .put(result("message", "send", new JSONObject()
                        .put("name", new JSONArray().put("Zhang San").put("Li Si"))
                        .put("msgbody", "see you at ten")));
        String origin = answer("tell Zhang San see you at ten", results);

        // parseResponse decodes the nested strings, and convert picks the result and builds its
        // object.
        VoiceCommand command = ResultConverter.convert(JsonParser.parseResponse(origin));

        // The display text is raw_text as given.
        assertEquals("tell Zhang San see you at ten", command.getDisplayMsg());
        assertEquals("message", command.getResults().getDomain());
        assertEquals("send", command.getResults().getIntent());
        // For the message domain the object is built as a MessageObject.
        assertTrue(command.getResults().getObject() instanceof MessageObject);
        MessageObject message = (MessageObject) command.getResults().getObject();
        // Of the two names in the array, only the first is kept.
        assertEquals("Zhang San", message.getName());
        assertEquals("see you at ten", message.getMsgbody());
        // extractJsonRes hands back json_res as the inner JSON string, which still contains
        // raw_text.
        assertTrue(JsonParser.extractJsonRes(origin).contains("\"raw_text\":\"tell Zhang San see you at ten\""));
    }

    @Test
    public void withNoDomainTheAssistantHandlesTheLastResultIsKeptWithoutCommand() throws Exception {
        // Neither weather nor music is handled, and music comes last.
        JSONArray results = new JSONArray()
                .put(result("weather", "query", new JSONObject()))
                .put(result("music", "play", new JSONObject()));

        VoiceCommand command = ResultConverter.convert(JsonParser.parseResponse(answer("play a song", results)));

        assertEquals("play a song", command.getDisplayMsg());
        // The domain of the last result is kept.
        assertEquals("music", command.getResults().getDomain());
        // No object is built when the domain is not handled.
        assertNull(command.getResults().getObject());
    }
}
