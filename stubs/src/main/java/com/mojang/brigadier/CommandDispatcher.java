// Stand-in for Brigadier: CommandDispatcher, holds the registered command trees and runs a command line.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.List;

public class CommandDispatcher<S> {
    private final List<LiteralArgumentBuilder<S>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    /**
     * The first matching root, in registration order, runs. Real Brigadier parses against one
     * merged command tree.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        for (LiteralArgumentBuilder<S> root : roots) {
            CommandContext<S> context = new CommandContext<>(source);
            Command<S> command = root.hostMatch(new StringReader(input), context);
            if (command != null) return command.run(context);
        }
        throw new CommandSyntaxException("Unknown or incomplete command: " + input);
    }
}
