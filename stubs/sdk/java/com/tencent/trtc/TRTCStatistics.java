// Stand-in for the Tencent TRTC SDK's TRTCStatistics: the quality report passed to
// TRTCCloudListener.onStatistics. The caller only passes it on, so it has no members.
package com.tencent.trtc;

public class TRTCStatistics {
}
