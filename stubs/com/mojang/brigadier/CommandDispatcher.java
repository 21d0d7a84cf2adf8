// Stand-in for the host's com.mojang.brigadier.CommandDispatcher: only what the mod calls, enough to compile and run it.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/** The command tree: parses a line word by word from the root and runs the node it ends on. */
public class CommandDispatcher<S> {

    private final LiteralCommandNode<S> root = new LiteralCommandNode<>("", null, source -> true, null);

    /** Adds a command; gives the node now in the tree (merged with an earlier one of that name). */
    @SuppressWarnings("unchecked")
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return (LiteralCommandNode<S>) root.getChild(node.getName());
    }

    /** Parses the line (no leading "/") and runs it, giving the command's result. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Parsed<S> parsed = parse(root, reader, source, new LinkedHashMap<>());
        Command<S> command = parsed.node().getCommand();
        if (command == null) {
            throw reader.error("Unknown or incomplete command");
        }
        return command.run(new CommandContext<>(source, parsed.args()));
    }

    /**
     * The completions the tree offers for the last word of a partial line (leading "/" optional),
     * sorted; nothing when the words before it do not parse.
     */
    public List<String> suggest(String input, S source) {
        String line = input.startsWith("/") ? input.substring(1) : input;
        int start = line.lastIndexOf(' ') + 1;
        CommandNode<S> node = root;
        Map<String, Object> args = new LinkedHashMap<>();
        if (start > 0) {
            try {
                Parsed<S> parsed = parse(root, new StringReader(line.substring(0, start - 1)), source, args);
                node = parsed.node().getRedirect() != null ? parsed.node().getRedirect() : parsed.node();
                args = parsed.args();
            } catch (CommandSyntaxException e) {
                return List.of();
            }
        }
        CommandContext<S> context = new CommandContext<>(source, args);
        TreeSet<String> out = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for (CommandNode<S> child : node.getChildren()) {
            if (child.canUse(source)) {
                try {
                    out.addAll(child.listSuggestions(context, new SuggestionsBuilder(line, start)).join().getList());
                } catch (CommandSyntaxException e) {
                    // this child offers nothing
                }
            }
        }
        return new ArrayList<>(out);
    }

    private record Parsed<S>(CommandNode<S> node, Map<String, Object> args) {
    }

    /**
     * Reads the rest of the line below {@code node}. A word naming a literal child picks that
     * child alone; otherwise each argument child is tried in turn. Children the source may not
     * use are skipped; of several failures the one that got furthest is reported.
     */
    private Parsed<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> args)
            throws CommandSyntaxException {
        int start = reader.getCursor();
        String word = reader.readWord();
        reader.setCursor(start);
        CommandNode<S> literal = node.getChild(word);
        List<CommandNode<S>> candidates = literal instanceof LiteralCommandNode ? List.of(literal)
                : node.getChildren().stream().filter(c -> c instanceof ArgumentCommandNode).toList();
        CommandSyntaxException error = null;
        for (CommandNode<S> child : candidates) {
            if (!child.canUse(source)) {
                continue;
            }
            reader.setCursor(start);
            try {
                Object value = child.parse(reader);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw reader.error("Expected whitespace to end one argument, but found trailing data");
                }
                Map<String, Object> next = new LinkedHashMap<>(args);
                if (child instanceof ArgumentCommandNode) {
                    next.put(child.getName(), value);
                }
                if (!reader.canRead()) {
                    return new Parsed<>(child, next);
                }
                reader.skip();
                return parse(child.getRedirect() != null ? child.getRedirect() : child, reader, source, next);
            } catch (CommandSyntaxException e) {
                if (error == null || e.getCursor() > error.getCursor()) {
                    error = e;
                }
            }
        }
        if (error != null) {
            throw error;
        }
        reader.setCursor(start + word.length());
        throw reader.error(node == root ? "Unknown or incomplete command" : "Incorrect argument for command");
    }
}
