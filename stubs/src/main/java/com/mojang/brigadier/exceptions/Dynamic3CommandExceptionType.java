// Stand-in for brigadier's com.mojang.brigadier.exceptions.Dynamic3CommandExceptionType: an error whose message is
// made from three values.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class Dynamic3CommandExceptionType implements CommandExceptionType {
    private final Function function;

    public Dynamic3CommandExceptionType(Function function) {
        this.function = function;
    }

    public CommandSyntaxException create(Object a, Object b, Object c) {
        return new CommandSyntaxException(this, function.apply(a, b, c));
    }

    public interface Function {
        Message apply(Object a, Object b, Object c);
    }
}
