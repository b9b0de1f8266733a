/**
 * Stand-in for brigadier's CommandDispatcher: the command tree, parsing a line against it (a literal named by
 * the next word first, else the argument nodes; the candidate that reads the whole line wins) and execution.
 */
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        StringReader reader = parse.reader;
        if (reader.canRead()) {
            // The first failing node's error is thrown even when several nodes failed; brigadier
            // throws a node's own error only when exactly one failed, else the generic messages
            // below.
            if (parse.error != null) throw parse.error;
            if (parse.nodes.isEmpty()) throw reader.error("Unknown command", reader.getCursor());
            throw reader.error("Incorrect argument for command", reader.getCursor());
        }
        Command<S> command = parse.nodes.isEmpty() ? null : parse.nodes.getLast().node().getCommand();
        if (command == null) throw reader.error("Unknown or incomplete command", reader.getCursor());
        return command.run(new CommandContext<>(parse.source, parse.arguments));
    }

    public ParseResults<S> parse(String input, S source) {
        return parseNodes(root, new StringReader(input), new ParseResults<>(source, null, new ArrayList<>(), new HashMap<>()));
    }

    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader original, ParseResults<S> sofar) {
        List<ParseResults<S>> potentials = new ArrayList<>();
        CommandSyntaxException firstError = null;
        for (CommandNode<S> child : node.getRelevantNodes(original)) {
            // A node whose requirement fails does not exist for this source.
            if (!child.canUse(sofar.source)) continue;
            ParseResults<S> attempt = sofar.copy();
            StringReader reader = new StringReader(original);
            try {
                child.parse(reader, attempt.arguments);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw reader.error("Expected whitespace to end one argument, but found trailing data", reader.getCursor());
                }
            } catch (CommandSyntaxException e) {
                if (firstError == null) firstError = e;
                continue;
            }
            attempt.nodes.add(new ParseResults.ParsedNode<>(child));
            if (reader.canRead(2)) {
                reader.skip();
                potentials.add(parseNodes(child, reader, attempt));
            } else {
                attempt.reader = reader;
                potentials.add(attempt);
            }
        }
        if (potentials.isEmpty()) {
            sofar.reader = original;
            sofar.error = firstError;
            return sofar;
        }
        for (ParseResults<S> p : potentials) {
            if (!p.reader.canRead() && p.error == null) return p;
        }
        return potentials.getFirst();
    }
}
