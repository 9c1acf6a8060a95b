/* Stand-in for Mojang's brigadier ArgumentBuilder, written for this project's build. */
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.tree.CommandNode;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Takes a redirect target alone, with no fork or redirect modifier as brigadier's fork and forward
 * allow.
 */
public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final List<ArgumentBuilder<S, ?>> arguments = new ArrayList<>();
    private Command<S> command;
    private Predicate<S> requirement = source -> true;
    private CommandNode<S> target;

    public T then(ArgumentBuilder<S, ?> argument) {
        if (target != null) {
            throw new IllegalStateException("Cannot add children to a redirected node");
        }
        arguments.add(argument);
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

    public T redirect(CommandNode<S> target) {
        if (!arguments.isEmpty()) {
            throw new IllegalStateException("Cannot redirect a node with children");
        }
        this.target = target;
        return getThis();
    }

    public abstract CommandNode<S> build();

    protected abstract T getThis();

    /** Builds a node of the given name and type (null for a literal) with all children built. */
    protected CommandNode<S> buildNode(String name, ArgumentType<?> type) {
        CommandNode<S> node = new CommandNode<>(name, type, command, requirement, target);
        for (ArgumentBuilder<S, ?> argument : arguments) {
            node.addChild(argument.build());
        }
        return node;
    }
}
