/* Stand-in for Mojang's brigadier CommandNode, written for this project's build. */
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

public class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> type;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private Command<S> command;
    private final Predicate<S> requirement;
    private final CommandNode<S> redirect;

    /** A null type makes this a literal node, matched by its exact name. */
    public CommandNode(String name, ArgumentType<?> type, Command<S> command, Predicate<S> requirement,
            CommandNode<S> redirect) {
        this.name = name;
        this.type = type;
        this.command = command;
        this.requirement = requirement != null ? requirement : source -> true;
        this.redirect = redirect;
    }

    public String getName() {
        return name;
    }

    public boolean isLiteral() {
        return type == null;
    }

    public ArgumentType<?> getType() {
        return type;
    }

    public Collection<CommandNode<S>> getChildren() {
        return Collections.unmodifiableCollection(children.values());
    }

    public CommandNode<S> getChild(String name) {
        return children.get(name);
    }

    public Command<S> getCommand() {
        return command;
    }

    public Predicate<S> getRequirement() {
        return requirement;
    }

    public boolean canUse(S source) {
        return requirement.test(source);
    }

    public CommandNode<S> getRedirect() {
        return redirect;
    }

    /** Adds a child, merging it into an existing child of the same name; returns the node now in the tree. */
    public CommandNode<S> addChild(CommandNode<S> node) {
        // Returning the node kept in the tree differs from Brigadier, whose addChild returns
        // nothing.
        CommandNode<S> existing = children.get(node.getName());
        if (existing == null) {
            children.put(node.getName(), node);
            return node;
        }
        if (node.getCommand() != null) {
            existing.command = node.getCommand();
        }
        for (CommandNode<S> grandchild : node.getChildren()) {
            existing.addChild(grandchild);
        }
        return existing;
    }
}
