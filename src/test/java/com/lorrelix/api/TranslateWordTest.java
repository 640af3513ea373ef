/*
 * Sends a translate_a/single request through ApiClient to a StandInServer whose translate/ folder
 * holds word pairs per language pair. It then parses the answer with
 * TranslateManager.parseTranslation, as the translate panel does, and checks the joined result.
 */
package com.lorrelix.api;

import static org.junit.Assert.assertEquals;

import com.lorrelix.softkeyboard.translate.TranslateManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The translate panel's "custom" provider: a translate_a/single request, its answer parsed as the panel does. */
@RunWith(RobolectricTestRunner.class)
public class TranslateWordTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    @Test
    public void wordsAreTranslatedFromTheDetectedLanguage() throws Exception {
        File dir = data.newFolder("translate");
        // Files are named source-target and hold one word pair per line, separated by a tab. fr-ar
        // gives a second source language, so the test shows that the English pairs are the ones
        // picked.
        Files.write(new File(dir, "en-ar.txt").toPath(), "hello\tمرحبا\nfriend\tصديق\n".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "fr-ar.txt").toPath(), "ami\tصديق\n".getBytes(StandardCharsets.UTF_8));

        try (StandInServer server = new StandInServer(data.getRoot())) {
            // The source language is "auto" and the target is "ar". The other positional arguments
            // are fixed request parameters, and only the text varies between requests.
            String text = ApiClient.getApi().translateSingle("https://translate.example/translate_a/single", "gtx", "ss", "rw",
                            "ex", "md", "t", "qca", "ld", "UTF-8", "Utf-8", "Hello friend!", "auto", "ar")
                    .map(TranslateManager::parseTranslation)
                    .blockingFirst();

            // Both words are replaced by their en-ar pairs, joined by a space, and the trailing
            // "!" is kept.
            assertEquals("مرحبا صديق!", text);
        }
    }
}
