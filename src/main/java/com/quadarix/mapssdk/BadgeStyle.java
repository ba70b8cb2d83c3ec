package com.quadarix.mapssdk;

/** PLACEHOLDER (maps helper, unfinished): members still to be written from the callers, see gaps/missing.md part (6). */
public class BadgeStyle {
}
