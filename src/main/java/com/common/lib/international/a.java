/*
 * Declares the empty public class a; it has no members.
 */
package com.common.lib.international;

public class a {
}
