/*
 * An empty serializable result type that carries no fields of its own.
 */
package com.dorrofen.arya.response;

import java.io.Serializable;

public class DeleteSoinPersonResult implements Serializable {
}
