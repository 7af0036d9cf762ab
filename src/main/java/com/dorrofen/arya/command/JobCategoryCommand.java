/*
 * Empty class with no fields, methods or declared superclass.
 */
package com.dorrofen.arya.command;

public class JobCategoryCommand {
}
