package com.qihoo360.mobilesafe.support;

/**
 * The vendor's native library is not rebuilt. Its file key was only read by the DES calls of
 * Utils, which decode nothing here, so the key is left null (no-op).
 */
public class NativeManager {
    public static final String DES_KEY = null;
}
