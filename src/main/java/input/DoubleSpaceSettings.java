package input;

import com.lorrelix.baselibrary.utils.PrefsUtils;

/** Whether two taps on space type a full stop. */
public class DoubleSpaceSettings {

    public static boolean isDoubleSpaceOn() {
        return PrefsUtils.getBoolean("IS_DOUBLE_SPACE_OPEN", true);
    }
}
