// Stand-in for Touhou Little Maid: a maid task that fights.
package com.github.tartaricacid.touhoulittlemaid.api.task;

public interface IAttackTask extends IMaidTask {
}
