// Stand-in for the Facebook SDK's AccessToken. The token string carries the account:
// "facebook:<id>|<name>|<email>|<photo>".
package com.facebook;

public class AccessToken {
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
