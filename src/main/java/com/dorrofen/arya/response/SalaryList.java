/*
 * A plain list of Salary entries, written as a JSON array.
 */
package com.dorrofen.arya.response;

import java.util.ArrayList;

public class SalaryList extends ArrayList<Salary> {
}
