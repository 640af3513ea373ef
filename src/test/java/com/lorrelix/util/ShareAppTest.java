package com.lorrelix.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.lorrelix.MainActivity;
import com.lorrelix.api.StandInServer;
import com.lorrelix.baselibrary.utils.PrefsUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ShareAppTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    @Test
    public void sharingTheAppSendsTheServersShareTexts() throws Exception {
        Files.write(new File(data.getRoot(), "share.properties").toPath(),
                "title=Type in Uzbek\ncontent=A keyboard for every script\n".getBytes(StandardCharsets.UTF_8));
        Application app = RuntimeEnvironment.getApplication();

        try (StandInServer server = new StandInServer(data.getRoot())) {
            ShareUtil.fetchShareInfo();
            StandInServer.awaitOnMainLooper(() -> PrefsUtils.getString(app, "share_content", null));
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShareUtil.shareApp(main);

        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Type in Uzbek", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("A keyboard for every script\uD83D\uDE03\n\nhttps://play.google.com/store/apps/details?id="
                        + "com.lorrelix.softkeyboard.sa&referrer=utm_source%3Dsetting%26utm_campaign%3Dsystem_share",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
