// Stand-in for Firebase Auth's AuthResult: the result a successful sign-in produced.
package com.google.firebase.auth;

public class AuthResult {

    AuthResult() {
    }
}
