/*
 * Code-based SNS credential: the authorization code plus provider, app id and sid.
 */
package com.xiaomi.passport.ui.internal

internal class SnsCodeAuthCredential(
    provider: String,
    appId: String,
    val code: String,
    sid: String
) : SNSAuthCredential(
    provider,
    appId,
    sid
)
