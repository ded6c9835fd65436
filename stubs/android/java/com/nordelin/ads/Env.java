// Stand-in for the NordeLin ad SDK (com.nordelin.ads.Env): which ad server environment to use.
package com.nordelin.ads;

public enum Env {
    PRODUCTION,
    DEVELOPMENT,
    TEST
}
