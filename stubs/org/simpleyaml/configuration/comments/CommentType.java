// Simple-YAML stand-in.
package org.simpleyaml.configuration.comments;

public enum CommentType {
    BLOCK, SIDE
}
