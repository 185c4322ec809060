/*
 * Uses the weixin sword in the air, then follows the time-stop overlay through the full-screen
 * fill the client draws each tick. FILL captures the two hex alpha digits in front of the fixed
 * colour 6B7085, so each matching tick adds one value from 0 to 255. The test then checks the
 * frame count, the rise and fall of the alpha, and that a second use is blocked by the cooldown.
 */
package com.ixdaro.guiyi.client;

import static devhost.HostSession.run;
import static org.junit.jupiter.api.Assertions.*;

import com.ixdaro.guiyi.config.NinjaConfig;
import com.ixdaro.guiyi.registry.ModItems;
import devhost.HostSession;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

/** A weixin sword time stop in the air sends the time-stop packet; TimeStopFX's overlay fades in, holds, fades out. */
class TimeStopFxTest {
    private static final Pattern FILL = Pattern.compile("\\[gui] fill 0,0\\.\\.\\d+,\\d+ #([0-9A-F]{2})6B7085");

    @Test
    void airReleaseSendsPacketAndOverlayRisesThenFades() {
        HostSession.reset();
        HostSession.player().m_36335_().m_41524_(ModItems.WEIXIN_SWORD.get(), 0); // no cooldown left from other tests
        // At y 90 the use happens off the ground, which the last assertion confirms.
        HostSession.player().m_6034_(40.5, 90, 40.5);
        run("/give guiyi_ninja:weixin_sword");
        String use = run("use 12");
        assertTrue(use.contains("S2CTimeStopPacket -> client"), use);

        int duration = NinjaConfig.TIMESTOP_DURATION_TICKS.get();
        List<Integer> alpha = new ArrayList<>();
        // Five ticks past the duration leave room for a late frame; only ticks whose output
        // matches FILL add a value.
        for (int t = 0; t < duration + 5; t++) {
            Matcher m = FILL.matcher(run("tick 1"));
            if (m.find()) alpha.add(Integer.parseInt(m.group(1), 16));
        }
        // one overlay frame per client tick while ticks remain (the last tick counts down to 0)
        assertEquals(duration - 1, alpha.size(), alpha.toString());
        for (int i = 1; i < 10; i++) assertTrue(alpha.get(i) > alpha.get(i - 1), "fades in: " + alpha);
        // The peak must be (int) (0.55f × 255) = 140.
        assertEquals((int) (0.55f * 255), alpha.stream().mapToInt(Integer::intValue).max().getAsInt());
        // The last 19 frames must each be lower than the one before.
        for (int i = alpha.size() - 19; i < alpha.size(); i++) assertTrue(alpha.get(i) < alpha.get(i - 1), "fades out: " + alpha);
        assertFalse(run("tick 1").contains("[gui] fill"), "overlay gone after the time stop");

        // The second use proves the cooldown only if the cooldown outlasts the duration + 6 ticks
        // already spent here.
        assertTrue(duration + 20 < NinjaConfig.TIMESTOP_COOLDOWN_TICKS.get());
        HostSession.player().m_6034_(40.5, 90, 40.5);
        assertFalse(run("use 12").contains("S2CTimeStopPacket"), "no second time stop within the cooldown");
        assertFalse(HostSession.player().m_20096_(), "released in the air");
    }
}
