// Simple-YAML stand-in.
package org.simpleyaml.configuration.comments.format;

/** PRETTY sets a blank line above each block comment. */
public enum YamlCommentFormat {
    PRETTY
}
