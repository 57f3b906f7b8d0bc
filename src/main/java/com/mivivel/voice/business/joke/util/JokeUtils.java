/*
 * Fills in display data on joke beans. Items that lack a tag or background get a random one, each
 * item's like flag is set from the locally stored liked list, and the file also derives a
 * simulated like count from an item's age. It also formats like counts as compact text and picks a
 * flag icon for a country code. initJokeData and updateJokeLikeData both read
 * SolneViaSpUtils.getJokeLikeData and match beans by id.
 */
package com.mivivel.voice.business.joke.util;

import android.text.TextUtils;
import android.widget.ImageView;

import com.mivivel.voice.R;
import com.mivivel.voice.business.joke.bean.JokeBean;
import com.mivivel.voice.business.solnevia.utils.SolneViaSpUtils;

import java.util.List;
import java.util.Locale;
import java.util.Random;
import com.blankj.utilcode.util.StringUtils;

public class JokeUtils {

    /**
     * The strings are resolved from resources when the class loads, so they use the locale active
     * at that moment.
     */
    public static final String[] JOKE_TAG_LIST = {StringUtils.getString(R.string.RealVoice), StringUtils.getString(R.string.AIDubbing)};


    /**
     * A background is drawn uniformly from this pool only when an item has neither an image URL
     * nor a background id.
     */
    public static final int[] JOKE_BG_IMG_LIST = new int[]{
            R.drawable.create_joke_bg1,
            R.drawable.create_joke_bg2,
            R.drawable.create_joke_bg3,
            R.drawable.create_joke_bg4,
            R.drawable.create_joke_bg5,
            R.drawable.create_joke_bg6,
            R.drawable.create_joke_bg7,
            R.drawable.create_joke_bg8,
            R.drawable.create_joke_bg9,
            R.drawable.create_joke_bg11
    };
    public static final String KEY_JOKE_IS_HANDLE_CREATE = "joke_is_handle_create";

    /**
     * Changes the items in place. A tag or background is assigned only when it is missing, so
     * calling this again keeps the earlier random picks.
     */
    public static void initJokeData(List<JokeBean> mJokeList) {
        Random random = new Random();
        List<JokeBean> jokeData = SolneViaSpUtils.getJokeLikeData();
        for (JokeBean item : mJokeList) {
            if (TextUtils.isEmpty(item.getTag())) {
                item.setTag(JOKE_TAG_LIST[random.nextInt(JOKE_TAG_LIST.length)]);
            }
            if (TextUtils.isEmpty(item.getImgUrl()) && item.getSoundJokesBgId() == 0) {
                item.setSoundJokesBgId(JOKE_BG_IMG_LIST[random.nextInt(JOKE_BG_IMG_LIST.length)]);
            }
            // Each comparison overwrites the flag, and the loop stops at the first id match. With
            // no match the flag ends false, but with an empty liked list the loop never runs and
            // the flag stays as it was.
            for (JokeBean data : jokeData) {
                item.setLiked(item.getId() == data.getId());
                if (item.isLiked()) {
                    break;
                }
            }

        }
    }

    /**
     * Truncates to one decimal of thousands. For 1250, thousands = 1 and remainder = 250 / 100 =
     * 2, giving "1.2K". For 1050 the remainder is 0, giving "1K". 1999 gives "1.9K" and 999 gives
     * "999". Locale.UK keeps the digits ASCII.
     */
    public static String formatLikeCount(long like) {
        if (like <= 999) {
            return String.valueOf(like);
        } else {
            long thousands = like / 1000;
            long remainder = (like % 1000) / 100;

            if (remainder == 0) {
                return String.format(Locale.UK, "%dK", thousands);
            } else {
                return String.format(Locale.UK, "%d.%dK", thousands, remainder);
            }
        }
    }

    /**
     * The result is random, so repeated calls on the same item can differ.
     */
    public static void calculateLikeCount(JokeBean item) {
        long currentTimeMillis = System.currentTimeMillis();
        long createTime = item.getCreateTime();
        long duration = currentTimeMillis - createTime;

        // 计算间隔数量（每2小时一个间隔）
        int intervalCount = (int) (duration / (2 * 60 * 60 * 1000)); // 转换为2小时的间隔数量

        int like = 0;
        // 计算总点赞数
        int totalLike = 0;
        // Each full two hours since createTime adds 1 to 3 likes, capped at 999999. For example, 5
        // hours gives intervalCount 2, so like falls between 2 and 6, and the final value is like
        // plus 2 if the item is liked, or plus 1 if not. A createTime in the future makes duration
        // negative, so there are 0 intervals and the result is 1 or 2.
        for (int i = 0; i < intervalCount; i++) {
                int addLike = (int) (Math.random() * 3) + 1;
            totalLike += addLike;
            like = Math.min(totalLike, 999999);
        }
        item.setUserLike(like + (item.isLiked() ? 2 : 1));
    }

    /**
     * 根据国家代码设置地区图片
     */
    public static void setNationImage(ImageView imageView,String nation) {
        // A null view does nothing. An empty code shows the US drawable, as do "JP", "US" and any
        // code not listed.
        if (imageView == null) return;
        if (TextUtils.isEmpty(nation)) {
            imageView.setImageResource(R.drawable.ic_nation_us);
            return;
        }
        
        // Codes are compared ignoring case, so "gb" matches "GB".
        if ("AE".equalsIgnoreCase(nation)) {
            imageView.setImageResource(R.drawable.ic_nation_ae);
        } else if ("GB".equalsIgnoreCase(nation)) {
            imageView.setImageResource(R.drawable.ic_nation_bg);
        } else if ("CA".equalsIgnoreCase(nation)) {
            imageView.setImageResource(R.drawable.ic_nation_ca);
        } else if ("DE".equalsIgnoreCase(nation)) {
            imageView.setImageResource(R.drawable.ic_nation_de);
        } else if ("ES".equalsIgnoreCase(nation)) {
            imageView.setImageResource(R.drawable.ic_nation_es);
        } else if ("FR".equalsIgnoreCase(nation)) {
            imageView.setImageResource(R.drawable.ic_nation_fr);
        } else if ("IN".equalsIgnoreCase(nation)) {
            imageView.setImageResource(R.drawable.ic_nation_in);
        } else if ("IT".equalsIgnoreCase(nation)) {
            imageView.setImageResource(R.drawable.ic_nation_it);
        } else if ("JP".equalsIgnoreCase(nation)) {
            imageView.setImageResource(R.drawable.ic_nation_us);
        } else if ("US".equalsIgnoreCase(nation)) {
            imageView.setImageResource(R.drawable.ic_nation_us);
        } else {
            imageView.setImageResource(R.drawable.ic_nation_us);
        }
    }

    /**
     * 当点赞或者取消点赞的时候需要刷新点赞列表
     */
    public static void updateJokeLikeData(List<JokeBean> mJokeList) {
        // Every flag is cleared first and then set for ids in the stored list, so items that were
        // unliked since the last call lose their flag. initJokeData does not clear flags like
        // this. The cost is the liked count times the list size.
        List<JokeBean> jokeLikeData = SolneViaSpUtils.getJokeLikeData();
        for (JokeBean likeData : mJokeList) {
            likeData.setLiked(false);
        }
        for (JokeBean likeData : jokeLikeData) {
            for (JokeBean item : mJokeList) {
                if (item.getId() == likeData.getId()) {
                    item.setLiked(true);
                    break;
                }
            }
        }
    }

}
