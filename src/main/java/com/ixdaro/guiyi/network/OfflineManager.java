/*
 * Decides whether the mod is offline by trying a plain TCP connection to the host and port of the
 * configured AI URL on a background daemon thread. A generation counter guarded by the class lock
 * lets only the newest probe publish offline and checked, so a slower older probe cannot overwrite
 * a newer result. Readers use the volatile flags directly, aiAllowed() combines offline with the
 * AI switch, and markOffline() flips to offline at runtime until a later probe publishes.
 */
package com.ixdaro.guiyi.network;

import com.ixdaro.guiyi.GuiyiNinja;
import com.ixdaro.guiyi.config.NinjaConfig;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;

/**
 * 归一忍者离线模式管理器。
 *
 * 对配置的大模型 URL 做一次快速连接测试：
 *   - 能连上 → 在线模式，AI 正常工作
 *   - 连不上 → 离线模式，AI 模块不加载，忍者使用本地 AI 正常游玩
 *
 * 可在配置里关闭这个探测（OFFLINE_AUTO=false）。
 * 测试在后台守护线程异步进行。
 */
public final class OfflineManager {

    /**
     * Read from other threads without locking; offline starts false, so AI counts as reachable
     * until the first probe publishes.
     */
    private static volatile boolean offline = false;
    private static volatile boolean checked = false;
    /** Incremented for each probe; only the latest probe may publish its result. Guarded by the class lock. */
    private static int generation = 0;

    private OfflineManager() {}

    /** 异步探测网络 */
    public static void detectAsync() {
        final int gen;
        synchronized (OfflineManager.class) {
            // Two quick calls get generations 1 and 2, and only the thread holding 2 may publish
            // its result.
            gen = ++generation;
        }
        Thread t = new Thread(() -> {
            boolean result = false, latest;
            try {
                if (!NinjaConfig.OFFLINE_AUTO.get()) {
                    // 关闭自动探测：按在线处理
                    result = false;
                } else {
                    String rawUrl = NinjaConfig.AI_URL.get();
                    if (rawUrl == null || rawUrl.isBlank()) rawUrl = "http://127.0.0.1:1234";
                    URI uri = URI.create(rawUrl);
                    String host = uri.getHost();
                    int port = uri.getPort();
                    // Without an explicit port, the scheme decides: https probes 443 and anything
                    // else probes 80.
                    if (port <= 0) port = "https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80;
                    if (host == null) {
                        // A URL with no parsable host counts as offline.
                        result = true;
                    } else {
                        // 3 秒快速超时 socket 探测：能连通即在线
                        try (Socket s = new Socket()) {
                            // The socket closes right after connecting and no request is sent;
                            // only reachability within 3000 ms matters.
                            s.connect(new InetSocketAddress(host, port), 3000);
                            result = false;
                        } catch (Throwable ex) {
                            result = true;
                        }
                    }
                }
            } catch (Throwable ex) {
                // Errors outside the socket attempt, such as a malformed URL rejected by
                // URI.create, also mean offline.
                result = true;
            } finally {
                // checked becomes true even when the probe throws, unless a newer probe has started.
                synchronized (OfflineManager.class) {
                    latest = gen == generation;
                    if (latest) {
                        offline = result;
                        checked = true;
                    }
                }
            }
            if (!latest) return;
            if (result) {
                GuiyiNinja.LOGGER.info("[归一忍者] 网络不可达，已进入离线模式：AI 模块不加载，忍者使用本地 AI");
            } else {
                GuiyiNinja.LOGGER.info("[归一忍者] 网络探测通过，AI 模块可用");
            }
        }, "guiyi-offline-detect");
        // As a daemon, a pending probe never keeps the JVM alive.
        t.setDaemon(true);
        t.start();
    }

    /** 重新探测（管理员修改 url/开关后触发） */
    public static void redetect() {
        synchronized (OfflineManager.class) {
            // The lock is held across both steps, so no other probe can start between clearing
            // checked and starting this one; the nested lock in detectAsync is reentrant.
            checked = false;
            detectAsync();
        }
    }

    /** 是否离线 */
    public static boolean isOffline() { return offline; }

    /** 是否已经探测完成 */
    public static boolean isChecked() { return checked; }

    /** 仅当在线模式且配置允许时才启用 AI 相关功能 */
    public static boolean aiAllowed() {
        // Any exception while reading the config makes this return false, which keeps AI features
        // off.
        try {
            return !offline && NinjaConfig.AI_ENABLED.get();
        } catch (Throwable ex) {
            return false;
        }
    }

    /** 运行时标记为离线（如 AI 接口不可达时；只切一次，不反复） */
    public static void markOffline() {
        // Only the first switch logs; the flag stays set until a later probe publishes its own
        // result.
        if (!offline) {
            offline = true;
            GuiyiNinja.LOGGER.info("[归一忍者] AI 接口不可达，已自动进入离线模式");
        }
    }
}
