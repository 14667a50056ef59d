package com.baidu.hi.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.baidu.hi.crypto.AppUpdateVerifier;
import com.baidu.hi.crypto.Base64Util;
import com.baidu.hi.xml.SafeXmlSerializer;

import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlSerializer;

/**
 * The encodings the program puts on the wire: the login-optimisation request (gzip, then Base64,
 * as LoginOpt chains them), user text in command bodies, and the check of an update's signature.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ProtocolCodecTest {

    @Test
    public void loginRequestDecodesBackToItsText() throws Exception {
        String request = "{\"device\":\"x1\",\"name\":\"张三\"}";

        String wire = Base64Codec2.encode(ResponseCodec.encode(request));

        assertEquals(request, ResponseCodec.decode(Base64Codec2.decode(wire)));
    }

    @Test(expected = IOException.class)
    public void responseThatIsNotGzipIsRefused() throws Exception {
        ResponseCodec.decode("plain text".getBytes(Charset.forName("UTF-8")));
    }

    @Test
    public void userTextWithControlCharactersStillMakesValidXml() throws Exception {
        XmlSerializer serializer = new SafeXmlSerializer();
        StringWriter writer = new StringWriter();
        serializer.setOutput(writer);
        serializer.startTag(null, "group_info");
        serializer.attribute(null, "name", "a\u0001b\u0008c");
        serializer.attribute(null, "desc", null);
        serializer.endTag(null, "group_info");
        serializer.endDocument();

        assertEquals("<group_info name=\"abc\" desc=\"\" />", writer.toString());
    }

    @Test
    public void updateSignatureMustComeFromTheGivenKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair server = generator.generateKeyPair();
        KeyPair other = generator.generateKeyPair();
        String md5 = "0123456789abcdef0123456789abcdef";
        String publicKey = Base64Util.encode(server.getPublic().getEncoded());

        assertTrue(AppUpdateVerifier.verifySignature(md5, sign(server, md5), publicKey, "utf-8"));
        assertFalse(AppUpdateVerifier.verifySignature(md5, sign(other, md5), publicKey, "utf-8"));
        assertFalse(AppUpdateVerifier.verifySignature("fedcba9876543210fedcba9876543210", sign(server, md5),
                publicKey, "utf-8"));
        assertFalse(AppUpdateVerifier.verifySignature(md5, "not a signature", publicKey, "utf-8"));
    }

    private static String sign(KeyPair keys, String text) throws Exception {
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(keys.getPrivate());
        signature.update(text.getBytes("utf-8"));
        return Base64Util.encode(signature.sign());
    }
}
