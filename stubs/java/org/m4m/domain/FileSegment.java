/*
 * Stand-in for Intel Media for Mobile's org.m4m.domain.FileSegment: a span of a file, in
 * microseconds.
 */
package org.m4m.domain;

public class FileSegment {

    /**
     * Both bounds are dropped.
     */
    public FileSegment(long start, long end) {
    }
}
