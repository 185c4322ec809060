// Stand-in for Touhou Little Maid: the maid task tables (uid -> task, and the menu order); other mods add tasks by reflection.
package com.github.tartaricacid.touhoulittlemaid.entity.task;

import com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public final class TaskManager {
    private static Map<ResourceLocation, IMaidTask> TASK_MAP = new LinkedHashMap<>();
    private static List<IMaidTask> TASK_INDEX = new ArrayList<>();

    private TaskManager() {
    }

    public static Map<ResourceLocation, IMaidTask> getTaskMap() {
        return TASK_MAP;
    }
}
