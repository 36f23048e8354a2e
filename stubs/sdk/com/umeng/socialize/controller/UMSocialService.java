/*
 * Stand-in for the umeng share SDK's share controller: only its configuration is used.
 */
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.SocializeConfig;

public interface UMSocialService {

	SocializeConfig getConfig();
}
