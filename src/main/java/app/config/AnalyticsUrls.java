/*
 * Maps the running app's package id to one fixed endpoint string by exact comparison against
 * listed ids, so each id hits at most one branch. Ids outside these lists get an empty string.
 */
package app.config;

import android.content.Context;

public class AnalyticsUrls {

    /**
     * The id comes from Context.getPackageName, so each differently packaged build of the app gets
     * its own answer from the same code.
     */
    public static String getAnalyticsUrl(Context context) {
        String packageId = context.getPackageName();
        // The base id and the kazakh id share one host and differ only by port.
        if("com.lorrelix.softkeyboard".equals(packageId)) {
            return "https://ga.analytics-one.example:8989/ud";
        }
        if("com.lorrelix.softkeyboard.kazakh".equals(packageId)){
            return "https://ga.analytics-one.example:8990/ud";
        }
        if("com.lorrelix.softkeyboard.kazakhstan".equals(packageId)){
            return "https://kazah.analytics-two.example/ud";
        }
        if("com.lorrelix.softkeyboard.uzbekistan".equals(packageId)){
            return "https://uzbek.analytics-two.example/ud";
        }
        if("com.lorrelix.softkeyboard.iran".equals(packageId)){
            return "https://iran.analytics-two.example/ud";
        }
        if("com.lorrelix.softkeyboard.azerbaijan".equals(packageId)){
            return "https://azerbaijan.analytics-two.example/ud";
        }
        if("com.lorrelix.softkeyboard.turkmen".equals(packageId)){
            return "https://turkmen.analytics-two.example/ud";
        }
        if("com.lorrelix.softkeyboard.indonesia".equals(packageId)){
            return "https://indonesia.analytics-two.example/ud";
        }
        // Thirteen ids share one endpoint here. DictionaryFiles instead moves three of them, the
        // tn, dz and ma ids, into a separate branch that adds french files, so the two groupings
        // do not line up.
        if("com.lorrelix.softkeyboard.saudi".equals(packageId)
                ||"com.lorrelix.softkeyboard.uae".equals(packageId)
                ||"com.lorrelix.softkeyboard.qatar".equals(packageId)
                ||"com.lorrelix.softkeyboard.oman".equals(packageId)
                ||"com.lorrelix.softkeyboard.iraq".equals(packageId)
                ||"com.lorrelix.softkeyboard.ly".equals(packageId)
                ||"com.lorrelix.softkeyboard.dz".equals(packageId)
                ||"com.lorrelix.softkeyboard.sa".equals(packageId)
                ||"com.lorrelix.softkeyboard.tn".equals(packageId)
                ||"com.lorrelix.softkeyboard.ye".equals(packageId)
                ||"com.lorrelix.softkeyboard.kw".equals(packageId)
                ||"com.lorrelix.softkeyboard.bh".equals(packageId)
                ||"com.lorrelix.softkeyboard.ma".equals(packageId)
                ){
            return "https://saudi.analytics-two.example/ud";
        }
        if("com.lorrelix.softkeyboard.turkey".equals(packageId)){
            return "https://turkey.analytics-two.example/ud";
        }

        // Returned instead of null for any unlisted id, so the result is never null.
        return "";
    }

}
