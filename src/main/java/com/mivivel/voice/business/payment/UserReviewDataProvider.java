/*
 * Builds a list of sample user reviews for display. The avatar set is chosen by the device
 * language, and review texts are drawn from string resources in shuffled order so none repeats.
 * Avatars are shuffled and reused in a cycle, and each review gets a random rating of 3 to 5
 * stars.
 */
package com.mivivel.voice.business.payment;

import android.content.Context;

import com.mivivel.voice.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class UserReviewDataProvider {

    /**
     * One shared generator drives both shuffles and the star ratings.
     */
    private static final Random random = new Random();

    // 英文用户头像资源
    private static final int[] AVATAR_RES_IDS_EN = {
        R.drawable.review_avatar_en1, R.drawable.review_avatar_en2, R.drawable.review_avatar_en3,
        R.drawable.review_avatar_en4, R.drawable.review_avatar_en5, R.drawable.review_avatar_en6,
        R.drawable.review_avatar_en1, R.drawable.review_avatar_en3, R.drawable.review_avatar_en5
    };

    // 阿拉伯语用户头像资源
    private static final int[] AVATAR_RES_IDS_AR = {
        R.drawable.review_avatar_en1, R.drawable.review_avatar_ar2, R.drawable.review_avatar_ar3,
        R.drawable.review_avatar_ar4, R.drawable.review_avatar_ar5, R.drawable.review_avatar_ar6,
        R.drawable.review_avatar_en1, R.drawable.review_avatar_ar3, R.drawable.review_avatar_ar5
    };

    // 评论文案资源ID（使用多语言资源）
    private static final int[] REVIEW_TEXT_RES_IDS = {
        R.string.user_review_1,
        R.string.user_review_2,
        R.string.user_review_3,
        R.string.user_review_4,
        R.string.user_review_5,
        R.string.user_review_6,
        R.string.user_review_7,
        R.string.user_review_8,
        R.string.user_review_9,
        R.string.user_review_10,
        R.string.user_review_11,
        R.string.user_review_12,
        R.string.user_review_13,
        R.string.user_review_14,
        R.string.user_review_15,
        R.string.user_review_16,
        R.string.user_review_17,
        R.string.user_review_18
    };

    /**
     * 随机获取指定数量的评论（不重复内容，头像循环使用）
     *
     * @param context 上下文
     * @param count   需要获取的数量
     * @return 随机评论列表
     */
    public static List<UserReviewBean> getRandomReviews(Context context, int count) {
        List<UserReviewBean> result = new ArrayList<>();

        // 根据语言选择头像资源数组
        int[] avatarResIds;
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage();

        // Only the language code is checked: "ar" in any case selects the Arabic avatar set, and
        // every other language gets the English one.
        if ("ar".equalsIgnoreCase(language)) {
            avatarResIds = AVATAR_RES_IDS_AR;
        } else {
            avatarResIds = AVATAR_RES_IDS_EN;
        }

        // 创建索引数组并打乱，确保文案不重复
        List<Integer> indices = new ArrayList<>();
        for (int i = 0; i < REVIEW_TEXT_RES_IDS.length; i++) {
            indices.add(i);
        }
        // Taking the first n shuffled indices gives n distinct texts.
        Collections.shuffle(indices, random);

        // 创建头像索引数组并打乱，确保头像循环使用
        List<Integer> avatarIndices = new ArrayList<>();
        for (int i = 0; i < avatarResIds.length; i++) {
            avatarIndices.add(i);
        }
        Collections.shuffle(avatarIndices, random);

        // 获取指定数量的评论
        int maxCount = Math.min(count, REVIEW_TEXT_RES_IDS.length);
        for (int i = 0; i < maxCount; i++) {
            // 头像循环使用，保证多样性
            int avatarIndex = avatarIndices.get(i % avatarIndices.size());
            int avatarResId = avatarResIds[avatarIndex];

            // 使用不重复的文案
            int textIndex = indices.get(i);
            String reviewText = context.getString(REVIEW_TEXT_RES_IDS[textIndex]);

            // 随机星级（3-5星）
            int starCount = random.nextInt(3) + 3; // 3-5星

            result.add(new UserReviewBean(avatarResId, starCount, reviewText));
        }

        return result;
    }
}
