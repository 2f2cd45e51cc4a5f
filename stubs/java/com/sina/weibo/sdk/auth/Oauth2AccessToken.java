// Stand-in for the Weibo SDK's Oauth2AccessToken (outside SDK, not served by any registry): the
// token of a granted authorization.
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {
}
