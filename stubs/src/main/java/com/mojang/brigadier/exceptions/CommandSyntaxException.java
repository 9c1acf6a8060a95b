/* Stand-in for Mojang's brigadier CommandSyntaxException, written for this project's build. */
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
