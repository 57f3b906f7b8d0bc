package com.mivivel.voice.business.ringtone.bean;

/** The state of one ringtone generation task: status 0/2 still running, 1 done (audio and cover set). */
public class RingtoneTaskBean extends RingtoneBean {
}
