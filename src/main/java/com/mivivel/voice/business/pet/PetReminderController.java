/*
 * Decides which pet reminders to show and feeds them to a host one at a time. evaluate asks the
 * reminder policy which types are active and turns changes since the previous evaluation into
 * triggers. It appends new triggers to a queue without duplicates and dispatches the head if
 * nothing is showing. The host must call onReminderDismissed when a reminder closes; until then
 * the showing flag holds back every later reminder.
 */
package com.mivivel.voice.business.pet;

import com.mivivel.voice.business.pet.domain.PetReminderPolicy;
import com.mivivel.voice.business.pet.domain.PetReminderType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 宠物提示的编排内核（零视图依赖）：抑制开关 + 触发判定 + 冷却记录 + FIFO 排队，一次只显示一条。
 */
public final class PetReminderController {

    /** 宿主回调：显示指定类型的提示。 */
    public interface Host {
        void showReminder(PetReminderType type);
    }

    private final Host host;
    private final List<PetReminderType> pending = new ArrayList<>();
    private boolean showing;
    private boolean suppressed;
    private Set<PetReminderType> previousActive;

    public PetReminderController(Host host) {
        this.host = host;
    }

    private void dispatchNext() {
        if (showing || pending.isEmpty()) {
            return;
        }
        PetReminderType next = pending.remove(0);
        showing = true;
        // Cooldown is stamped when the reminder is handed to the host, not when it closes.
        PetReminderCooldownStore.recordShown(next, System.currentTimeMillis());
        host.showReminder(next);
    }

    private void enqueue(Set<PetReminderType> triggers) {
        for (PetReminderType type : triggers) {
            // A type already waiting is not queued twice; a type currently showing is no longer in
            // pending, so it can be queued again.
            if (!pending.contains(type)) {
                pending.add(type);
            }
        }
    }

    /** 判定并派发提示；被抑制则直接返回（不判定、不入队、不派发）。首次按进入判定，之后按前后两次的变化判定。 */
    public void evaluate(int energyG, int coupon, int freeQuota) {
        // Returning early also leaves previousActive unchanged, so after suppression ends, changes
        // are measured against the last unsuppressed evaluation. Suppression gates only this
        // method; reminders already queued still dispatch on dismissal.
        if (suppressed) {
            return;
        }
        Set<PetReminderType> current = PetReminderPolicy.activeTypes(energyG, coupon, freeQuota);
        Map<PetReminderType, Long> cooldowns = PetReminderCooldownStore.snapshot();
        long now = System.currentTimeMillis();
        Set<PetReminderType> triggers = previousActive == null
                ? PetReminderPolicy.enterTriggers(current, cooldowns, now)
                : PetReminderPolicy.crossTriggers(previousActive, current, cooldowns, now);
        previousActive = current;
        enqueue(triggers);
        dispatchNext();
    }

    public boolean isSuppressed() {
        return suppressed;
    }

    /** 提示关闭后回调：清显示态并派发下一条。 */
    public void onReminderDismissed() {
        showing = false;
        dispatchNext();
    }

    public void setSuppressed(boolean suppressed) {
        this.suppressed = suppressed;
    }
}
