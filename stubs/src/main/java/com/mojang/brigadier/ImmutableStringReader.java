// Stand-in for brigadier's com.mojang.brigadier.ImmutableStringReader: a read position in a command line.
package com.mojang.brigadier;

public interface ImmutableStringReader {
    String getString();

    int getTotalLength();

    int getCursor();

    String getRemaining();

    boolean canRead(int length);

    boolean canRead();

    char peek();
}
