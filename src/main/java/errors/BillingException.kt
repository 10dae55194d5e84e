/*
 * A billing failure that carries only a message, with no code or cause.
 */
package errors

class BillingException(message: String) : Exception(message)
