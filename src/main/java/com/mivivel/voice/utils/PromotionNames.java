/*
 * Keeps ten localized display names, loaded from string resources once, when the class is first
 * used. getPromotionName returns the name at an index. For an index out of range it picks a random
 * valid one and saves it under the same preference key that PromotionUtils reads.
 */
package com.mivivel.voice.utils;

import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import util.SpUtil;

public final class PromotionNames {
    /**
     * MainApplication must already exist when this class first loads. The strings use the locale
     * of that moment and are not reloaded later.
     */
    public static final List<String> names = new ArrayList<String>() {{
        add(MainApplication.getInstance().getString(R.string.William));
        add(MainApplication.getInstance().getString(R.string.Elizabeth));
        add(MainApplication.getInstance().getString(R.string.James));
        add(MainApplication.getInstance().getString(R.string.Sophia));
        add(MainApplication.getInstance().getString(R.string.Alexander));
        add(MainApplication.getInstance().getString(R.string.Charlotte));
        add(MainApplication.getInstance().getString(R.string.Michael));
        add(MainApplication.getInstance().getString(R.string.Victoria));
        add(MainApplication.getInstance().getString(R.string.Benjamin));
        add(MainApplication.getInstance().getString(R.string.Grace));
    }};

    public static final Random random = new Random();

    public static String getPromotionName(int index) {
        // Example: the stored default of -1 fails the range check, so a random index such as 4 is
        // picked, saved, and used for the lookup. Later calls get 4 from storage.
        if (names.isEmpty() || index < 0 || index >= names.size()) {
            index = pickRandomIndex();
            SpUtil.putInt(MainApplication.getInstance(), "current_promotion_name_index", index);
        }
        return names.get(index);
    }

    public static int pickRandomIndex() {
        if (names.isEmpty()) {
            return -1; // Return a default index or handle the empty list case
        }
        // Gives a value from 0 to size−1, here 0 to 9.
        return random.nextInt(names.size());
    }
}
