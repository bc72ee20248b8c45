// Stand-in for brigadier's com.mojang.brigadier.Message: a message with its text.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
