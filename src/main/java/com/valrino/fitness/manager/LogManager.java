/*
 * Declares an empty class with no fields or methods.
 */
package com.valrino.fitness.manager;

public class LogManager {
}
