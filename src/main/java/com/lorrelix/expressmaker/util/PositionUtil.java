package com.lorrelix.expressmaker.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;

import com.google.gson.reflect.TypeToken;
import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baselibrary.utils.JsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The offsets of the maker's pictures by file name, kept as JSON in the preferences. getPoint gives
 * the kept point itself; savePoint writes them all.
 */
public class PositionUtil {
    private static Map<String, Point> points;

    private static SharedPreferences prefs() {
        return BaseApp.sContext.getSharedPreferences("express_position", Context.MODE_PRIVATE);
    }

    private static Map<String, Point> points() {
        if (points == null) {
            points = JsonUtil.getInstance().fromJson(prefs().getString("points", "{}"),
                    new TypeToken<HashMap<String, Point>>() { }.getType());
        }
        return points;
    }

    public static Point getPoint(String name) {
        return points().get(name);
    }

    public static void savePoint(String name, Point point) {
        points().put(name, point);
        prefs().edit().putString("points", JsonUtil.getInstance().toJson(points())).apply();
    }
}
