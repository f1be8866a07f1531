// Bukkit API stand-in.
package org.bukkit.configuration.file;

import java.io.*;
import java.nio.file.Files;
import java.util.*;
import org.yaml.snakeyaml.*;
import org.yaml.snakeyaml.comments.*;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.nodes.*;
import org.yaml.snakeyaml.representer.Representer;

public class YamlConfiguration {
    /**
     * Keys are whole dotted paths, so get on a section path gives null here, where Bukkit returns
     * the section.
     */
    private final Map<String, Object> values = new LinkedHashMap<>(), defaults = new LinkedHashMap<>();
    protected final Map<String, String> blockComments = new HashMap<>(), sideComments = new HashMap<>();
    protected final Set<String> blankLines = new HashSet<>();
    protected boolean parseComments = true, prettyComments;
    protected YamlConfigurationOptions options = new YamlConfigurationOptions();

    public YamlConfigurationOptions options() { return options; }

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            if (file.isFile()) config.load(file);
        } catch (IOException e) {
            // Rethrows, unlike Bukkit, which logs the failure and returns the configuration.
            throw new UncheckedIOException(e);
        }
        return config;
    }

    public void load(File file) throws IOException {
        String text = Files.readString(file.toPath());
        flatten("", yaml().load(text));
        if (parseComments && yaml().compose(new StringReader(text)) instanceof MappingNode root) comments(root, "", true);
    }

    @SuppressWarnings("unchecked")
    public void save(File file) throws IOException {
        Map<String, Object> all = new LinkedHashMap<>(values), tree = new LinkedHashMap<>();
        if (options.copyDefaults) defaults.forEach(all::putIfAbsent);
        all.forEach((path, value) -> {
            Map<String, Object> map = tree;
            String[] keys = path.split("\\.");
            for (int i = 0; i < keys.length - 1; i++) map = (Map<String, Object>) map.computeIfAbsent(keys[i], k -> new LinkedHashMap<>());
            map.put(keys[keys.length - 1], value instanceof List<?> list ? new ArrayList<>(list) : value);
        });
        Node root = yaml().represent(tree);
        comments((MappingNode) root, "", false);
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (Writer out = Files.newBufferedWriter(file.toPath())) {
            yaml().serialize(root, out);
        }
    }

    public void addDefault(String path, Object value) { defaults.put(path, value); }
    /**
     * Stores null as a value that isSet reports, while Bukkit removes the path on null.
     */
    public void set(String path, Object value) { values.put(path, value); }
    /**
     * Ignores copyDefaults, which in Bukkit makes defaults count as set.
     */
    public boolean isSet(String path) { return values.containsKey(path); }
    public Object get(String path) { return values.containsKey(path) ? values.get(path) : defaults.get(path); }
    public String getString(String path) { return get(path) == null ? null : get(path).toString(); }
    public boolean getBoolean(String path) { return getBoolean(path, Boolean.TRUE.equals(defaults.get(path))); }
    public boolean getBoolean(String path, boolean def) { return values.get(path) instanceof Boolean b ? b : def; }

    public List<String> getStringList(String path) {
        // Turns every item into text, unlike Bukkit, which skips items that are neither strings
        // nor primitives.
        return get(path) instanceof List<?> items ? new ArrayList<>(items.stream().map(String::valueOf).toList()) : new ArrayList<>();
    }

    private void flatten(String prefix, Object node) {
        if (node instanceof Map<?, ?> map) map.forEach((key, value) -> {
            if (value instanceof Map) flatten(prefix + key + ".", value); else values.put(prefix + key, value);
        });
    }

    private static Yaml yaml() {
        LoaderOptions loader = new LoaderOptions();
        loader.setProcessComments(true);
        DumperOptions dumper = new DumperOptions();
        dumper.setProcessComments(true);
        dumper.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return new Yaml(new SafeConstructor(loader), new Representer(dumper), dumper, loader);
    }

    /** Reads the comments of a loaded tree, or writes them onto one; each is kept as the text after '#'. */
    private void comments(MappingNode node, String prefix, boolean read) {
        boolean first = prefix.isEmpty();
        for (NodeTuple tuple : node.getValue()) {
            Node key = tuple.getKeyNode(), value = tuple.getValueNode();
            String path = prefix + ((ScalarNode) key).getValue();
            Node side = value instanceof ScalarNode || value instanceof CollectionNode<?> c && (c.getValue().isEmpty() || c.getFlowStyle() == DumperOptions.FlowStyle.FLOW) ? value : key;
            List<CommentLine> lines = new ArrayList<>();
            if (read) {
                List<String> text = new ArrayList<>();
                for (CommentLine line : key.getBlockComments() == null ? lines : key.getBlockComments()) {
                    if (line.getCommentType() != CommentType.BLANK_LINE) {
                        text.add(line.getValue());
                    } else if (first && options.header == null && !text.isEmpty()) {
                        options.header = String.join("\n", text);
                        text.clear();
                    } else {
                        blankLines.add(path);
                    }
                }
                if (!text.isEmpty()) blockComments.put(path, String.join("\n", text));
                if (side.getInLineComments() != null && !side.getInLineComments().isEmpty()) sideComments.put(path, side.getInLineComments().get(0).getValue());
            } else {
                if (first && options.header != null) add(lines, options.header + "\n");
                if (blankLines.contains(path) || prettyComments && blockComments.containsKey(path)) add(lines, "");
                if (blockComments.containsKey(path)) add(lines, blockComments.get(path));
                key.setBlockComments(lines);
                if (sideComments.containsKey(path)) side.setInLineComments(List.of(new CommentLine(null, null, sideComments.get(path), CommentType.IN_LINE)));
            }
            if (value instanceof MappingNode section) comments(section, path + ".", read);
            first = false;
        }
    }

    private static void add(List<CommentLine> lines, String text) {
        for (String line : text.split("\n", -1)) lines.add(new CommentLine(null, null, line, line.isEmpty() ? CommentType.BLANK_LINE : CommentType.BLOCK));
    }
}
