/*
 * Empty subclass whose behavior comes wholly from the Umeng social library's
 * WBShareCallBackActivity.
 */
package com.pelnodor.jufenbao;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
