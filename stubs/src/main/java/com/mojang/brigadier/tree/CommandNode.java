// Stand-in for brigadier's com.mojang.brigadier.tree.CommandNode: a node of the command tree with its children, the
// requirement a source must meet to use it and the command it runs.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public abstract class CommandNode<S> implements Comparable<CommandNode<S>> {
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private final Predicate<S> requirement;
    private Command<S> command;

    protected CommandNode(Command<S> command, Predicate<S> requirement) {
        this.command = command;
        this.requirement = requirement;
    }

    public Command<S> getCommand() {
        return command;
    }

    public Collection<CommandNode<S>> getChildren() {
        return children.values();
    }

    public boolean canUse(S source) {
        return requirement.test(source);
    }

    /** Adds the node; a node of the same name already here takes over its command and children. */
    public void addChild(CommandNode<S> node) {
        if (node instanceof RootCommandNode) throw new UnsupportedOperationException("Cannot add a RootCommandNode as a child to any other CommandNode");
        CommandNode<S> existing = children.get(node.getName());
        if (existing != null) {
            if (node.getCommand() != null) existing.command = node.getCommand();
            for (CommandNode<S> grandchild : node.getChildren()) existing.addChild(grandchild);
        } else {
            children.put(node.getName(), node);
        }
    }

    /**
     * The children worth trying at the reader: a literal child equal to the next word alone, if there is one; else the
     * argument children, in the order they were added.
     */
    public Collection<CommandNode<S>> getRelevantNodes(StringReader input) {
        int cursor = input.getCursor();
        int end = input.getString().indexOf(' ', cursor);
        String word = input.getString().substring(cursor, end < 0 ? input.getTotalLength() : end);
        CommandNode<S> child = children.get(word);
        if (child instanceof LiteralCommandNode) return List.of(child);
        List<CommandNode<S>> out = new ArrayList<>();
        for (CommandNode<S> c : children.values()) if (c instanceof ArgumentCommandNode) out.add(c);
        return out;
    }

    public abstract String getName();

    /** Reads this node at the reader and records it (and its argument) in the context. */
    public abstract void parse(StringReader reader, CommandContextBuilder<S> contextBuilder) throws CommandSyntaxException;

    @Override
    public int compareTo(CommandNode<S> o) {
        if (this instanceof LiteralCommandNode == o instanceof LiteralCommandNode) return getName().compareTo(o.getName());
        return o instanceof LiteralCommandNode ? 1 : -1;
    }
}
