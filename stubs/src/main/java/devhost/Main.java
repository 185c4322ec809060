// Stand-in for Forge 47: Main, the start command: boots the host in ./run (or the given dir) and runs console lines from stdin.
package devhost;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

public final class Main {
    public static void main(String[] args) throws Exception {
        Host.boot(Path.of(args.length > 0 ? args[0] : "run"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line = "";
        while (!line.equals("quit")) {
            line = in.readLine();
            line = line == null ? "quit" : line.trim();
            if (!line.isEmpty()) System.out.println(Host.run(line));
        }
        System.exit(0);
    }
}
