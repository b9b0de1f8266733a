/** Stand-in for brigadier's Suggestions: the completions offered for a position in the input. */
package com.mojang.brigadier.suggestion;

import java.util.List;

public class Suggestions {
    public Suggestions(List<Suggestion> suggestions) {}
}
