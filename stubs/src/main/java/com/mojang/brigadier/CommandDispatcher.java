/* Stand-in for Mojang's brigadier CommandDispatcher, written for this project's build. */
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, null, null);

    public CommandDispatcher() {
    }

    public CommandNode<S> getRoot() {
        return root;
    }

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        // When a child of that name already exists, this returns the merged node already in the
        // tree; Brigadier returns the newly built node.
        return root.addChild(command.build());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        String line = input.startsWith("/") ? input.substring(1) : input;
        // Each argument here takes exactly one space-separated word; Brigadier lets each argument
        // type read the input itself, so an argument can span spaces.
        String[] tokens = line.split(" ", -1);
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> scope = root;
        CommandNode<S> last = null;
        int end = 0;
        for (String token : tokens) {
            end += token.length();
            if (token.isEmpty()) {
                throw new CommandSyntaxException("Expected a word at position " + end + ": "
                        + line.substring(0, end) + "<--[HERE]");
            }
            CommandNode<S> match = match(scope, token, source, arguments);
            if (match == null) {
                throw new CommandSyntaxException("Unknown or incomplete command, see below for error: "
                        + line.substring(0, end) + "<--[HERE]");
            }
            last = match;
            scope = match.getRedirect() != null ? match.getRedirect() : match;
            end++;
        }
        Command<S> command = last.getCommand();
        if (command == null && last.getRedirect() != null) {
            command = last.getRedirect().getCommand();
        }
        if (command == null) {
            throw new CommandSyntaxException("Unknown or incomplete command");
        }
        return command.run(new CommandContext<>(source, arguments));
    }

    private CommandNode<S> match(CommandNode<S> scope, String token, S source, Map<String, Object> arguments) {
        for (CommandNode<S> child : scope.getChildren()) {
            if (child.isLiteral() && child.getName().equals(token) && child.canUse(source)) {
                return child;
            }
        }
        for (CommandNode<S> child : scope.getChildren()) {
            if (!child.isLiteral() && child.canUse(source)) {
                try {
                    arguments.put(child.getName(), child.getType().parse(token));
                    return child;
                } catch (CommandSyntaxException e) {
                    // this argument does not accept the token; try the next one
                }
            }
        }
        return null;
    }
}
