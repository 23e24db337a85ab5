// Stand-in of Mojang authlib's AuthenticationException, thrown by the stand-in session service.
package com.mojang.authlib.exceptions;

public class AuthenticationException extends Exception {
    public AuthenticationException(String message) { super(message); }
}
