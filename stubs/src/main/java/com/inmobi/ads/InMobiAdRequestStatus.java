// Stand-in for InMobi's InMobiAdRequestStatus (see com.inmobi.sdk.InMobiSdk): why a load failed.
package com.inmobi.ads;

public class InMobiAdRequestStatus {
    final String message;

    public InMobiAdRequestStatus(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
