// Stand-in for Bukkit's YamlConfiguration: YAML text on snakeyaml, keeping the header and the comments of each key.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.comments.CommentLine;
import org.yaml.snakeyaml.comments.CommentType;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.SequenceNode;
import org.yaml.snakeyaml.nodes.Tag;
import org.yaml.snakeyaml.representer.Representer;

public class YamlConfiguration extends FileConfiguration {

    @Override
    public String saveToString() {
        DumperOptions dumperOptions = new DumperOptions();
        // Indent is fixed at 2 and no option changes it, while Bukkit takes it from
        // YamlConfigurationOptions.indent(), which defaults to 2.
        dumperOptions.setIndent(2);
        dumperOptions.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dumperOptions.setSplitLines(false);
        dumperOptions.setProcessComments(options().parseComments());
        SectionRepresenter representer = new SectionRepresenter(dumperOptions);
        LoaderOptions loaderOptions = new LoaderOptions();
        Yaml yaml = new Yaml(new SafeConstructor(loaderOptions), representer, dumperOptions, loaderOptions);

        MappingNode node = toNode(this, representer);
        List<String> header = new ArrayList<>(options().getHeader());
        if (!header.isEmpty()) {
            header.add(null);
        }
        node.setBlockComments(toCommentLines(header, CommentType.BLOCK));
        if (node.getValue().isEmpty() && header.isEmpty()) {
            return "";
        }
        StringWriter writer = new StringWriter();
        yaml.serialize(node, writer);
        String text = writer.toString();
        return text.equals("{}\n") ? "" : text;
    }

    private MappingNode toNode(ConfigurationSection section, Representer representer) {
        List<NodeTuple> tuples = new ArrayList<>();
        for (Map.Entry<String, Object> entry : section.getValues(false).entrySet()) {
            Node key = representer.represent(entry.getKey());
            Node value = entry.getValue() instanceof ConfigurationSection child ? toNode(child, representer) : representer.represent(entry.getValue());
            key.setBlockComments(toCommentLines(section.getComments(entry.getKey()), CommentType.BLOCK));
            Node inlineHolder = value instanceof MappingNode || value instanceof SequenceNode ? key : value;
            inlineHolder.setInLineComments(toCommentLines(section.getInlineComments(entry.getKey()), CommentType.IN_LINE));
            tuples.add(new NodeTuple(key, value));
        }
        return new MappingNode(Tag.MAP, tuples, DumperOptions.FlowStyle.BLOCK);
    }

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        LoaderOptions loaderOptions = new LoaderOptions();
        loaderOptions.setMaxAliasesForCollections(Integer.MAX_VALUE);
        loaderOptions.setCodePointLimit(Integer.MAX_VALUE);
        loaderOptions.setProcessComments(options().parseComments());
        NodeConstructor constructor = new NodeConstructor(loaderOptions);
        DumperOptions dumperOptions = new DumperOptions();
        Yaml yaml = new Yaml(constructor, new Representer(dumperOptions), dumperOptions, loaderOptions);

        Node node;
        // Null contents fail here with a NullPointerException from StringReader, where Bukkit
        // rejects null first with an IllegalArgumentException.
        try (Reader reader = new StringReader(contents)) {
            node = yaml.compose(reader);
        } catch (YAMLException | IOException exception) {
            throw new InvalidConfigurationException(exception);
        }
        if (node != null && !(node instanceof MappingNode)) {
            throw new InvalidConfigurationException("Top level is not a Map.");
        }
        for (String key : new ArrayList<>(map.keySet())) {
            set(key, null);
        }
        if (node == null) {
            options().setHeader(null);
            return;
        }
        MappingNode root = (MappingNode) node;
        List<CommentLine> headerLines = root.getBlockComments();
        if ((headerLines == null || headerLines.isEmpty()) && !root.getValue().isEmpty()) {
            // Comments above the first key up to its last blank line are the header.
            Node firstKey = root.getValue().get(0).getKeyNode();
            List<CommentLine> lines = firstKey.getBlockComments() == null ? List.of() : firstKey.getBlockComments();
            int blank = -1;
            for (int i = 0; i < lines.size(); i++) {
                if (lines.get(i).getCommentType() == CommentType.BLANK_LINE) {
                    blank = i;
                }
            }
            headerLines = lines.subList(0, blank + 1);
            firstKey.setBlockComments(lines.subList(blank + 1, lines.size()));
        }
        List<String> header = fromCommentLines(headerLines);
        while (!header.isEmpty() && header.get(header.size() - 1) == null) {
            header.remove(header.size() - 1);
        }
        options().setHeader(header);
        try {
            read(root, this, constructor);
        } catch (YAMLException exception) {
            throw new InvalidConfigurationException(exception);
        }
    }

    private void read(MappingNode node, ConfigurationSection section, NodeConstructor constructor) {
        constructor.flatten(node);
        for (NodeTuple tuple : node.getValue()) {
            Node keyNode = tuple.getKeyNode();
            Node valueNode = tuple.getValueNode();
            String key = String.valueOf(constructor.construct(keyNode));
            // Any nested mapping becomes a section, even one holding a "==" key, which Bukkit
            // deserializes as a ConfigurationSerializable object instead.
            if (valueNode instanceof MappingNode mapping) {
                read(mapping, section.createSection(key), constructor);
            } else {
                section.set(key, constructor.construct(valueNode));
            }
            section.setComments(key, fromCommentLines(keyNode.getBlockComments()));
            Node inlineHolder = valueNode instanceof MappingNode || valueNode instanceof SequenceNode ? keyNode : valueNode;
            section.setInlineComments(key, fromCommentLines(inlineHolder.getInLineComments()));
        }
    }

    private static List<String> fromCommentLines(List<CommentLine> lines) {
        List<String> result = new ArrayList<>();
        if (lines != null) {
            for (CommentLine line : lines) {
                String value = line.getValue();
                result.add(line.getCommentType() == CommentType.BLANK_LINE ? null : value.startsWith(" ") ? value.substring(1) : value);
            }
        }
        return result;
    }

    private static List<CommentLine> toCommentLines(List<String> lines, CommentType type) {
        List<CommentLine> result = new ArrayList<>();
        for (String line : lines) {
            result.add(line == null
                    ? new CommentLine(null, null, "", CommentType.BLANK_LINE)
                    : new CommentLine(null, null, line.isEmpty() ? line : " " + line, type));
        }
        return result;
    }

    @Override
    public YamlConfigurationOptions options() {
        if (options == null) {
            options = new YamlConfigurationOptions(this);
        }
        return (YamlConfigurationOptions) options;
    }

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (FileNotFoundException ignored) {
            // A missing file gives an empty configuration.
        } catch (IOException | InvalidConfigurationException exception) {
            // Logs to a java.util.logging logger named after this class, where Bukkit logs through
            // the server logger.
            Logger.getLogger(YamlConfiguration.class.getName()).log(Level.SEVERE, "Cannot load " + file, exception);
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(reader);
        } catch (IOException | InvalidConfigurationException exception) {
            Logger.getLogger(YamlConfiguration.class.getName()).log(Level.SEVERE, "Cannot load configuration from stream", exception);
        }
        return config;
    }

    /** Gives a section's values as a YAML mapping where one sits inside a list or map. */
    private static final class SectionRepresenter extends Representer {

        SectionRepresenter(DumperOptions options) {
            super(options);
            // Only sections get a custom form here, while Bukkit's representer also writes
            // ConfigurationSerializable values as maps with a "==" type key.
            multiRepresenters.put(ConfigurationSection.class, data -> representData(((ConfigurationSection) data).getValues(false)));
        }
    }

    /** Gives access to snakeyaml's node construction, so sections are built node by node with their comments. */
    private static final class NodeConstructor extends SafeConstructor {

        NodeConstructor(LoaderOptions options) {
            super(options);
        }

        Object construct(Node node) {
            return constructObject(node);
        }

        void flatten(MappingNode node) {
            flattenMapping(node);
        }
    }
}
