// Stand-in for Brigadier: LiteralArgumentBuilder, a node matching one fixed word.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    private final String literal;

    private LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    public static <S> LiteralArgumentBuilder<S> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }

    @Override
    protected LiteralArgumentBuilder<S> getThis() {
        return this;
    }

    @Override
    protected void parse(StringReader reader, CommandContext<S> context) throws CommandSyntaxException {
        // Brigadier matches literals in the LiteralCommandNode built from this, not in the
        // builder.
        if (!reader.readUnquotedString().equals(literal)) throw new CommandSyntaxException("Expected " + literal);
    }
}
