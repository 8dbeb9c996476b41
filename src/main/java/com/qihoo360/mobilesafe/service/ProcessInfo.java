package com.qihoo360.mobilesafe.service;

/**
 * A running process, known by the package it belongs to.
 */
public class ProcessInfo {
    public String packageName;
}
