// Stand-in for Brigadier's literal node.
package com.mojang.brigadier.builder;

import java.util.Map;

public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    private final String literal;

    private LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    public static <S> LiteralArgumentBuilder<S> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }

    /**
     * Matching happens here in the builder; in Brigadier, the built command nodes do the parsing.
     */
    @Override
    protected boolean accepts(String token, Map<String, Object> arguments) {
        return literal.equals(token);
    }

    @Override
    protected LiteralArgumentBuilder<S> getThis() {
        return this;
    }
}
