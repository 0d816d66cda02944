/*
 * Stand-in for the SDK core's JSON format.
 */
package com.taptap.sdk.kit.internal.json

import kotlinx.serialization.json.Json

object TapJson {

    val json = Json { ignoreUnknownKeys = true }
}
