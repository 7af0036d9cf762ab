/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.dorrofen.arya.ui.activity.entry.process.bean;

public class EmployeConfirmEvent {
}
