/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.fenrilia.myapplication;

public class PlayerManager {
}
