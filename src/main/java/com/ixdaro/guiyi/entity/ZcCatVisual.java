package com.ixdaro.guiyi.entity;

/**
 * 可播放翻转（躲闪）动画的实体。
 *
 * <p>{@link #DODGE_BACKFLIP}=后空翻 {@link #DODGE_LEFT}=向左 {@link #DODGE_RIGHT}=向右。
 * zcDodgeData() 低 2 位 = 最近一次翻转类型。</p>
 */
public interface ZcCatVisual {
    /**
     * Only the low two bits of zcDodgeData carry the type, so type values must stay within 0 to 3.
     */
    int DODGE_BACKFLIP = 0;
    int DODGE_LEFT = 1;
    int DODGE_RIGHT = 2;

    /** 最近翻转数据，低 2 位为类型（DODGE_* 常量）。 */
    int zcDodgeData();

    /** 触发一次翻转。 */
    void zcTriggerDodge(int type);

    /** 当前姿态（0=站立）。 */
    default int zcGetPose() { return 0; }

    /** 嘴里是否叼着武器。 */
    default boolean zcHasMouthWeapon() { return false; }
}
