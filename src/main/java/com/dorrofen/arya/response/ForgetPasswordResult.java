/*
 * Reuses the signup result unchanged and adds no fields or behaviour.
 */
package com.dorrofen.arya.response;

public class ForgetPasswordResult extends SignupResult {
}
