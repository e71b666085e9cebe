/*
 * Stand-in for Intel Media for Mobile's org.m4m.VideoFormat: a video track's format.
 */
package org.m4m;

/**
 * Empty here, while m4m's class carries the format's fields and accessors.
 */
public abstract class VideoFormat {
}
