// Stand-in for the Facebook SDK's LoginBehavior: how the login screen is shown (sent to the host with the login Intent).
package com.facebook.login;

public enum LoginBehavior {
    WEB_VIEW_ONLY
}
