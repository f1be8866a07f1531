// Simple-YAML stand-in.
package org.simpleyaml.configuration.file;

import java.io.*;
import java.util.*;
import org.bukkit.configuration.file.*;
import org.simpleyaml.configuration.comments.CommentType;
import org.simpleyaml.configuration.comments.format.YamlCommentFormat;

/** save() also writes every default the file lacks, the header box and the comments. */
public class YamlFile extends YamlConfiguration {
    private final File file;

    public YamlFile(String path) {
        file = new File(path);
        options = new Options();
        options.copyDefaults(true);
        parseComments = false;
    }

    @Override
    public Options options() { return (Options) options; }

    public boolean exists() { return file.exists(); }

    public void createOrLoadWithComments() throws IOException {
        if (exists()) {
            loadWithComments();
        } else {
            file.getAbsoluteFile().getParentFile().mkdirs();
            file.createNewFile();
        }
    }

    public void loadWithComments() throws IOException {
        options().useComments(true);
        load(file);
    }

    public void save() throws IOException { save(file); }

    public void setHeader(String text) { options().box(text); }

    public void setComment(String path, String text) { setComment(path, text, CommentType.BLOCK); }
    public void setComment(String path, String text, CommentType type) { (type == CommentType.SIDE ? sideComments : blockComments).put(path, " " + text.replace("\n", "\n ")); }
    public void setBlankLine(String path) { blankLines.add(path); }
    public void setCommentFormat(YamlCommentFormat format) { prettyComments = format == YamlCommentFormat.PRETTY; }

    public class Options extends YamlConfigurationOptions {
        private String prefixFirst = "", commentPrefix = "# ", commentSuffix = "", suffixLast = "";

        private void box(String text) {
            String box = prefixFirst + "\n" + commentPrefix + text.replace("\n", commentSuffix + "\n" + commentPrefix) + commentSuffix + "\n" + suffixLast;
            header = box.trim().substring(1).replace("\n#", "\n");
        }

        public Options useComments(boolean value) { parseComments = value; return this; }
        /**
         * Returns the options themselves, where Simple-YAML returns a separate header formatter
         * object; here prefixFirst, commentPrefix, commentSuffix and suffixLast only shape the box
         * that setHeader builds.
         */
        public Options headerFormatter() { return this; }
        public Options prefixFirst(String text) { prefixFirst = text; return this; }
        public Options commentPrefix(String text) { commentPrefix = text; return this; }
        public Options commentSuffix(String text) { commentSuffix = text; return this; }
        public Options suffixLast(String text) { suffixLast = text; return this; }
    }
}
