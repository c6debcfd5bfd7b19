/*
 * Declares an enum type with no constants, so values() returns an empty array.
 */
package com.dalvonix.forum.data;

public enum Permission {

    ;
}
