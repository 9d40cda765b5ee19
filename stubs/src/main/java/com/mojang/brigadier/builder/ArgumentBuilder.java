// Stand-in for Brigadier's node builder; here the builder is also the node the dispatcher walks.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final List<ArgumentBuilder<S, ?>> children = new ArrayList<>();
    private Predicate<S> requirement = source -> true;
    private Command<S> command;

    public T then(ArgumentBuilder<S, ?> child) {
        children.add(child);
        return getThis();
    }

    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    public Command<S> getCommand() {
        return command;
    }

    /**
     * The first child the source may use that takes the token; an argument child records its value.
     */
    public ArgumentBuilder<S, ?> child(String token, S source, Map<String, Object> arguments) throws CommandSyntaxException {
        CommandSyntaxException failure = new CommandSyntaxException("Unknown or incomplete command at '" + token + "'");
        // Brigadier tries every relevant child and keeps the best parse; here registration order
        // decides, and the last failing child's error is the one thrown.
        for (ArgumentBuilder<S, ?> child : children) {
            if (child.requirement.test(source)) {
                try {
                    if (child.accepts(token, arguments)) {
                        return child;
                    }
                } catch (CommandSyntaxException error) {
                    failure = error;
                }
            }
        }
        throw failure;
    }

    protected abstract boolean accepts(String token, Map<String, Object> arguments) throws CommandSyntaxException;

    protected abstract T getThis();
}
