/*
 * A client screen for AI settings and for commands sent to the ninja. On opening, it fills the
 * URL, key and model boxes and the enable toggle from NinjaConfig. "保存配置" sends all four values in
 * one C2SConfigPacket, and "发送操控" sends the chat line as a C2SChatPacket. The toggle lives only on
 * this screen until it is saved, and the labels in m_88315_ sit at fixed offsets that match the
 * widget rows set up in m_7856_.
 */
package com.ixdaro.guiyi.client.screen;

import com.ixdaro.guiyi.config.NinjaConfig;
import com.ixdaro.guiyi.network.Network;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * K 键 AI 控制台：大模型接口配置 + 对忍者下达操控指令（自然语言 -> 分步执行）。
 */
public class NinjaAIScreen extends Screen {

    private static final int PANEL_W = 320;

    private EditBox urlBox;
    private EditBox keyBox;
    private EditBox modelBox;
    private EditBox chatBox;
    private Button enabledBtn;

    private boolean enabled;
    private int left, top;

    public NinjaAIScreen() {
        super(Component.m_237113_("归一忍者 · 大模型控制台"));
    }

    @Override
    protected void m_7856_() {
        // Centres the 320-wide panel horizontally (left = width/2 - 160) and starts it 110 pixels
        // above the vertical centre.
        this.left = this.f_96543_ / 2 - PANEL_W / 2;
        this.top = this.f_96544_ / 2 - 110;
        int x = left, y = top, w = PANEL_W;

        // 读取当前配置用于预填；读取失败时默认启用
        int row = 24;
        try { this.enabled = NinjaConfig.AI_ENABLED.get(); } catch (Exception ignored) { this.enabled = true; }

        // 接口地址
        this.urlBox = new EditBox(this.f_96547_, x, y + 14, w, 18, Component.m_237113_("接口地址"));
        this.urlBox.m_94199_(500);
        this.urlBox.m_257771_(Component.m_237113_("https://.../v1/chat/completions"));
        // safe swallows any exception, so a config value that cannot be read just leaves the box
        // empty with its placeholder.
        safe(() -> this.urlBox.m_94144_(NinjaConfig.AI_URL.get()));
        m_142416_(this.urlBox);

        // API Key
        this.keyBox = new EditBox(this.f_96547_, x, y + 14 + row, w, 18, Component.m_237113_("API Key"));
        this.keyBox.m_94199_(500);
        this.keyBox.m_257771_(Component.m_237113_("sk-...（仅保存在服务端）"));
        safe(() -> this.keyBox.m_94144_(NinjaConfig.AI_KEY.get()));
        m_142416_(this.keyBox);

        // 模型名 + 启用开关
        this.modelBox = new EditBox(this.f_96547_, x, y + 14 + row * 2, 150, 18, Component.m_237113_("模型名"));
        this.modelBox.m_94199_(120);
        safe(() -> this.modelBox.m_94144_(NinjaConfig.AI_MODEL.get()));
        m_142416_(this.modelBox);

        // Created with an empty label, and refreshEnabledBtn fills it in at once. Its null check
        // covers calls made before the button exists.
        this.enabledBtn = Button.m_253074_(Component.m_237113_(""), b -> toggleEnabled())
                .m_252987_(x + 160, y + 14 + row * 2, 70, 18)
                .m_253136_();
        refreshEnabledBtn();
        m_142416_(this.enabledBtn);

        // 保存配置
        m_142416_(Button.m_253074_(Component.m_237113_("保存配置"), b -> saveConfig())
                .m_252987_(x + 240, y + 14 + row * 2, 80, 18).m_253136_());

        // 分割线后：忍者操控输入区
        int y2 = y + 14 + row * 3 + 6;
        this.chatBox = new EditBox(this.f_96547_, x, y2, w - 90, 18, Component.m_237113_("对忍者说"));
        this.chatBox.m_94199_(500);
        this.chatBox.m_257771_(Component.m_237113_("例如：巡视四周，发现生物就攻击，然后回到我身边"));
        m_142416_(this.chatBox);
        m_142416_(Button.m_253074_(Component.m_237113_("发送操控"), b -> sendChat())
                .m_252987_(x + w - 80, y2, 80, 18).m_253136_());

        m_142416_(Button.m_253074_(Component.m_237113_("完成"), b -> m_7379_())
                .m_252987_(x + w - 60, y + 14 + row * 4 + 14, 60, 18).m_253136_());

        // Typing starts in the URL box when the screen opens.
        m_264313_(this.urlBox);
    }

    private void safe(Runnable r) { try { r.run(); } catch (Exception ignored) {} }

    private void toggleEnabled() {
        this.enabled = !this.enabled;
        refreshEnabledBtn();
    }

    private void refreshEnabledBtn() {
        if (this.enabledBtn != null) {
            this.enabledBtn.m_93666_(Component.m_237113_(enabled ? "AI：已启用" : "AI：已停用"));
        }
    }

    /**
     * Values are trimmed but not checked, so empty fields are sent as empty strings. The enabled
     * flag is the screen's current toggle state, not a fresh read from the config.
     */
    private void saveConfig() {
        Network.CHANNEL.sendToServer(new Network.C2SConfigPacket(
                this.urlBox.m_94155_().trim(),
                this.keyBox.m_94155_().trim(),
                this.modelBox.m_94155_().trim(),
                this.enabled
        ));
    }

    private void sendChat() {
        String text = this.chatBox.m_94155_().trim();
        // Blank or whitespace-only input sends nothing and leaves the box as it is. The box is
        // cleared only after a send.
        if (text.isEmpty()) return;
        Network.CHANNEL.sendToServer(new Network.C2SChatPacket(text));
        this.chatBox.m_94144_("");
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);
        int x = left, y = top;

        g.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, y - 26, -1854644);

        g.m_280488_(this.f_96547_, "接口地址（OpenAI 兼容）", x, y + 4, -4202241);
        g.m_280488_(this.f_96547_, "API Key", x, y + 4 + 24, -4202241);
        g.m_280488_(this.f_96547_, "模型名", x, y + 4 + 48, -4202241);
        // This label gets the extra 6 pixels that the chat row gets in m_7856_ (y+78 here against
        // y2 = y+92).
        g.m_280488_(this.f_96547_, "对话操控（需站在 48 格内，忍者会一步步执行）", x, y + 4 + 72 + 6, -4202241);
        g.m_280488_(this.f_96547_, "默认按 K 打开本面板；也可用 /ninja chat <内容> 兜底",
                x, y + 4 + 96 + 18, -6643546);

        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() { return false; }
}
