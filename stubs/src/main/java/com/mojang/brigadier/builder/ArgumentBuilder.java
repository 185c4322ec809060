// Stand-in for Brigadier: ArgumentBuilder, a command tree node with children, a requirement and an optional command.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final List<ArgumentBuilder<S, ?>> children = new ArrayList<>();
    private Command<S> command;
    private Predicate<S> requirement = s -> true;

    protected abstract T getThis();

    /** Consumes this node's text from the reader (storing an argument in the context) or throws. */
    protected abstract void parse(StringReader reader, CommandContext<S> context) throws CommandSyntaxException;

    public T then(ArgumentBuilder<S, ?> child) {
        children.add(child);
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return getThis();
    }

    /** Finds the command that the rest of the line selects below this node, trying children in order. */
    public Command<S> hostMatch(StringReader reader, CommandContext<S> context) {
        if (!requirement.test(context.getSource())) return null;
        int start = reader.getCursor();
        try {
            parse(reader, context);
            if (!reader.canRead()) return command;
            if (reader.peek() == ' ') {
                reader.skip();
                int childStart = reader.getCursor();
                for (ArgumentBuilder<S, ?> child : children) {
                    Command<S> found = child.hostMatch(reader, context);
                    if (found != null) return found;
                    reader.setCursor(childStart);
                }
            }
        } catch (CommandSyntaxException ignored) {
        }
        reader.setCursor(start);
        return null;
    }
}
