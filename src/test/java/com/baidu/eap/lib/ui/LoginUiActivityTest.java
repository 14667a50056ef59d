package com.baidu.eap.lib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.baidu.eap.lib.AppConfig;
import com.baidu.eap.lib.internal.EapComponentFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyPairGenerator;

/** The login screen's built layout: its views are found by their "id:" tags and named back from them. */
@RunWith(RobolectricTestRunner.class)
public class LoginUiActivityTest {

    @Test
    public void viewsAreFoundAndNamedByTheirTags() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        File keyFile = File.createTempFile("eap-pub", ".key");
        keyFile.deleteOnExit();
        FileOutputStream out = new FileOutputStream(keyFile);
        out.write(generator.generateKeyPair().getPublic().getEncoded());
        out.close();
        Context app = RuntimeEnvironment.getApplication();
        EapComponentFactory.getInstance().initialize(new AppConfig(app, "app1", "key1", "secret1", "corp1",
                "alice", "http://localhost:1/", Uri.fromFile(keyFile).toString()));

        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();

        View login = screen.findView("imageButtonLogin");
        assertSame(screen.loginButton, login);
        assertEquals("imageButtonLogin", screen.getViewId(login));
        assertEquals("editTextUsername", screen.getViewId(screen.usernameField));
        assertNull(screen.findView("noSuchView"));
        View untagged = new View(screen);
        assertNull(screen.getViewId(untagged));
    }
}
