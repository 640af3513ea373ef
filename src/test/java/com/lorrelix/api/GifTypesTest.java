/*
 * Checks that the GIF category request lists each folder under gifs/ in the server's data as one
 * category. Each category's count is the number of files in its folder.
 */
package com.lorrelix.api;

import static org.junit.Assert.assertEquals;

import com.lorrelix.api.model.GifTypeEntity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/** The keyboard's daily GIF category refresh: the categories the server offers. */
@RunWith(RobolectricTestRunner.class)
public class GifTypesTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    @Test
    public void categoriesComeWithTheirGifCounts() throws Exception {
        // Love gets one file and Happy gets two, so the two counts can be told apart.
        new File(data.newFolder("gifs", "Love"), "heart.gif").createNewFile();
        File happy = data.newFolder("gifs", "Happy");
        new File(happy, "smile.gif").createNewFile();
        new File(happy, "laugh.gif").createNewFile();

        try (StandInServer server = new StandInServer(data.getRoot())) {
            // The request takes 573 as its argument and is blocked on until its first answer; the
            // list comes from that answer's data.
            List<GifTypeEntity.GifType> types = ApiClient.getInstance().getGifTypes(573).blockingFirst().getData();

            // Two folders give two categories. The expected order, Happy then Love, is the
            // alphabetical order of the folder names.
            assertEquals(2, types.size());
            assertEquals("Happy", types.get(0).getName());
            assertEquals(2, types.get(0).getCount());
            assertEquals("Love", types.get(1).getName());
            assertEquals(1, types.get(1).getCount());
        }
    }
}
