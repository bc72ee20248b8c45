// Stand-in for brigadier's com.mojang.brigadier.context.ParsedCommandNode: a node matched while parsing, and its span.
package com.mojang.brigadier.context;

import com.mojang.brigadier.tree.CommandNode;

public final class ParsedCommandNode<S> {
    private final CommandNode<S> node;
    private final StringRange range;

    public ParsedCommandNode(CommandNode<S> node, StringRange range) {
        this.node = node;
        this.range = range;
    }

    @Override
    public String toString() {
        return node + "@" + range;
    }
}
