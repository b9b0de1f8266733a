/** Stand-in for brigadier's ParseResults: how far the input matched the tree, the nodes and arguments read, and the error if any. */
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

public class ParseResults<S> {
    /** A matched node. */
    record ParsedNode<S>(CommandNode<S> node) {}

    final S source;
    final List<ParsedNode<S>> nodes;
    final Map<String, Object> arguments;
    StringReader reader;
    CommandSyntaxException error;

    ParseResults(S source, StringReader reader, List<ParsedNode<S>> nodes, Map<String, Object> arguments) {
        this.source = source;
        this.reader = reader;
        this.nodes = nodes;
        this.arguments = arguments;
    }

    ParseResults<S> copy() {
        return new ParseResults<>(source, reader, new ArrayList<>(nodes), new HashMap<>(arguments));
    }
}
