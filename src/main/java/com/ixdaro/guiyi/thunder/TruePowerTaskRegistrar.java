/*
 * Adds a combat task to an external maid task manager at runtime, using reflection and never
 * referring to that mod's classes at compile time. tryRegister finds the manager class and a task
 * interface by name, then builds a dynamic proxy whose calls all go to TruePowerTaskHandler. It
 * puts the proxy into the manager's static TASK_MAP and TASK_INDEX fields, then reads the map back
 * to confirm the entry. Static flags and a retry counter make repeated calls cheap and stop them
 * for good once the class is absent or errors continue. Any failure is logged and never thrown to
 * the caller.
 */
package com.ixdaro.guiyi.thunder;

import com.ixdaro.guiyi.GuiyiNinja;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.Item;
import net.minecraft.world.phys.AABB;

/**
 * 运行时向车万女仆的任务注册表注入「真正力量模式」（雷电战斗技能接管）。
 *
 * 直接通过反射把自定义任务写入 TaskManager 内部的两张表
 * （TASK_MAP + TASK_INDEX）。
 *
 * 设计原则——绝不拖死游戏：
 * - 把反射类和任务对象全部延迟到 tryRegister() 中加载，接口加载本身也被 catch；
 * - 整个注册过程不 require 任何车万类，找不到就静默放弃；
 * - 带重试预算（最多 MAX_RETRY 次，出错 3 次后放弃）；
 * - 失败只记日志，绝不抛出。
 */
public final class TruePowerTaskRegistrar {

    /**
     * Loaded only by name, so a ClassNotFoundException means the mod is absent rather than that
     * something is broken.
     */
    private static final String TASK_MANAGER_CLASS =
            "com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager";
    /**
     * Preferred interface for the proxy; MAID_TASK_CLASS is tried only when this one cannot be
     * loaded.
     */
    private static final String ATTACK_TASK_CLASS =
            "com.github.tartaricacid.touhoulittlemaid.api.task.IAttackTask";
    private static final String MAID_TASK_CLASS =
            "com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask";

    private TruePowerTaskRegistrar() {}

    private static boolean attempted = false;
    private static boolean registered = false;
    /**
     * Also set after repeated exceptions, so it acts as a permanent stop flag and not only as a
     * missing-mod marker.
     */
    private static boolean tlmMissing = false;
    /**
     * Counts every attempt, successful or not; once it reaches MAX_RETRY, tryRegister returns at
     * once.
     */
    private static int retryCount = 0;
    private static final int MAX_RETRY = 40;

    public static boolean isRegistered() {
        return registered;
    }

    /**
     * Synchronized so two callers cannot both inject and add the task twice; each call that gets
     * past the guard uses up one of the 40 attempts.
     */
    public static synchronized void tryRegister() {
        if (registered || tlmMissing || retryCount >= MAX_RETRY) return;
        retryCount++;
        attempted = true;
        try {
            Class<?> tmClass;
            try {
                tmClass = Class.forName(TASK_MANAGER_CLASS);
            } catch (ClassNotFoundException cnf) {
                tlmMissing = true;
                return;
            }

            Class<?> taskIface = loadTaskInterface();
            if (taskIface == null) {
                tlmMissing = true;
                return;
            }

            // Skipping injection when the UID is already mapped keeps TASK_INDEX from holding the
            // task twice after an earlier partial or concurrent pass.
            if (findExisting(tmClass) != null) {
                registered = true;
                return;
            }

            // Defined in the manager's class loader so the proxy type can see the task interface
            // it implements.
            Object task = Proxy.newProxyInstance(
                    tmClass.getClassLoader(),
                    new Class<?>[]{taskIface},
                    new TruePowerTaskHandler());

            injectIntoTaskTable(tmClass, task);

            // Success is judged by reading the map back through getTaskMap, not by the fact that
            // injection returned normally.
            registered = findExisting(tmClass) != null;
            if (registered) {
                GuiyiNinja.LOGGER.info("[归一忍者] 已将「真正力量模式」注册进车万女仆右键工作界面");
            } else {
                GuiyiNinja.LOGGER.debug("[归一忍者] 「真正力量模式」尚未注册成功，稍后重试");
            }
        } catch (Throwable t) {
            GuiyiNinja.LOGGER.warn("[归一忍者] 「真正力量模式」注册失败（不影响游戏）：{}", t.toString());
            // Tests the attempt count, not the error count: a throw on the third or a later call
            // stops all retries, while throws on calls one and two leave retrying on.
            if (retryCount >= 3) {
                tlmMissing = true;
                GuiyiNinja.LOGGER.warn("[归一忍者] 已停止自动注册，可用 /ninja power on|off 手动开关力量模式");
            }
        }
    }

    /**
     * Returns null only when neither interface can be loaded, and tryRegister then stops for good.
     */
    private static Class<?> loadTaskInterface() {
        try {
            return Class.forName(ATTACK_TASK_CLASS);
        } catch (Throwable ignored) {
            try {
                return Class.forName(MAID_TASK_CLASS);
            } catch (Throwable ignored2) {
                return null;
            }
        }
    }

    /**
     * Uses the public static getTaskMap accessor; a missing method, an invoke error or a non-Map
     * result all give null, which callers read as not registered.
     */
    private static Object findExisting(Class<?> tmClass) {
        try {
            java.lang.reflect.Method getMap = tmClass.getMethod("getTaskMap");
            Object map = getMap.invoke(null);
            if (!(map instanceof Map<?, ?> m)) return null;
            return m.get(ThunderSkillCore.POWER_TASK_UID);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Both fields are swapped for fresh mutable copies instead of being changed in place, so this
     * still works when the originals are unmodifiable. The map is written before the index, so a
     * throw at TASK_INDEX leaves the map entry in place, and the next findExisting then reports
     * registered.
     */
    @SuppressWarnings("unchecked")
    private static void injectIntoTaskTable(Class<?> tmClass, Object task) throws Exception {
        ResourceLocation uid = ThunderSkillCore.POWER_TASK_UID;

        Field mapField = tmClass.getDeclaredField("TASK_MAP");
        mapField.setAccessible(true);
        Object oldMapObj = mapField.get(null);
        // A LinkedHashMap keeps the existing entries in their order with the new task last; a task
        // already under the same UID would be replaced.
        Map<ResourceLocation, Object> newMap = new LinkedHashMap<>();
        if (oldMapObj instanceof Map<?, ?> old) {
            for (Map.Entry<?, ?> e : old.entrySet()) {
                newMap.put((ResourceLocation) e.getKey(), e.getValue());
            }
        }
        newMap.put(uid, task);
        mapField.set(null, newMap);

        Field indexField = tmClass.getDeclaredField("TASK_INDEX");
        indexField.setAccessible(true);
        Object oldIdxObj = indexField.get(null);
        List<Object> newIndex = new ArrayList<>();
        if (oldIdxObj instanceof List<?> oldList) {
            newIndex.addAll(oldList);
        }
        newIndex.add(task);
        indexField.set(null, newIndex);
    }

    /** 安全的动态任务处理器：主要接口返回安全默认值，仅 isWeapon 按真实武器判定。 */
    private static final class TruePowerTaskHandler implements InvocationHandler {
        /**
         * Dispatch uses the method name only, so overloads with different parameters get the same
         * answer; any exception while building a value falls back to defaultValue for the declared
         * return type.
         */
        @Override
        public Object invoke(Object proxy, java.lang.reflect.Method method, Object[] args) {
            String name = method.getName();
            try {
                return switch (name) {
                    case "getUid" -> ThunderSkillCore.POWER_TASK_UID;
                    case "getName" -> net.minecraft.network.chat.Component.m_237113_("§b§l真正力量模式");
                    case "getIcon" -> new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.f_42686_);
                    case "getDescription" -> List.of(
                            "§b真正力量模式§7：女仆解锁全部雷电战斗技能。",
                            "§7· 生命上限 100、拳头攻击 10",
                            "§7· 每 3 秒回复 2 点生命",
                            "§7· 掌心雷：近战够不到时 50% 触发，18 伤 + 麻痹 2 秒，",
                            "§7  对同一目标累计 10 下扣除其最大生命 1%",
                            "§7· 武器突刺：目标在眼前时 40% 触发，有武器用武器伤害，无武器 5 伤",
                            "§7· 指尖雷 / 天降雷霆 / 六套拳法 / 后空翻闪避",
                            "§7· 犬哮威慑：大狗叫震慑击退敌人，并唤来野狗助战",
                            "§7· 残血逃生：血量不足时后空翻两格并吃附魔金苹果（额外加速一级）",
                            "§6· 微雷电领域（大招）：残血时触发一次，十万道雷电持续 5 秒");
                    // Empty lists mean no enable conditions are shown and no brain behaviours are
                    // added for walking or riding.
                    case "getEnableConditionDesc", "getConditionDescription", "createBrainTasks", "createRideBrainTasks" -> Collections.emptyList();
                    case "isEnable" -> Boolean.TRUE;
                    case "isHidden" -> Boolean.FALSE;
                    case "enableLookAndRandomWalk" -> Boolean.TRUE;
                    case "enablePanic" -> Boolean.FALSE;
                    case "enableEating" -> Boolean.TRUE;
                    case "workPointTask" -> Boolean.FALSE;
                    case "canSitInJoy" -> Boolean.FALSE;
                    case "canAttack" -> Boolean.TRUE;
                    case "hasExtraAttack" -> Boolean.FALSE;
                    case "doExtraAttack" -> Boolean.FALSE;
                    // Only this entry looks at its arguments beyond args[0]; see isWeaponStack.
                    case "isWeapon" -> isWeaponStack(args);
                    case "searchRadius" -> 16.0F;
                    // Box is 32 × 16 × 32 centred on the three coordinates read from the entity in
                    // args[0]; for example, a centre of (100, 64, -20) gives corners (84, 56, -36)
                    // and (116, 72, -4).
                    case "searchDimension" -> {
                        net.minecraft.world.entity.Entity maid = (net.minecraft.world.entity.Entity) args[0];
                        double x = maid.m_20185_(), y = maid.m_20186_(), z = maid.m_20189_();
                        yield new AABB(x - 16, y - 8, z - 16, x + 16, y + 8, z + 16);
                    }
                    case "getMaidActionSummary" -> "真正力量模式：雷电战斗技能全开";
                    case "onFunctionCallSwitch" -> null;
                    case "getTaskConfigGuiProvider", "getTaskInfoGuiProvider" -> null;
                    case "getAmbientSound" -> SoundEvents.f_12090_;
                    case "toString" -> "GuiyiTruePowerTask";
                    // Identity hash and identity equals keep the proxy usable as a map key or list
                    // element without sending calls back through invoke.
                    case "hashCode" -> System.identityHashCode(proxy);
                    case "equals" -> proxy == (args == null ? null : args[0]);
                    // Every other interface method gets a type-based default instead of an
                    // exception.
                    default -> defaultValue(method.getReturnType());
                };
            } catch (Throwable t) {
                return defaultValue(method.getReturnType());
            }
        }

        /**
         * Reads the stack from args[1]. Missing arguments or an internal error count as a weapon,
         * while a non-stack or an empty stack does not.
         */
        private boolean isWeaponStack(Object[] args) {
            try {
                if (args == null || args.length < 2) return true;
                Object st = args[1];
                if (!(st instanceof net.minecraft.world.item.ItemStack stack) || stack.m_41619_()) return false;
                Item item = stack.m_41720_();
                return item instanceof net.minecraft.world.item.SwordItem
                        || item instanceof net.minecraft.world.item.AxeItem
                        || item instanceof net.minecraft.world.item.TieredItem
                        || item instanceof net.minecraft.world.item.TridentItem;
            } catch (Throwable t) {
                return true;
            }
        }

        /**
         * Boxed zero or false for the number and boolean types, empty collections for List and
         * Map, and fixed sound and item values; Pair and any other type get null.
         */
        private Object defaultValue(Class<?> type) {
            if (type == boolean.class || type == Boolean.class) return Boolean.FALSE;
            if (type == int.class || type == Integer.class) return 0;
            if (type == long.class || type == Long.class) return 0L;
            if (type == float.class || type == Float.class) return 0.0F;
            if (type == double.class || type == Double.class) return 0.0;
            if (type == java.util.List.class) return Collections.emptyList();
            if (type == java.util.Map.class) return Collections.emptyMap();
            if (type == net.minecraft.sounds.SoundEvent.class) return SoundEvents.f_12090_;
            if (type == net.minecraft.world.item.ItemStack.class) return new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.f_42686_);
            if (type == com.mojang.datafixers.util.Pair.class) return null;
            return null;
        }
    }
}
