/*
 * Declares an empty public class with no fields or methods.
 */
package com.dalvonix.forum;

public class ResourceManager {

}
