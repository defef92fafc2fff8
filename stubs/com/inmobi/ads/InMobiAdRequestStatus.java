// Stand-in for the InMobi SDK: the status of a failed request; the stand-in never fails.
package com.inmobi.ads;

public class InMobiAdRequestStatus {
}
