// Stand-in for an OpenAI-compatible chat endpoint: a loopback server answering chat completions with the actions the user's words name.
package devhost;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AiEndpoint {
    private static final Pattern WORD = Pattern.compile(
            "(forward|前进|turn|转)\\s*(-?\\d+(?:\\.\\d+)?)|(jump|跳|attack|攻击|follow|跟随)", Pattern.CASE_INSENSITIVE);
    private final HttpServer server;
    private volatile String lastRequest;

    private AiEndpoint(HttpServer server) {
        this.server = server;
    }

    /** Binds 127.0.0.1 on a free port and starts serving. */
    public static AiEndpoint start() {
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            AiEndpoint e = new AiEndpoint(s);
            s.createContext("/v1/chat/completions", e::handle);
            s.start();
            return e;
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v1/chat/completions";
    }

    public String lastRequest() {
        return lastRequest;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange x) throws IOException {
        String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int code = 200;
        String out;
        if (!"POST".equals(x.getRequestMethod())) {
            code = 405;
            out = "{\"error\":\"POST only\"}";
        } else {
            lastRequest = body;
            try {
                JsonObject req = JsonParser.parseString(body).getAsJsonObject();
                String user = "";
                for (JsonElement m : req.getAsJsonArray("messages")) {
                    JsonObject o = m.getAsJsonObject();
                    // Only the last user message is read, and system and earlier messages are
                    // ignored, where a real model sees the whole conversation.
                    if ("user".equals(o.get("role").getAsString())) user = o.get("content").getAsString();
                }
                JsonObject msg = new JsonObject();
                msg.addProperty("role", "assistant");
                msg.addProperty("content", actions(user).toString());
                JsonObject choice = new JsonObject();
                choice.addProperty("index", 0);
                choice.add("message", msg);
                choice.addProperty("finish_reason", "stop");
                JsonArray choices = new JsonArray();
                choices.add(choice);
                JsonObject res = new JsonObject();
                res.addProperty("object", "chat.completion");
                // The reply holds only object, model and choices; OpenAI's replies also carry id,
                // created and usage.
                res.add("model", req.get("model"));
                res.add("choices", choices);
                out = res.toString();
            } catch (RuntimeException e) {
                code = 400;
                out = "{\"error\":\"bad request: " + e.getClass().getSimpleName() + "\"}";
            }
        }
        byte[] b = out.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json");
        x.sendResponseHeaders(code, b.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(b);
        }
    }

    /** The reply format AIController's prompt asks for: a JSON array of {action, value | text}. */
    private static JsonArray actions(String text) {
        JsonArray out = new JsonArray();
        Matcher m = WORD.matcher(text);
        while (m.find()) {
            // No model runs: each keyword match becomes an action, e.g. "forward 3 跳" gives
            // [{"action":"forward","value":3.0},{"action":"jump"}], and text with no match becomes
            // one say action.
            String w = (m.group(1) != null ? m.group(1) : m.group(3)).toLowerCase(Locale.ROOT);
            JsonObject a = new JsonObject();
            a.addProperty("action", switch (w) {
                case "前进" -> "forward";
                case "转" -> "turn";
                case "跳" -> "jump";
                case "攻击" -> "attack";
                case "跟随" -> "follow";
                default -> w;
            });
            if (m.group(2) != null) a.addProperty("value", Double.parseDouble(m.group(2)));
            out.add(a);
        }
        if (out.isEmpty()) {
            JsonObject a = new JsonObject();
            a.addProperty("action", "say");
            a.addProperty("text", text);
            out.add(a);
        }
        return out;
    }
}
