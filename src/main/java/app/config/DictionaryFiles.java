/*
 * Chooses dictionary file names for the running app by exact match on its package id, building a
 * fresh array on each call, so a caller may change it without affecting later calls. Most branches
 * list each .bin stem once and then the same stems as .2bin. The base and kazakh ids instead get a
 * nine-name list whose .bin and .2bin names are not all paired. Unlisted ids receive an empty
 * array rather than null.
 */
package app.config;

import android.content.Context;

public class DictionaryFiles {
    
    public static String[] getDictionaryFiles(Context context) {
        String packageId = context.getPackageName();
        if("com.lorrelix.softkeyboard".equals(packageId)) {
            return new String[]{
                "chinese_mapping_user2.bin","chinese_cube_user2.bin",
                "uyghur.2bin","latin.2bin","english.2bin",
                "user_v2.bin",
                "uyghur.bin","latin.bin"
                ,"english.bin"
            };
        }
        // Identical to the base id's list, in the same order, but a separate literal, so changing
        // one leaves the other as it was.
        if("com.lorrelix.softkeyboard.kazakh".equals(packageId)){
            return new String[]{
                "chinese_mapping_user2.bin","chinese_cube_user2.bin",
                "uyghur.2bin","latin.2bin","english.2bin",
                "user_v2.bin",
                "uyghur.bin","latin.bin"
                ,"english.bin"
            };
        }
        // With n stems, the .bin name at index i pairs with the .2bin name at index i+n. Here n is
        // 4: russian.bin sits at index 1 and russian.2bin at index 5.
        if("com.lorrelix.softkeyboard.kazakhstan".equals(packageId)){
            return new String[]{"latin.bin" , "russian.bin","kzlatin.bin","english.bin"
                ,"latin.2bin" , "russian.2bin","kzlatin.2bin","english.2bin"
            };
        }
        if("com.lorrelix.softkeyboard.uzbekistan".equals(packageId)){
            return new String[]{"latin.bin" , "russian.bin","uzbek.bin"
                ,"latin.2bin" , "russian.2bin","uzbek.2bin"
            };
        }
        if("com.lorrelix.softkeyboard.iran".equals(packageId)){
            return new String[]{ "persianios.bin","english.bin","persianios.2bin","english.2bin"};
        }
        if("com.lorrelix.softkeyboard.azerbaijan".equals(packageId)){
            return new String[]{"latin.bin" ,"english.bin","latin.2bin" ,"english.2bin"};
        }
        if("com.lorrelix.softkeyboard.turkmen".equals(packageId)){
            return new String[]{"latin.bin", "russian.bin","english.bin"
                ,"latin.2bin", "russian.2bin","english.2bin"
            };
        }
        if("com.lorrelix.softkeyboard.indonesia".equals(packageId)){
            return new String[]{
                "indonesia.bin","english.bin"
                ,"indonesia.2bin","english.2bin"
            };
        }
        // Ten ids share the arabic lists here; the tn, dz and ma ids fall to the later branch and
        // get french files as well.
        if("com.lorrelix.softkeyboard.saudi".equals(packageId)
                ||"com.lorrelix.softkeyboard.uae".equals(packageId)
                ||"com.lorrelix.softkeyboard.qatar".equals(packageId)
                ||"com.lorrelix.softkeyboard.oman".equals(packageId)
                ||"com.lorrelix.softkeyboard.iraq".equals(packageId)
                ||"com.lorrelix.softkeyboard.ly".equals(packageId)
                ||"com.lorrelix.softkeyboard.ye".equals(packageId)
                ||"com.lorrelix.softkeyboard.sa".equals(packageId)
                ||"com.lorrelix.softkeyboard.kw".equals(packageId)
                ||"com.lorrelix.softkeyboard.bh".equals(packageId)
                ){
            return new String[]{
                "arabic.bin","english.bin"
                ,"arabic.2bin","english.2bin"
            };
        }
        if("com.lorrelix.softkeyboard.turkey".equals(packageId)){
            return new String[]{
                "latin.bin","english.bin"
                ,"latin.2bin","english.2bin"
            };
        }
        // Since matching is exact, the check order does not change the result; these three ids get
        // six names, three .bin and three .2bin.
        if("com.lorrelix.softkeyboard.tn".equals(packageId)
                ||"com.lorrelix.softkeyboard.dz".equals(packageId)
                ||"com.lorrelix.softkeyboard.ma".equals(packageId)){
            return new String[]{
                "arabic.bin","english.bin","french.bin"
                ,"arabic.2bin","english.2bin","french.2bin"
            };
        }
        // An empty array, not null, so a loop over the result runs zero times for unlisted ids.
        return new String[]{};
    }
}
