/*
 * Drives the ninja's AI through /ninja chat, /ninja stopai and the AI console screen, against the
 * host's AI endpoint whose last request the test can read back. tickUntilIdle advances one tick at
 * a time while recording the ninja's peak height, and awaitProbe polls the offline check from the
 * test thread. The offline test points the URL at a closed port and always restores the original
 * one.
 */
package com.ixdaro.guiyi.ai;

import static org.junit.jupiter.api.Assertions.*;

import com.ixdaro.guiyi.config.NinjaConfig;
import com.ixdaro.guiyi.entity.GuiyiNinjaEntity;
import com.ixdaro.guiyi.network.OfflineManager;
import devhost.Host;
import devhost.HostSession;
import org.junit.jupiter.api.Test;

/** The ninja driven through the chat-completions endpoint, stopped, and offline. */
class AiControlTest {
    /** Ticks one at a time until the ninja's AI is idle (bounded); returns what the ticks printed. */
    private static String tickUntilIdle(GuiyiNinjaEntity n, double[] maxY) {
        StringBuilder out = new StringBuilder();
        // At least 5 ticks run before the idle test, as a fresh request may not show busy at once;
        // 2000 ticks at most.
        for (int i = 0; i < 2000 && (i < 5 || n.getAI().isBusy() || n.getAI().hasActions()); i++) {
            out.append(HostSession.run("tick 1"));
            // A one-element array lets the caller read the peak.
            maxY[0] = Math.max(maxY[0], n.m_20186_());
        }
        return out.toString();
    }

    private static void awaitProbe() throws InterruptedException {
        // Polls every 20 ms, 500 times at most, about 10 seconds.
        for (int i = 0; i < 500 && !OfflineManager.isChecked(); i++) Thread.sleep(20);
        assertTrue(OfflineManager.isChecked());
    }

    @Test
    void chatMovesTheNinjaAndSpeaksTheReply() {
        HostSession.reset();
        // With no ninja summoned, the command reports none nearby.
        assertTrue(HostSession.run("/ninja chat 前进 5").contains("附近没有归一忍者"));
        GuiyiNinjaEntity n = HostSession.summon("guiyi_ninja:guiyi_ninja", 3, 64, 0);
        double z0 = n.m_20189_(), x0 = n.m_20185_();
        double[] maxY = {n.m_20186_()};
        HostSession.run("/ninja chat 前进 5 然后 跳");
        tickUntilIdle(n, maxY);
        assertTrue(Host.ai().lastRequest().contains("前进 5 然后 跳"));
        // Moved 5 blocks, within 1.
        assertEquals(5.0, Math.hypot(n.m_20185_() - x0, n.m_20189_() - z0), 1.0);
        assertTrue(n.m_20189_() - z0 > 4.0, "walks along its facing (yaw 0 = +z)");
        assertTrue(maxY[0] > 64.5, "jumped");

        HostSession.run("/ninja chat 你好");
        String said = tickUntilIdle(n, maxY);
        assertTrue(said.contains("[归一忍者] 你好"), said);
    }

    @Test
    void stopAiEmptiesTheQueue() {
        HostSession.reset();
        GuiyiNinjaEntity n = HostSession.summon("guiyi_ninja:guiyi_ninja", 3, 64, 0);
        HostSession.run("/ninja chat 前进 3 然后 跳 然后 转 90 然后 跳");
        for (int i = 0; i < 2000 && !n.getAI().hasActions(); i++) HostSession.run("tick 1");
        assertTrue(n.getAI().hasActions());
        // The output must report 1.
        assertTrue(HostSession.run("/ninja stopai").contains("-> 1"));
        assertFalse(n.getAI().hasActions());
        assertFalse(n.getAI().isBusy());
    }

    @Test
    void unreachableEndpointMakesTheModOffline() throws InterruptedException {
        HostSession.reset();
        GuiyiNinjaEntity n = HostSession.summon("guiyi_ninja:guiyi_ninja", 3, 64, 0);
        String url = Host.ai().url();
        // A loopback port that nothing listens on.
        String closed;
        // Port 0 lets the system pick a free port; closing the socket leaves nothing listening
        // there.
        try (java.net.ServerSocket s = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            closed = "http://127.0.0.1:" + s.getLocalPort() + "/v1/chat/completions";
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        try {
            // The AI console (key K): the url box, 保存配置, then the chat box and 发送操控.
            HostSession.run("key key.guiyi_ninja.open_ai", "type 1 " + closed, "click 保存配置");
            awaitProbe();
            assertTrue(OfflineManager.isOffline());
            String out = HostSession.run("type 4 前进 3", "click 发送操控");
            assertTrue(out.contains("【离线模式】"), out);
            assertTrue(out.contains("[归一忍者] 离线模式：我先用自己的身手战斗！"), out);
            assertFalse(n.getAI().isBusy());
        } finally {
            // Always restores the original URL and waits for the probe so later tests run online.
            HostSession.run("type 1 " + url, "click 保存配置", "click 完成");
            awaitProbe();
        }
        assertFalse(OfflineManager.isOffline());
        assertEquals(url, NinjaConfig.AI_URL.get());
    }
}
