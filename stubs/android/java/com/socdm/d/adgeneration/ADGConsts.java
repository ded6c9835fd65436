// Stand-in for AdGeneration (com.socdm.d.adgeneration.ADGConsts): why an ad request got no ad.
package com.socdm.d.adgeneration;

public class ADGConsts {
    public enum ADGErrorCode {
        NEED_CONNECTION,
        NO_AD,
        EXCEED_LIMIT
    }
}
