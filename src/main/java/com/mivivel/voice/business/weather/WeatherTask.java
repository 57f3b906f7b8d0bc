/*
 * Fetches today's weather and hands a listener an icon URL and a text of condition plus
 * temperature, keeping one result per day in preferences. startWeather first tries the cached
 * WeatherBean and replies from it when its day matches the current formatted date. Otherwise
 * GetNetIp asks an IP lookup service for the client IP, cuts it out of the reply text, and passes
 * it to getConnection, which queries the weather API with that IP as the location. The weather
 * callback parses the JSON result, stores a new WeatherBean for the day, then reports success;
 * parse and request errors go to onGetWeatherFailed.
 */
package com.mivivel.voice.business.weather;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mivivel.voice.net.NetWorkInterface;
import com.mivivel.voice.utils.DateUtil;
import com.mivivel.voice.utils.NetWorkUtil;
import com.mivivel.voice.utils.PreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;
import com.blankj.utilcode.util.ThreadUtils;

public class WeatherTask {

    public interface OnWeatherListener {
        void onGetWeatherSuccess(String imgName, String wendu);
        void onGetWeatherFailed(Exception e);
    }

    /**
     * Receiver of results; the callbacks in GetNetIp check it for null before calling it.
     */
    private OnWeatherListener listener;

    private static final String TAG = "WeatherTask";
    private static final String WEATHER_URL = "http://api.k780.com/?app=weather.today";
    private static final String APP_KEY = "YOUR_APP_KEY";
    private static final String SIGN = "YOUR_SIGN";

    public WeatherTask(OnWeatherListener listener) {
        this.listener = listener;
    }

    private void GetNetIp() {
        // Built before the IP lookup but only used once the IP is known, to parse the weather
        // reply.
        NetWorkInterface getCity = new NetWorkInterface() {
            @Override
            public void onFailed(int code, final String msg) {
                if (listener != null) {
                    // Only this failure is posted to the UI thread; the other listener calls run
                    // on whatever thread invokes the callback.
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onGetWeatherFailed(new Exception(msg));
                        }
                    });
                }
            }

            @Override
            public void onSuccess(String date) {
                if (listener != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(date);
                        JSONObject result = jsonObject.getJSONObject("result");
                        String weatherCurrent = result.getString("weather_curr");
                        // A condition longer than one character goes on its own line, e.g. "Rain"
                        // gives "Rain\n" plus the temperature, while a one-character condition is
                        // joined to it with a space.
                        final String temText =
                                weatherCurrent + (weatherCurrent.length() > 1 ? "\n" : " ") +
                                            result.getString("temperature");
                        final String imgUrl = result.getString("weather_icon");
                        // The cache is written before notifying, so a later startWeather on the
                        // same day skips both requests.
                        PreferencesUtil.updateDailyWeatherData(JSON.toJSONString(new WeatherBean(DateUtil.getFormatDate(),
                                imgUrl, temText)));
                        listener.onGetWeatherSuccess(imgUrl, temText);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onGetWeatherFailed(e);
                    }
                }
            }
        };
        NetWorkUtil.postHttpThread("http://pv.sohu.com/cityjson?ie=utf-8", null, "",
                new NetWorkInterface() {
                    @Override
                    public void onFailed(int code, String msg) {
                        if (listener != null) {
                            listener.onGetWeatherFailed(new Exception(msg));
                        }
                    }

                    @Override
                    public void onSuccess(String date) {
                        try {
                            // The reply is scanned as plain text: the IP is whatever follows
                            // `cip": "` up to the next `",`.
                            String substr = "cip\": \"";
                            int ind = date.indexOf(substr);
                            if (ind != -1) {
                                ind += substr.length();
                                int last = date.indexOf("\",", ind);
                                // If the closing `",` is absent, indexOf gives -1 and substring
                                // throws; the catch below reports that as a failure.
                                String ip = date.substring(ind, last);
                                getConnection(ip, getCity);
                            } else {
                                if (listener != null) {
                                    // A reply without the marker fails with an exception that has
                                    // no message.
                                    listener.onGetWeatherFailed(new Exception());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (listener != null) {
                                listener.onGetWeatherFailed(e);
                            }
                        }
                    }
                });
    }

    /**
     * The IP is appended to the query as is; the callback receives the raw reply body.
     */
    public void getConnection(String ip, final NetWorkInterface callback) {
        NetWorkUtil.postHttpThread(WEATHER_URL + "&weaid=" + ip + "&appkey=" + APP_KEY + "&sign=" + SIGN
                + "&format=json", null, "", callback);
    }

    public void startWeather() {
        String info = PreferencesUtil.getDailyWeatherData();
        if (!TextUtils.isEmpty(info)) {
            try {
                WeatherBean bean = JSON.parseObject(info, WeatherBean.class);
                // Only a cached entry whose day equals the current formatted date is used;
                // unreadable cache data falls through to the network path.
                if (bean.getDay() == DateUtil.getFormatDate()) {
                    listener.onGetWeatherSuccess(bean.getImgUrl(), bean.getTemText());
                    return;
                }
            } catch (Exception e) {
            }
        }
        GetNetIp();
    }
}
