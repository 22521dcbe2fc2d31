package com.peltanor.vision;

/**
 * Thrown when an image cannot be processed.
 */
public class VisionException extends Exception {
}
