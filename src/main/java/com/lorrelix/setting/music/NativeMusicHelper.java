/*
 * Lists the sound packs already unpacked on the device. Each subfolder of filesDir/music that
 * holds a default.wav becomes a local VovInfo, named and titled after the folder.
 */
package com.lorrelix.setting.music;

import com.lorrelix.api.model.VovInfo;
import com.lorrelix.baseapp.BaseApp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The sound packs already on the device: the folders under filesDir/music. */
public class NativeMusicHelper {
    public static File getMusicDir() {
        return new File(BaseApp.context.getFilesDir(), "music");
    }

    public static List<VovInfo> getNativeMusicList() {
        List<VovInfo> list = new ArrayList<>();
        // listFiles returns null when the music folder is missing or unreadable, so the null check
        // yields an empty list instead.
        File[] dirs = getMusicDir().listFiles(File::isDirectory);
        if (dirs != null) {
            for (File dir : dirs) {
                if (new File(dir, "default.wav").exists()) {
                    VovInfo info = new VovInfo();
                    info.name = dir.getName();
                    info.title = dir.getName();
                    info.local = true;
                    list.add(info);
                }
            }
        }
        return list;
    }
}
