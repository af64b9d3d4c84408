/*
 * Stand-in for the host's signed-in user account, which cannot be had here: only the member this library calls.
 * The host, the tests and the example implement it.
 */
package net.openchrom.auth;

public interface IUserAccount {

	String getClientSecret();
}
