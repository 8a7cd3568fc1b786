package com.ralsadex.sdk.bi.agent;

/**
 * Declares no members. It is package-private, so only this package can see it.
 */
class Placeholder {
}
