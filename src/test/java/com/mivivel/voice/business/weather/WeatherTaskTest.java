/*
 * Checks that a weather bean cached under today's date is returned synchronously to the listener
 * by startWeather, with nothing counted as a failure.
 */
package com.mivivel.voice.business.weather;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.mivivel.voice.utils.DateUtil;
import com.mivivel.voice.utils.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The weather task answers from today's cache without asking the network. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTaskTest {

    @Test
    public void todaysCachedWeatherIsAnsweredAtOnce() {
        // The bean is stamped with DateUtil's current date, which is what marks the cache as
        // today's.
        PreferencesUtil.updateDailyWeatherData(JSON.toJSONString(new WeatherBean(DateUtil.getFormatDate(), "sunny.png", "Sunny\n25℃")));
        List<String> got = new ArrayList<>();
        new WeatherTask(new WeatherTask.OnWeatherListener() {
            @Override
            public void onGetWeatherSuccess(String imgName, String wendu) {
                got.add(imgName + "|" + wendu);
            }

            @Override
            public void onGetWeatherFailed(Exception e) {
                got.add("failed");
            }
        }).startWeather();
        // Checked right after startWeather without idling any looper, so the cached answer must
        // arrive synchronously and exactly once.
        assertEquals(1, got.size());
        assertEquals("sunny.png|Sunny\n25℃", got.get(0));
    }
}
