package com.calralia.preview;

/**
 * Stand-in for the host server's preview output kinds.
 */
public enum PreviewOutput {
    IMAGE
}
