/*
 * Drives the AI console screen through the host's text commands. open() presses the key, points
 * box 1 at the run's AI endpoint and makes sure AI is switched on. One test saves a key and model,
 * then checks the live NinjaConfig values, the TOML file, and the refusal once the player is
 * de-opped. The other test sends text toward ninjas placed on either side of the 48-block reach
 * and waits for the reply to be spoken. Each test starts from HostSession.reset().
 */
package com.ixdaro.guiyi.client;

import static devhost.HostSession.run;
import static org.junit.jupiter.api.Assertions.*;

import com.ixdaro.guiyi.config.NinjaConfig;
import com.ixdaro.guiyi.network.OfflineManager;
import devhost.Host;
import devhost.HostSession;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;

/** Key K opens NinjaAIScreen; 保存配置 sends the config packet, 发送操控 the chat packet. */
class AiScreenTest {
    /**
     * The save button writes this file; its directory comes from the host.run system property, or
     * target/run when that is unset.
     */
    private static final Path TOML = Path.of(System.getProperty("host.run", "target/run"), "config", "guiyi_ninja-common.toml");

    /** Opens the console by its key, points its URL box at the run's AI endpoint, AI switched on. */
    private static String open() {
        String out = run("key key.guiyi_ninja.open_ai");
        run("type 1 " + Host.ai().url());
        // The toggle label shows the current state, so clicking only while it reads disabled
        // leaves AI enabled whatever state the session started in.
        if (run("screen").contains("Button 'AI：已停用'")) run("click AI：已停用");
        return out;
    }

    @Test
    void saveAppliesAndWritesConfigForOpOnly() throws Exception {
        HostSession.reset();
        // Captured before any typing, so the finally block can write them back.
        String key = NinjaConfig.AI_KEY.get(), model = NinjaConfig.AI_MODEL.get();
        assertTrue(open().contains("screen: NinjaAIScreen"));
        String screen = run("screen");
        for (String w : new String[] {"#1 EditBox '接口地址'", "#2 EditBox 'API Key'", "#3 EditBox '模型名'", "#4 EditBox '对忍者说'",
                "Button '保存配置'", "Button '发送操控'", "Button 'AI：已启用'", "Button '完成'"}) assertTrue(screen.contains(w), w + " in\n" + screen);
        try {
            run("type 2 sk-client-j", "type 3 model-client-j");
            assertTrue(run("click 保存配置").contains("归一忍者大模型配置已保存"));
            assertEquals("model-client-j", NinjaConfig.AI_MODEL.get());
            assertEquals("sk-client-j", NinjaConfig.AI_KEY.get());
            String toml = Files.readString(TOML);
            assertTrue(toml.contains("model = \"model-client-j\"") && toml.contains("apiKey = \"sk-client-j\""), toml);

            // After deop the same save must be refused, leaving both the in-memory model and the
            // file as the earlier save left them.
            run("deop", "type 3 refused-model");
            assertTrue(run("click 保存配置").contains("只有管理员/房主可以修改大模型配置"));
            assertEquals("model-client-j", NinjaConfig.AI_MODEL.get());
            assertFalse(Files.readString(TOML).contains("refused-model"));
        } finally {
            // Runs even after a failed assertion: it re-ops, types back the original key and
            // model, and saves, so later tests see the starting config.
            run("op", "type 2 " + key, "type 3 " + model, "click 保存配置", "click 完成");
        }
        assertEquals(model, NinjaConfig.AI_MODEL.get());
    }

    @Test
    void sendHandsTextToNearestNinjaWithin48() {
        HostSession.reset();
        // At x 60 this ninja is beyond the 48-block reach, so the first non-blank send must report
        // that no ninja is near.
        HostSession.summon("guiyi_ninja:guiyi_ninja", 60, 64, 0);
        open();
        run("click 保存配置");
        for (int i = 0; i < 1000 && !OfflineManager.isChecked(); i++) run("tick 1");
        run("type 4 ");
        // Blank text must not produce a chat packet at all.
        assertFalse(run("click 发送操控").contains("C2SChatPacket"), "blank text is not sent");
        run("type 4 你好 far away");
        assertTrue(run("click 发送操控").contains("附近 48 格内没有归一忍者"));

        HostSession.summon("guiyi_ninja:guiyi_ninja", 5, 64, 0);
        // nanoTime makes the text unique, so matching it in the AI request and in a later tick's
        // output cannot pick up an earlier run.
        String text = "你好 client-j " + System.nanoTime();
        run("type 4 " + text);
        assertTrue(run("click 发送操控").contains("[归一忍者] 我听到了，正在思考"));
        assertTrue(run("screen").lines().anyMatch(l -> l.contains("#4 ") && l.contains("value=''")), "chat box cleared after a send");
        boolean said = false;
        // Polls up to 2000 single ticks until the ninja's say line holding the exact text appears.
        for (int i = 0; i < 2000 && !said; i++) said = run("tick 1").contains("[归一忍者] " + text);
        assertTrue(String.valueOf(Host.ai().lastRequest()).contains(text), "AIController sent " + text);
        assertTrue(said, "the ninja performed the reply (say)");
        run("click 完成");
    }
}
