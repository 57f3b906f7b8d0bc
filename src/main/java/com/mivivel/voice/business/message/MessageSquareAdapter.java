/*
 * Binds voice messages into list rows showing an avatar, name, title, flag, duration and play
 * button. Duration is not known at bind time. It is fetched per row with AudioUtils and written
 * back into the message. A view tag stops a recycled row from showing another message's duration.
 * Play clicks go to an external listener. That listener then drives updatePlayButton and
 * updateProgress on the holder it was given.
 */
package com.mivivel.voice.business.message;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mivivel.voice.R;
import com.mivivel.voice.business.solnevia.bean.VoiceMessageBean;
import com.mivivel.voice.utils.AudioUtils;

import java.util.Locale;


public class MessageSquareAdapter extends BaseQuickAdapter<VoiceMessageBean, BaseViewHolder> {

    /**
     * Receives every play-button click; with none set, clicks do nothing.
     */
    public OnPlayClickListener playClickListener;
    /**
     * Passed to AudioUtils for each duration lookup.
     */
    public Context context;

    public MessageSquareAdapter(Context context) {
        super(R.layout.item_message_square);
        this.context = context;
    }

    public interface OnPlayClickListener {
        void onPlayClick(VoiceMessageBean message, BaseViewHolder holder);
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, VoiceMessageBean message) {
        // The adapter calls this for each row it binds, including recycled views.
        bindViewHolder(baseViewHolder, message);
    }

    private void bindViewHolder(BaseViewHolder holder, VoiceMessageBean message) {
        // 保存holder引用，用于后续更新
        this.currentHolder = holder;

        // 头像
        ImageView ivAvatar = holder.getView(R.id.iv_avatar);
        // A new drawable is built on every bind, using the user name for the letter.
        LetterCircleDrawable avatarDrawable = new LetterCircleDrawable();
        avatarDrawable.setLetter(message.getUserName());
        ivAvatar.setImageDrawable(avatarDrawable);


        // 用户名
        TextView tvName = holder.getView(R.id.tv_name);
        tvName.setText(message.getUserName());
        // 消息标题
        TextView tvDesc = holder.getView(R.id.tv_desc);
        tvDesc.setText(message.getTitle());

        // 时间
        TextView tvTime = holder.getView(R.id.tv_time);
        // INVISIBLE keeps the text's layout space while the duration is still loading.
        tvTime.setVisibility(View.INVISIBLE);
        // Marks which message this view currently shows; callbacks compare against it by identity.
        tvTime.setTag(R.id.tv_time, message);

        // 国旗（根据countryCode显示不同国旗）
        ImageView ivNation = holder.getView(R.id.iv_nation);
        setNationIcon(ivNation, message.getCountryCode());

        // One lookup starts on every bind, so scrolling back to a row requests its duration again.
        AudioUtils.getDurationAsync(context, message.getSourceUrl(), new AudioUtils.DurationCallback() {
            @Override
            public void onDuration(final long durationMs) {
                // 设置时长到消息对象中
                message.setDuration(durationMs);
                // The duration is stored on the message first. Only the label update is skipped
                // when the view has since been rebound to another message.
                if (tvTime.getTag(R.id.tv_time) != message) return;
                long seconds = durationMs / 1000;

                // 格式化为 xxx 秒（至少显示1秒）
                if (seconds <= 0) seconds = 1;
                // Whole seconds, truncated: 1500ms shows "1s", 400ms gives 0 and is raised to
                // "1s".
                String timeText = seconds + "s";
                tvTime.setText(timeText);
                tvTime.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(String error) {
                // An error only hides the label if the view still shows this message.
                if (tvTime.getTag(R.id.tv_time) != message) return;
                tvTime.setVisibility(View.INVISIBLE);
            }
        });

        // 播放按钮
        ImageView ivPlay = holder.getView(R.id.iv_play);
        // The icon follows the message's playing flag at bind time; later changes go through
        // updatePlayButton.
        if (message.isPlaying()) {
            ivPlay.setImageResource(R.drawable.ic_message_audio_pause);
        } else {
            ivPlay.setImageResource(R.drawable.ic_message_audio_play);
        }
        // The lambda captures this bind's message and holder, so clicks refer to the row as it was
        // bound.
        ivPlay.setOnClickListener(v -> onPlayClicked(message, holder, v));

    }

    private void onPlayClicked(VoiceMessageBean message, BaseViewHolder holder, View view) {
        // The holder is handed over so the listener can call updateProgress and updatePlayButton
        // on the same row.
        if (playClickListener != null) {
            playClickListener.onPlayClick(message, holder);
        }
    }

    public void setOnPlayClickListener(OnPlayClickListener listener) {
        this.playClickListener = listener;
    }

    /**
     * 根据countryCode设置国旗图标
     * @param imageView 国旗图标 ImageView
     * @param countryCode 国家代码
     */
    public final void setNationIcon(ImageView imageView, String countryCode) {
        // A null ImageView means no flag to set.
        if (imageView == null) return;

        // 默认显示美国国旗
        if (TextUtils.isEmpty(countryCode)) {
            imageView.setImageResource(R.drawable.ic_nation_us);
            return;
        }

        // Uppercasing with Locale.ROOT makes "de" match "DE" regardless of device locale.
        switch (countryCode.toUpperCase(Locale.ROOT)) {
            case "AE": // 阿联酋
                imageView.setImageResource(R.drawable.ic_nation_ae);
                break;
            case "GB": // 英国
                imageView.setImageResource(R.drawable.ic_nation_bg);
                break;
            case "CA": // 加拿大
                imageView.setImageResource(R.drawable.ic_nation_ca);
                break;
            case "DE": // 德国
                imageView.setImageResource(R.drawable.ic_nation_de);
                break;
            case "ES": // 西班牙
                imageView.setImageResource(R.drawable.ic_nation_es);
                break;
            case "FR": // 法国
                imageView.setImageResource(R.drawable.ic_nation_fr);
                break;
            case "IN": // 印度
                imageView.setImageResource(R.drawable.ic_nation_in);
                break;
            case "IT": // 意大利
                imageView.setImageResource(R.drawable.ic_nation_it);
                break;
            case "JP": // 日本
                imageView.setImageResource(R.drawable.ic_nation_us);
                break;
            case "US": // 美国
                imageView.setImageResource(R.drawable.ic_nation_us);
                break;
            // Any code not listed falls back to the same default flag as an empty code.
            default:
                imageView.setImageResource(R.drawable.ic_nation_us);
                break;
        }
    }

    /**
     * Overwritten on every bind, so it holds whichever holder was bound last.
     */
    public BaseViewHolder currentHolder; // 保存当前holder引用

    /**
     * 更新播放进度
     * @param voiceMessageBean 消息对象
     * @param progress 剩余播放时长（毫秒）
     */
    public void updateProgress(BaseViewHolder holder, VoiceMessageBean voiceMessageBean, long progress) {

        // 更新波形进度
        AudioWaveProgressBar progressBar = holder.getView(R.id.pb_voice_progress);
        TextView tvTime = holder.getView(R.id.tv_time);

        // Forces the label visible even if the async duration lookup has not finished.
        tvTime.setVisibility(View.VISIBLE);
        // While playing, progress is the remaining time in milliseconds; otherwise the bar resets
        // and the label shows the total.
        if (voiceMessageBean.isPlaying() && progress > 0) {

            // Duration 10000 with 4000 remaining gives 0.6. A zero duration makes the quotient
            // infinite, and setProgress clamps the result to 0.
            float progressPercent = 1.0f - (float) progress / voiceMessageBean.getDuration();
            progressBar.setProgress(progressPercent);

            // 显示剩余的秒数
            long currentSeconds = progress / 1000;
            // Remaining time truncated to whole seconds, so 4999ms shows "4s".
            String timeText = currentSeconds + "s";
            tvTime.setText(timeText);

        } else {
            // 重置进度
            progressBar.setProgress(0.0f);
            // 显示总时长
            long totalSeconds = voiceMessageBean.getDuration() / 1000;

            // A missing or sub-second duration still shows "1s".
            if (totalSeconds <= 0) totalSeconds = 1; // 至少显示1秒
            String totalTime = totalSeconds + "s";
            tvTime.setText(totalTime);
        }
    }

    /**
     * 更新播放按钮显示
     * @param voiceMessageBean 消息对象
     */
    public void updatePlayButton(BaseViewHolder holder, VoiceMessageBean voiceMessageBean) {

        // Uses the same icon choice as bindViewHolder for the given holder.
        if (voiceMessageBean.isPlaying()) {
            holder.setImageResource(R.id.iv_play, R.drawable.ic_message_audio_pause);
        } else {
            // 恢复播放图标
            holder.setImageResource(R.id.iv_play, R.drawable.ic_message_audio_play);
        }
    }
}
